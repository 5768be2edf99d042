package com.jaldalix.gpstracker.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Gets a profile picture from the gallery or the camera for the registration and account screens:
 * checks the permissions, builds the chooser and copies the chosen (cropped) image into the app's
 * picture folder under the avatar's file name.
 */
public class CameraPicture {

    /**
     * The log tag shared with the services.
     */
    private static final String TAG = "LocLite";

    /** Request code of the gallery/camera chooser. */
    public static final int CHOOSE_PHOTO_INTENT = 101;
    /** Request code of a crop whose output goes to getCropImageUrl(). */
    public static final int SELECTED_IMG_CROP = 102;
    /** Request code of the camera and storage permission request. */
    public static final int SELECT_PICTURE_CAMERA = 103;

    private final Activity activity;
    /**
     * Both Uris are null until init has returned true, so init must run before getChooserIntent or
     * either getter.
     */
    private Uri cameraUri;
    private Uri cropUri;

    public CameraPicture(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns false and asks the fragment to request what is missing when the camera (or, before
     * Android 10, storage) permission is not granted; the fragment's onRequestPermissionsResult
     * then calls this again. Otherwise it prepares where the camera writes its photo and returns
     * true.
     */
    public boolean init(Fragment fragment) {
        List<String> missing = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.CAMERA);
        }
        // From Android 10 the MediaStore entry below needs no storage permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!missing.isEmpty()) {
            // Requested through the fragment, so the answer with code 103 reaches that fragment's
            // onRequestPermissionsResult.
            fragment.requestPermissions(missing.toArray(new String[0]), SELECT_PICTURE_CAMERA);
            return false;
        }

        // A content Uri from MediaStore can be handed to the camera app on every Android version,
        // where a file Uri would be refused from Android 7 on.
        ContentValues values = new ContentValues();
        // The millisecond timestamp gives each capture its own entry and display name.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "camera_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Each successful init inserts a new, empty entry, which the camera fills when it writes
        // its photo.
        cameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // A fixed name, so every crop overwrites the previous crop's result.
        cropUri = Uri.fromFile(new File(new Utility(activity).GetAppFolderPath(), "crop_image.jpg"));
        return true;
    }

    /**
     * A chooser for a gallery picture that also offers the camera, which writes to getCameraUri().
     */
    public Intent getChooserIntent() {
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");

        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        // The grants let the camera app write to, and read back, the MediaStore entry it is given.
        camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent chooser = Intent.createChooser(gallery, "Select profile picture");
        // EXTRA_INITIAL_INTENTS places the camera in the chooser beside the apps that answer the
        // gallery request.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        return chooser;
    }

    /**
     * Where the camera wrote its photo; the camera returns no data Uri of its own.
     */
    public Uri getCameraUri() {
        return cameraUri;
    }

    /**
     * Where a crop started with SELECTED_IMG_CROP writes its result.
     */
    public Uri getCropImageUrl() {
        return cropUri;
    }

    /**
     * Copies the image at source into the app's picture folder as fileName, the avatar name sent to
     * the server, and returns the copy as a file Uri whose getPath() the callers decode and upload.
     * Returns null when the copy fails, and the callers then keep the old avatar.
     */
    public Uri SaveImage(Uri source, String fileName) {
        // An existing file of the same name is overwritten, so one avatar name maps to exactly one
        // file.
        File file = new File(new Utility(activity).GetAppFolderPath(), fileName);
        try {
            InputStream in = activity.getContentResolver().openInputStream(source);
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 only at the end of the stream; a short read writes just the
                // bytes read.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // Runs even when the copy throws; the IOException then reaches the catch below and
                // the method returns null.
                in.close();
                out.close();
            }
            return Uri.fromFile(file);
        } catch (IOException e) {
            Log.e(TAG, "Saving the picture failed: " + source, e);
            return null;
        }
    }
}
