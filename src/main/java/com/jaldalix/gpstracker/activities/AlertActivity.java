/*
 * Shows the alerts stored on the device for a circle and then prunes that storage. onCreate sets
 * up the toolbar and reads the profile and circle passed in the intent. It then loads the alerts
 * from AlertData, binds them to the list through an AlertAdapter, and finally calls clearAlerts
 * and deleteAlertBacklog with a cutoff that depends on the circle's plan type.
 */
package com.jaldalix.gpstracker.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.adapters.AlertAdapter;
import com.jaldalix.gpstracker.data.AlertData;
import com.jaldalix.gpstracker.models.AlertModel;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.utils.DialogBuilder;

import java.util.List;

public class AlertActivity extends AppCompatActivity {
    private AlertAdapter adapter;
    private DialogBuilder builder;
    private CircleModel circleModel;
    private ListView listView;
    private ProfileModel profileModel;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        Toolbar toolbar = findViewById(R.id.appToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.title_activity_event);
        this.builder = new DialogBuilder(this);
        this.profileModel = getIntent().getParcelableExtra("userProfile");
        // The circle must be present in the intent, because its plan type is read at the end of
        // onCreate.
        this.circleModel = (CircleModel) getIntent().getParcelableExtra("circleModel");
        this.listView = findViewById(R.id.list);
        AlertData database = new AlertData(this);
        // The alerts are loaded and handed to the adapter before clearAlerts and the backlog
        // deletion below are called.
        List<AlertModel> alertsList = database.getAlerts();
        this.adapter = new AlertAdapter(this, alertsList);
        this.listView.setAdapter(this.adapter);
        // The cutoff below is now minus 604800000 ms (7 × 24 × 3600 × 1000) on plan 0, or now
        // minus 2419200000 ms (28 × 24 × 3600 × 1000) on any other plan; the second needs a long
        // literal because it exceeds the int range.
        database.clearAlerts();
        // Keep one week of alerts on plan 0, four weeks otherwise
        database.deleteAlertBacklog(this.circleModel.getPlanType() == 0 ? System.currentTimeMillis() - 604800000 : System.currentTimeMillis() - 2419200000L);
    }

    /**
     * Up navigation behaves the same as the Back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
