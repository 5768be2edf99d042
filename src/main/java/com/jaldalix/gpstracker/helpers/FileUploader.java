package com.jaldalix.gpstracker.helpers;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.jaldalix.gpstracker.network.RestPlatform;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a profile picture to the picture store that FileDownloader reads from. The picture is
 * stored under its file name, which is the avatar name the callers send with the profile.
 */
public class FileUploader extends AsyncTask<String, String, String> {
    private Context mContext;

    public FileUploader(Context context) {
        mContext = context;
    }

    /**
     * args[0] is the picture's file path. args[1], the user's name, is not needed: the store keys
     * pictures by file name only. The result is not checked by the callers, so failures are only
     * printed.
     */
    protected String doInBackground(String... args) {
        File picture = new File(args[0]);
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            // Same base as FileDownloader, so the picture is later downloaded from where it is put.
            // The name is escaped: SettingAccount's names start with the first name, which may
            // hold spaces.
            URL url = new URL(RestPlatform.backendUrl("/profilepic/", "http://api.tracker.example/profilepic/")
                    + Uri.encode(picture.getName()));
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("PUT");
            conn.setRequestProperty("Content-Type", "image/jpeg");
            // The body is streamed without buffering the whole file, and Content-Length is the
            // file size. If the file changes size during the upload, the write fails and the
            // IOException is only printed.
            conn.setFixedLengthStreamingMode(picture.length());

            // The raw bytes of the file are the request body.
            in = new FileInputStream(picture);
            OutputStream out = conn.getOutputStream();
            // The file is copied in 8 KB chunks, so memory use does not grow with the picture's
            // size.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            // Reading the response code completes the request.
            conn.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed and the connection dropped on success and on failure alike.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // The result is always null, so a failed upload gives the callers no sign.
        return null;
    }
}
