package com.jaldalix.gpstracker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.text.TextUtils;

import com.jaldalix.gpstracker.helpers.ProcessImage;

import java.io.File;

/**
 * Profile pictures on the device: the app's picture folder, where FileDownloader and CameraPicture
 * save avatars under the file name the server knows them by, and the avatar bitmaps read from it.
 */
public class Utility {

    /** Size in pixels of a generated initial-letter avatar. */
    private static final int LETTER_AVATAR_SIZE = 128;

    /**
     * Background colours of the initial-letter avatars, picked by list position so that
     * neighbouring members without a picture still look different.
     */
    private static final int[] LETTER_COLORS = {
            0xFF5E35B1, 0xFFD81B60, 0xFF7CB342, 0xFFFB8C00, 0xFF1E88E5, 0xFF00897B
    };

    private final Context context;

    public Utility(Context context) {
        this.context = context;
    }

    /**
     * The app's own picture folder on external storage. It needs no storage permission and is
     * removed with the app.
     */
    public File GetAppFolderPath() {
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Created on first use so callers can write into it straight away.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * The member's square avatar, read from the picture folder. When the picture has not been
     * downloaded (or the member has none), an initial-letter avatar is drawn instead. Returns null
     * when there is neither a picture nor a nickname, and callers then keep their default image.
     */
    public Bitmap GetProfileAvatar(String avatar, String nickName, int position) {
        if (!TextUtils.isEmpty(avatar)) {
            // FileDownloader saves under the last path segment of the avatar name.
            File file = new File(GetAppFolderPath(), avatar.substring(avatar.lastIndexOf('/') + 1));
            if (file.exists()) {
                // decodeFile gives null for a file that is not a readable image, such as a partial
                // download. The letter avatar is drawn then.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    return bitmap;
                }
            }
        }
        // A nickname of only spaces passes this check and gets "?" in letterAvatar.
        if (TextUtils.isEmpty(nickName)) {
            return null;
        }
        return letterAvatar(nickName, position);
    }

    /**
     * The same avatar cut to a circle, ready for map markers and the header. May return null, as
     * GetProfileAvatar does.
     */
    public Bitmap getCircleProfile(String avatar, String nickName, int position) {
        Bitmap bitmap = GetProfileAvatar(avatar, nickName, position);
        if (bitmap == null) {
            return null;
        }
        return new ProcessImage().getCircleBitmap(bitmap);
    }

    private Bitmap letterAvatar(String nickName, int position) {
        Bitmap bitmap = Bitmap.createBitmap(LETTER_AVATAR_SIZE, LETTER_AVATAR_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Math.abs makes a negative position pick a colour as well: both 7 and -7 pick 7 % 6 = 1.
        canvas.drawColor(LETTER_COLORS[Math.abs(position) % LETTER_COLORS.length]);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // The text is half the bitmap: 64 px on a 128 px avatar.
        paint.setTextSize(LETTER_AVATAR_SIZE / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Trimmed first, so " ann" gives "A". toUpperCase uses the default locale.
        String letter = nickName.trim().isEmpty() ? "?" : nickName.trim().substring(0, 1).toUpperCase();
        // The baseline is moved down by half the text height so the letter sits in the middle.
        float y = LETTER_AVATAR_SIZE / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(letter, LETTER_AVATAR_SIZE / 2f, y, paint);
        return bitmap;
    }
}
