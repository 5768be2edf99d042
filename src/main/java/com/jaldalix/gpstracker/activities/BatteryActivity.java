/*
 * Lists battery details for the members of a circle, fetched from the server, and lets the user
 * flip a switch on each row. onCreate shows a progress dialog and requests batteryMembers with the
 * profile's access token and the circle id. On success it binds the result to a BatteryAdapter,
 * which reports switch changes back to this activity through OnBatterySwitchChange.
 * onCheckedChanged sends the changed model with batteryUpdate and, if that does not succeed,
 * inverts the model's status again and redraws the list. Both requests run through Retrofit's
 * enqueue, whose callbacks on Android arrive on the main thread, so they can update views
 * directly.
 */
package com.jaldalix.gpstracker.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.adapters.BatteryAdapter;
import com.jaldalix.gpstracker.interfaces.OnBatterySwitchChange;
import com.jaldalix.gpstracker.models.BatteryModel;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.utils.DialogBuilder;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BatteryActivity extends AppCompatActivity implements OnBatterySwitchChange {
    /**
     * Stays null until the member request succeeds and onResponse creates it.
     */
    private BatteryAdapter adapter;
    private DialogBuilder builder;
    private CircleModel circleModel;
    private ListView listView;
    private ProfileModel profileModel;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery);
        Toolbar toolbar = findViewById(R.id.appToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.title_activity_battery);
        this.builder = new DialogBuilder(this);
        this.profileModel = getIntent().getParcelableExtra("userProfile");
        this.circleModel = getIntent().getParcelableExtra("circleModel");
        // The dialog is dismissed in both callbacks of the request below.
        this.progress = this.builder.processing();
        this.progress.show();
        this.listView = findViewById(R.id.list);
        // Both the profile and the circle must be present in the intent, since they are
        // dereferenced here to build the request.
        Call<ResponseModel<BatteryModel>> call = RestService.getInterface(this).batteryMembers(this.profileModel.getAccessToken(), this.circleModel.getCircleId());
        call.enqueue(new Callback<ResponseModel<BatteryModel>>() {
            @Override
            public void onResponse(Call<ResponseModel<BatteryModel>> call, Response<ResponseModel<BatteryModel>> response) {
                BatteryActivity.this.progress.dismiss();
                // body() is null on a non-2xx response, which is shown as a failed request.
                ResponseModel<BatteryModel> message = response.body();
                // Success needs both a body and a true status flag; otherwise the server's message
                // is shown, or a generic text when there is no body.
                if (message != null && message.isStatus()) {
                    List<BatteryModel> batteryList = message.getResponseArray();
                    // Passing this activity as the third argument makes it the listener, so
                    // toggling a row calls onCheckedChanged.
                    BatteryActivity.this.adapter = new BatteryAdapter(BatteryActivity.this, batteryList, BatteryActivity.this);
                    BatteryActivity.this.listView.setAdapter(BatteryActivity.this.adapter);
                    // Returning here skips the error dialog below.
                    return;
                }
                BatteryActivity.this.builder.getMessageDialog("Error", message == null ? "Unable to process your request!" : message.getMessage()).show();
            }

            @Override
            public void onFailure(Call<ResponseModel<BatteryModel>> call, Throwable t) {
                BatteryActivity.this.progress.dismiss();
                // This covers a request that never completed or whose reply could not be
                // converted; the list is left without an adapter.
                BatteryActivity.this.builder.getMessageDialog("Error", "Unable to process your request!").show();
            }
        });
    }

    /**
     * Up navigation behaves the same as the Back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onCheckedChanged(int position, final BatteryModel info) {
        // The token is set on the row's model itself, so it travels inside the request object sent
        // by batteryUpdate.
        info.setToken(this.profileModel.getAccessToken());
        Call<ResponseModel<Boolean>> call = RestService.getInterface(this).batteryUpdate(info);
        call.enqueue(new Callback<ResponseModel<Boolean>>() {
            @Override
            public void onResponse(Call<ResponseModel<Boolean>> call, Response<ResponseModel<Boolean>> response) {
                BatteryActivity.this.progress.dismiss();
                ResponseModel<Boolean> message = response.body();
                // An error is shown when the server reports failure, answers with no body, or
                // returns false for the update; the switch then goes back to what the server keeps.
                if (message == null || !message.isStatus() || !message.getResponse().booleanValue()) {
                    // Inverting the status undoes the toggle; for example, a row whose status
                    // became true is set back to false, and notifyDataSetChanged redraws it.
                    info.setStatus(!info.getStatus());
                    BatteryActivity.this.adapter.notifyDataSetChanged();
                    BatteryActivity.this.builder.getMessageDialog("Error", message == null ? "Error in processing your request!" : message.getMessage()).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<Boolean>> call, Throwable t) {
                BatteryActivity.this.progress.dismiss();
                // The same rollback as for a rejected update, used when the request fails or its
                // reply cannot be read.
                info.setStatus(!info.getStatus());
                BatteryActivity.this.adapter.notifyDataSetChanged();
                BatteryActivity.this.builder.getMessageDialog("Error", "Error in processing your request!").show();
            }
        });
    }
}
