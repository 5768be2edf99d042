/* Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper): only its
 * Guidelines enum, which the app passes to CropImage's builder. No crop widget is shown here. */
package com.theartofdev.edmodo.cropper;

/**
 * Holds the guideline modes that CropImage.ActivityBuilder accepts. The crop activity crops
 * without showing a view, so no widget lives here.
 */
public final class CropImageView {

    /**
     * Unlike the library's CropImageView, which is a view with public constructors, this stub
     * cannot be created.
     */
    private CropImageView() {
    }

    /**
     * When the crop window's guidelines would be drawn.
     */
    public enum Guidelines {
        OFF,
        ON_TOUCH,
        ON
    }
}
