package com.jaldalix.gpstracker.utils;

import android.content.Context;
import android.graphics.Color;

/**
 * Colour helper for the map: makes see-through versions of the app colours for place circles.
 */
public class ColorManager {

    /**
     * The map code passes its context; nothing here needs it yet.
     */
    public ColorManager(Context context) {
    }

    /**
     * The colour with its alpha set to opacity percent (0 to 100) of fully opaque.
     */
    public int getColorWithOpacity(int color, int opacity) {
        // Integer division truncates: opacity 50 gives alpha 12750 / 100 = 127, and 100 gives 255.
        return Color.argb(opacity * 255 / 100, Color.red(color), Color.green(color), Color.blue(color));
    }
}
