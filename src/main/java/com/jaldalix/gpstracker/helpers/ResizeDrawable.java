package com.jaldalix.gpstracker.helpers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Makes a fixed-size copy of a drawable.
 */
public class ResizeDrawable {

    /**
     * Draws the drawable into a bitmap of width x height pixels. Drawing rather than scaling a
     * bitmap also works for vector drawables, which have no bitmap of their own.
     */
    public Drawable ChangeSize(Drawable drawable, int width, int height) {
        // width and height must both be above 0, or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This sets the bounds on the caller's drawable itself, and they stay set after the call.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return new BitmapDrawable(Resources.getSystem(), bitmap);
    }
}
