package com.jaldalix.gpstracker.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jaldalix.gpstracker.R;

/**
 * Builds the app's dialogs for one screen: the "processing" spinner shown around server calls, the
 * one-button message dialogs and the two-button confirm dialog. Every get method returns the
 * dialog unshown, so the caller decides when to show it.
 */
public class DialogBuilder {

    /**
     * Dialogs need a window, so this must be an activity context, not the application's.
     */
    private final Context context;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * A spinner that the user cannot dismiss, so a request cannot be left half done; the caller
     * dismisses it when the request ends.
     */
    public ProgressDialog processing() {
        ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage("Processing...");
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        return progress;
    }

    /**
     * A plain message with an OK button that closes it.
     */
    public Dialog getMessageDialog(String title, String message) {
        // Icon 0 means the dialog is built with no icon.
        return messageDialog(title, message, 0);
    }

    /**
     * The same message dialog, here with the system alert icon; the info and warning variants
     * below differ only in their icon.
     */
    public Dialog getErrorDialog(String title, String message) {
        return messageDialog(title, message, android.R.drawable.ic_dialog_alert);
    }

    public Dialog getInfoDialog(String title, String message) {
        return messageDialog(title, message, android.R.drawable.ic_dialog_info);
    }

    public Dialog getWarningDialog(String title, String message) {
        return messageDialog(title, message, android.R.drawable.stat_sys_warning);
    }

    /**
     * Shown by the login and registration screens when the device has no connection.
     */
    public Dialog getNetworkDialog() {
        return messageDialog("No internet connection",
                "Please check your mobile data or Wi-Fi connection and try again.",
                android.R.drawable.ic_dialog_alert);
    }

    /**
     * A confirm dialog in the app's generic dialog layout. The caller finds dialog_cancel and
     * dialog_ok in it and sets their click listeners, so nothing here closes it.
     */
    public Dialog dialogAction(String title, String message) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_custom_generic);
        // The layout draws its own rounded card, so the window background is cleared, as
        // AppRater does for the same layout.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_info)).setText(message);
        return dialog;
    }

    /**
     * Shown right away after a payment went through. The plan screen opens again at the same
     * time, and parts of the app that were locked by the old plan refresh when reopened.
     */
    public void reopenDialog() {
        // Unlike the get methods this shows the dialog at once, so the context's activity must
        // still be showing.
        messageDialog("Plan updated",
                "Your payment was successful and your circle's plan is now active. If a screen "
                        + "still shows the old plan, close it and open it again.",
                0).show();
    }

    private Dialog messageDialog(String title, String message, int icon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // 0 is no resource id, so setIcon is skipped.
        if (icon != 0) {
            builder.setIcon(icon);
        }
        // create builds the dialog without showing it.
        return builder.create();
    }
}
