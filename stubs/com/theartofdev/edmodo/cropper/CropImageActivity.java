/* Stand-in for Android-Image-Cropper's CropImageActivity (com.theartofdev.edmodo.cropper): instead of
 * an interactive crop window it crops at once on opening and finishes with the cropped file's Uri. */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decodes the image Uri it was started with, cuts a centred square when a fixed aspect ratio was
 * asked for, writes the result as a JPEG in the cache dir and returns that file's Uri. Nothing is
 * shown, so the caller gets its result without any user interaction.
 */
public class CropImageActivity extends Activity {

    private static final String TAG = "LocLite";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        boolean fixAspectRatio = getIntent().getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false);
        try {
            // EXIF orientation is not applied here, whereas the library rotates the image by it.
            Bitmap bitmap = decode(source);
            if (fixAspectRatio) {
                // The square is the largest one that fits, centred on the image.
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                        (bitmap.getHeight() - side) / 2, side, side);
            }
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            Intent result = new Intent();
            result.putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(file));
            setResult(RESULT_OK, result);
        } catch (IOException e) {
            // The callers act only on RESULT_OK, so a failed crop is reported as cancelled.
            Log.e(TAG, "Crop failed for " + source, e);
            // The library finishes with result code 204 and the error instead.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Bitmap decode(Uri source) throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("No stream for " + source);
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Not a decodable image: " + source);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }
}
