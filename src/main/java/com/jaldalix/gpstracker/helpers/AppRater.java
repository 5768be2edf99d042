/*
 * Decides when to ask the user to rate the app, using launch data and a first-launch time kept in
 * SessionManager, and shows a two-button dialog. Popup is meant to run once per launch: it records
 * a launch, stores the first-launch time on the first call, and shows the dialog once getAnalytics
 * reaches 30 and 15 days have passed. Either button sets the no-rate flag, which makes later Popup
 * calls return at once.
 */
package com.jaldalix.gpstracker.helpers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.preferences.SessionManager;

public class AppRater {
    private String PACKAGE_NAME;
    private int DAYS_UNTIL_PROMPT;
    private int LAUNCHES_UNTIL_PROMPT;

    private SessionManager session;
    private Context context;

    public AppRater(Context c) {
        PACKAGE_NAME = "com.jaldalix.gpstracker";
        DAYS_UNTIL_PROMPT = 15;//Min number of days
        LAUNCHES_UNTIL_PROMPT = 30;//Min number of launches
        context = c;
        session = new SessionManager(c);
    }

    public void Popup() {
        boolean status = session.getNoRate();
        if (status)
            return;

        // Runs before the first-launch check, so the very first call also records a launch.
        session.setLaunchCount();
        long first_run = session.getFirstLaunch();

        //First run time
        if (first_run == 0)
            session.setFirstLaunch();
        else {
            int launch_count = session.getAnalytics();
            if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
                // 15 days is 1,296,000,000 ms, which still fits in int arithmetic before being
                // added to the long time.
                if (System.currentTimeMillis() >= first_run + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000))
                    showRatingDialog();
            }
            // Past 30 × 15 = 450, the no-rate flag is written false on every call.
            if (launch_count > (LAUNCHES_UNTIL_PROMPT * DAYS_UNTIL_PROMPT))
                session.setNoRate(false);
        }
    }

    private void showRatingDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_custom_generic);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
        TextView dialogTitle = dialog.findViewById(R.id.dialog_title);

        TextView dialogCancel = dialog.findViewById(R.id.dialog_cancel);
        TextView dialogOK = dialog.findViewById(R.id.dialog_ok);

        dialogTitle.setText(R.string.button_rate_label1);
        dialogInfo.setText(R.string.button_rate_label2);
        dialogOK.setText(R.string.button_rate_ok_sure);
        dialogCancel.setText(R.string.button_rate_no_thanks);

        dialogOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                session.setNoRate(true);

                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME)));
            }
        });

        dialogCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                session.setNoRate(true);
                // Declining restarts the waiting period by resetting the first-launch time and
                // zeroing the value getAnalytics returns.
                session.setFirstLaunch();
                session.setAnalytics(0);
            }
        });

        dialog.show();
    }
}
