/* Stand-in for Android-Image-Cropper's CropImage (com.theartofdev.edmodo.cropper): the builder that
 * opens CropImageActivity for a picked image, the request code 203 its result comes back under,
 * and the reading of that result. */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

/**
 * Opens CropImageActivity for an image Uri and reads the cropped image's Uri back from the
 * activity's result.
 */
public final class CropImage {

    /** The request code the crop result comes back under in onActivityResult. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_FIX_ASPECT_RATIO = "CROP_IMAGE_EXTRA_FIX_ASPECT_RATIO";
    static final String EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {
    }

    /**
     * Starts building the crop request for the image at uri.
     */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * Reads the crop result from the Intent that CropImageActivity returned.
     */
    public static ActivityResult getActivityResult(Intent data) {
        // A null Intent throws here, where the library returns null.
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT));
    }

    /**
     * Collects the crop options and starts CropImageActivity for a result.
     */
    public static final class ActivityBuilder {

        private final Uri mSource;
        private boolean mFixAspectRatio;

        private ActivityBuilder(Uri source) {
            mSource = source;
        }

        /**
         * Accepted for the callers' sake; guidelines only matter to an on-screen crop window,
         * and the activity crops without one.
         */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        /**
         * With true the activity cuts a centred square; with false it keeps the whole image.
         */
        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            mFixAspectRatio = fixAspectRatio;
            return this;
        }

        /**
         * Starts the crop so that its result reaches the fragment's onActivityResult under
         * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
         */
        public void start(Context context, Fragment fragment) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, mSource);
            intent.putExtra(EXTRA_FIX_ASPECT_RATIO, mFixAspectRatio);
            fragment.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * The result of a crop: the Uri of the cropped image file.
     */
    public static final class ActivityResult {

        private final Uri mUri;

        ActivityResult(Uri uri) {
            mUri = uri;
        }

        public Uri getUri() {
            return mUri;
        }
    }
}
