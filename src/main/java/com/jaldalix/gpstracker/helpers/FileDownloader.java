/*
 * Downloads a profile picture in the background and saves it as a JPEG in the app folder.
 * doInBackground builds the address from RestPlatform.backendUrl plus the file name in args[0] and
 * decodes the response into an RGB_565 bitmap. It then writes the bitmap under the last path
 * segment of that address and asks the media scanner to index it. Errors are printed rather than
 * reported; the task returns null and onPostExecute does nothing.
 */
package com.jaldalix.gpstracker.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;

import com.jaldalix.gpstracker.network.RestPlatform;
import com.jaldalix.gpstracker.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader extends AsyncTask<String, String, String> {
    private Context mContext;
    private Bitmap bmImg = null;
    private Exception exception;
    private URL ImageUrl;

    public FileDownloader(Context context) {
        mContext = context;
    }

    protected void onPostExecute(String feed) {
    }

    protected String doInBackground(String... args) {
        InputStream is = null;

        try {
            // A null array, null name or empty name skips the download, leaving ImageUrl and bmImg
            // null.
            if (args != null && args[0] != null && !args[0].isEmpty()) {
                ImageUrl = new URL(RestPlatform.backendUrl("/profilepic/", "http://api.tracker.example/profilepic/") + args[0]);

                HttpURLConnection conn = (HttpURLConnection) ImageUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                is = conn.getInputStream();

                //Decode url to stream
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                bmImg = BitmapFactory.decodeStream(is, null, options);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Runs even after a failed download; a null ImageUrl or bmImg throws here, is caught and
        // printed, and no file is written.
        try {
            Utility utility = new Utility(mContext);
            String strImgPath = this.ImageUrl.getPath();
            // The file name is the last path segment, e.g. a path ending in /profilepic/a.jpg
            // gives a.jpg.
            String strImgName = strImgPath.substring(strImgPath.lastIndexOf('/') + 1);

            File sdCardDirectory = utility.GetAppFolderPath();
            File imageFile = new File(sdCardDirectory, strImgName);
            FileOutputStream outStream = new FileOutputStream(imageFile);

            // Re-encodes as JPEG at quality 90 whatever the source format was.
            bmImg.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
            outStream.flush();
            outStream.close();

            //make available in gallery
            MediaScannerConnection.scanFile(mContext, new String[]{imageFile.getPath()}, new String[]{"image/jpeg"}, null);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignore) {
                }
            }
        }
        return null;
    }
}
