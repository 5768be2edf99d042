package com.jaldalix.gpstracker.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.adapters.DriveAdapter;
import com.jaldalix.gpstracker.data.PreferData;
import com.jaldalix.gpstracker.interfaces.OnSpeedSwitchChange;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.models.SpeedModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.utils.DialogBuilder;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the speed alert switch of each circle member and sends a switch change to the server as
 * each one is toggled. A seek bar above the list sets the circle's speed limit, which is sent
 * when the user lets go of it.
 */
public class DriveActivity extends AppCompatActivity implements OnSpeedSwitchChange {
    /**
     * Limits offered by the seek bar, in the user's unit (km/h or mi/h).
     */
    private static final int MIN_LIMIT = 10;
    /**
     * Upper ends of the seek bar: 200 km/h and 125 mi/h, about the same speed.
     */
    private static final int MAX_LIMIT_KMH = 200;
    private static final int MAX_LIMIT_MPH = 125;
    /**
     * Shown until the server's limit is known.
     */
    private static final int DEFAULT_LIMIT_KMH = 80;
    /**
     * 80 km/h and 50 mi/h are about the same speed, so either unit starts at a similar limit.
     */
    private static final int DEFAULT_LIMIT_MPH = 50;

    private DriveAdapter adapter;
    private DialogBuilder builder;
    private CircleModel circleModel;
    private ListView listView;
    private ProfileModel profileModel;
    private ProgressDialog progress;
    private SeekBar seekSpeedLimit;
    private TextView lblSpeedLimit;
    /**
     * Stays 0 (miles per hour) unless the saved unit is "1" (kilometres per hour). Every
     * conversion and label below checks it with > 0.
     */
    private int unitType;
    // m/s to km/h or mi/h, as the other drive screens convert.
    private double ratio;
    private String unitLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drive);
        Toolbar toolbar = findViewById(R.id.appToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.title_activity_drive);
        this.builder = new DialogBuilder(this);
        this.profileModel = getIntent().getParcelableExtra("userProfile");
        this.circleModel = getIntent().getParcelableExtra("circleModel");

        // The saved unit "1" means kilometres, as everywhere else in the app.
        PreferData preferData = new PreferData(this);
        // Preferences are stored per access token, so each signed-in user keeps their own unit.
        if (preferData.getUnit(this.profileModel.getAccessToken()).equalsIgnoreCase("1")) {
            this.unitType = 1;
        }
        // Multiplying by this turns m/s into the shown unit: 22.22 m/s × 3.6 = 80 km/h, and 22.35
        // m/s × 2.23694 ≈ 50 mi/h.
        this.ratio = (this.unitType > 0) ? 3.6 : 2.23694;
        this.unitLabel = (this.unitType > 0) ? "km/h" : "mi/h";

        this.lblSpeedLimit = findViewById(R.id.lblSpeedLimit);
        this.seekSpeedLimit = findViewById(R.id.seekSpeedLimit);
        // The seek bar counts from MIN_LIMIT, so its progress is the limit minus MIN_LIMIT.
        this.seekSpeedLimit.setMax(((this.unitType > 0) ? MAX_LIMIT_KMH : MAX_LIMIT_MPH) - MIN_LIMIT);
        // Set before the listener is attached, so this first value only shows on screen and is
        // never sent.
        setLimit((this.unitType > 0) ? DEFAULT_LIMIT_KMH : DEFAULT_LIMIT_MPH);
        this.seekSpeedLimit.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows the bar during a drag. Nothing is sent until the finger lifts.
                showLimit(progress + MIN_LIMIT);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            /**
             * Only a drag by the user ends here, so setting the limit from the server's answer
             * does not send it back.
             */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                updateLimit(seekBar.getProgress() + MIN_LIMIT);
            }
        });

        // The progress dialog is created here and reused by the updates, so it exists before any
        // switch can fire.
        this.progress = this.builder.processing();
        this.progress.show();
        this.listView = findViewById(R.id.list);
        // Fetches every member's speed alert setting for this circle. The list stays empty until
        // the answer comes back.
        Call<ResponseModel<SpeedModel>> call = RestService.getInterface(this).speedMembers(this.profileModel.getAccessToken(), this.circleModel.getCircleId());
        call.enqueue(new Callback<ResponseModel<SpeedModel>>() {
            @Override
            public void onResponse(Call<ResponseModel<SpeedModel>> call, Response<ResponseModel<SpeedModel>> response) {
                // The dialog is dismissed first, so it closes whether or not the body can be used.
                DriveActivity.this.progress.dismiss();
                ResponseModel<SpeedModel> message = response.body();
                if (message != null && message.isStatus()) {
                    List<SpeedModel> speedList = message.getResponseArray();
                    // The limit belongs to the circle, so every member carries the same one; the
                    // first member's is shown.
                    if (speedList.size() > 0 && speedList.get(0).getVelocity() > 0) {
                        // Converts m/s back into the user's unit and rounds it, e.g. 22.22 × 3.6 =
                        // 79.99, which rounds to 80.
                        setLimit((int) Math.round(speedList.get(0).getVelocity() * DriveActivity.this.ratio));
                    }
                    DriveActivity.this.adapter = new DriveAdapter(DriveActivity.this, speedList, DriveActivity.this);
                    DriveActivity.this.listView.setAdapter(DriveActivity.this.adapter);
                    return;
                }
                DriveActivity.this.builder.getMessageDialog("Error", message == null ? "Unable to process your request!" : message.getMessage()).show();
            }

            @Override
            public void onFailure(Call<ResponseModel<SpeedModel>> call, Throwable t) {
                DriveActivity.this.progress.dismiss();
                DriveActivity.this.builder.getMessageDialog("Error", "Unable to process your request!").show();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void setLimit(int limit) {
        // The bar holds the offset from MIN_LIMIT, e.g. a limit of 80 is progress 70.
        this.seekSpeedLimit.setProgress(limit - MIN_LIMIT);
        showLimit(limit);
    }

    private void showLimit(int limit) {
        // The format takes the number first and the unit label second.
        this.lblSpeedLimit.setText(String.format(getString(R.string.speed_limit_value), limit, this.unitLabel));
    }

    /**
     * Sends the circle's new limit. Speed and UnitType carry it as the user chose it; Velocity
     * carries it in metres per second, the unit the app's drive speeds come in, and is what this
     * screen reads back.
     */
    private void updateLimit(int limit) {
        SpeedModel speedModel = new SpeedModel();
        speedModel.setToken(this.profileModel.getAccessToken());
        speedModel.setCircleId(this.circleModel.getCircleId());
        speedModel.setSpeed(limit);
        speedModel.setUnitType(this.unitType);
        // Integer limit over a double ratio gives a fractional m/s, e.g. 80 / 3.6 = 22.22.
        speedModel.setVelocity(limit / this.ratio);
        Call<ResponseModel<Boolean>> call = RestService.getInterface(this).speedLimit(speedModel);
        call.enqueue(new Callback<ResponseModel<Boolean>>() {
            @Override
            public void onResponse(Call<ResponseModel<Boolean>> call, Response<ResponseModel<Boolean>> response) {
                ResponseModel<Boolean> message = response.body();
                // An answer of false counts as a failure, the same as a missing body or a false
                // status.
                if (message == null || !message.isStatus() || !message.getResponse().booleanValue()) {
                    DriveActivity.this.builder.getMessageDialog("Error", message == null ? "Error in processing your request!" : message.getMessage()).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<Boolean>> call, Throwable t) {
                DriveActivity.this.builder.getMessageDialog("Error", "Error in processing your request!").show();
            }
        });
    }

    /**
     * Sets the token on the model passed in before sending it, so the request carries the caller's
     * credentials.
     */
    @Override
    public void onCheckedChanged(int position, final SpeedModel speedModel) {
        // The model is the adapter's own row object, so the token is set on the list entry itself.
        speedModel.setToken(this.profileModel.getAccessToken());
        Call<ResponseModel<Boolean>> call = RestService.getInterface(this).speedUpdate(speedModel);
        call.enqueue(new Callback<ResponseModel<Boolean>>() {
            @Override
            public void onResponse(Call<ResponseModel<Boolean>> call, Response<ResponseModel<Boolean>> response) {
                // This is the dialog created in onCreate. Dismissing it once it is already closed
                // does nothing.
                DriveActivity.this.progress.dismiss();
                ResponseModel<Boolean> message = response.body();
                // An error is shown when the server reports failure, answers with no body, or
                // returns false for the update; the switch then goes back to what the server keeps.
                if (message == null || !message.isStatus() || !message.getResponse().booleanValue()) {
                    speedModel.setStatus(!speedModel.getStatus());
                    DriveActivity.this.adapter.notifyDataSetChanged();
                    DriveActivity.this.builder.getMessageDialog("Error", message == null ? "Error in processing your request!" : message.getMessage()).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<Boolean>> call, Throwable t) {
                DriveActivity.this.progress.dismiss();
                // A network failure rolls the switch back in the same way as a refused update.
                speedModel.setStatus(!speedModel.getStatus());
                DriveActivity.this.adapter.notifyDataSetChanged();
                DriveActivity.this.builder.getMessageDialog("Error", "Error in processing your request!").show();
            }
        });
    }
}
