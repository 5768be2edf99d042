package com.jaldalix.gpstracker.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Turns a picture into a round avatar.
 */
public class ProcessImage {

    /**
     * Crops the centre square of the bitmap to a circle; the corners are transparent.
     */
    public Bitmap getCircleBitmap(Bitmap bitmap) {
        // The square's side is the shorter edge. For example, a 400x300 picture gives a 300x300
        // square.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // ARGB_8888 has an alpha channel, so the corners outside the circle can stay transparent.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);

        // SRC_IN keeps the picture only where the circle was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Negative offsets centre the larger side. For 400x300 the offset is x = (300-400)/2 = -50
        // and y = 0, so 50 px are cut off each side.
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return output;
    }
}
