package com.jaldalix.gpstracker.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Loads vector drawables in a colour, for the timeline markers.
 */
public class VectorDrawableUtils {

    /**
     * The drawable tinted with the colour resource. It is mutated first, so the tint does not
     * change other users of the same drawable.
     */
    public static Drawable getDrawable(Context context, @DrawableRes int drawableRes, @ColorRes int colorRes) {
        // mutate comes before wrap and tint. Tinting the shared state instead would recolour every
        // marker loaded from the same resource.
        Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(context, drawableRes).mutate());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorRes));
        return drawable;
    }
}
