/*
 * Screen for turning the user's location sharing on or off in one circle, alongside a list of the
 * circle's other members. It needs non-null userProfile and circleModel extras. onCreate shows a
 * progress dialog, fills the list from local member data and fetches the current sharing state
 * from the server. That fetch sets both the switch and the status label. Tapping the switch sends
 * the new state and rolls the switch back when the server does not confirm it.
 */
package com.jaldalix.gpstracker.activities;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.adapters.ShareAdapter;
import com.jaldalix.gpstracker.data.MemberData;
import com.jaldalix.gpstracker.helpers.ProcessImage;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.MemberModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.models.ShareModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.utils.DialogBuilder;
import com.jaldalix.gpstracker.utils.Utility;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocationActivity extends AppCompatActivity {

    /**
     * builder makes both the progress dialog and the error dialogs. progress is shared by the
     * initial fetch and the switch callbacks, and each of them dismisses it.
     */
    private DialogBuilder builder;
    private ProgressDialog progress;

    private ProfileModel profileModel;
    private CircleModel circleModel;

    private SwitchCompat published;
    private TextView lblStatus;
    private ListView listView;
    private ShareAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        Toolbar toolbar = findViewById(R.id.appToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(R.string.title_activity_location);

        builder = new DialogBuilder(this);

        profileModel = getIntent().getParcelableExtra("userProfile");
        circleModel = getIntent().getParcelableExtra("circleModel");

        // Shown before the member query and network call. Both callbacks of the fetch below
        // dismiss it.
        progress = builder.processing();
        progress.show();

        listView = findViewById(R.id.list);

        MemberData memberData = new MemberData(this);
        // Lists the circle's members from local storage, not the server. Per the method name, the
        // user's own entry is left out.
        List<MemberModel> memberModelList = memberData.getOtherMembers(circleModel.getCircleId());

        adapter = new ShareAdapter(this, memberModelList);
        listView.setAdapter(adapter);

        published = findViewById(R.id.published);
        lblStatus = findViewById(R.id.lblStatus);

        ImageView mdAvatarProfile = findViewById(R.id.mdAvatarProfile);
        Utility utility  = new Utility(this);

        // A null result leaves the layout's default image in the avatar view. A non-null bitmap is
        // cropped to a circle before display.
        Bitmap bitmapProfile = utility.GetProfileAvatar(profileModel.getAvatar(), profileModel.getNickName(), 0);

        if(bitmapProfile!=null) {
            ProcessImage p = new ProcessImage();
            mdAvatarProfile.setImageBitmap(p.getCircleBitmap(bitmapProfile));
        }

        published.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // By the time onClick runs, the switch has already toggled, so isChecked is the
                // state the user asked for.
                final boolean isChecked = ((SwitchCompat) v).isChecked();

                ShareModel shareModel = new ShareModel();
                shareModel.setToken(profileModel.getAccessToken());
                shareModel.setCircleId(circleModel.getCircleId());
                // The server stores paused, the inverse of the switch: checked means sharing on,
                // so paused is false.
                shareModel.setPaused(!isChecked);

                Call<ResponseModel<Boolean>> apiCall = RestService.getInterface(LocationActivity.this).shareUpdate(shareModel);
                apiCall.enqueue(new Callback<ResponseModel<Boolean>>() {
                    @Override
                    public void onResponse(Call<ResponseModel<Boolean>> call, Response<ResponseModel<Boolean>> response) {
                        progress.dismiss();

                        ResponseModel<Boolean> responseModel = response.body();
                        // On a failed or false response the server keeps the old setting, so the
                        // switch goes back to it and the status label is not changed.
                        if(responseModel != null && responseModel.isStatus() && responseModel.getResponse()) {

                            if(isChecked) {
                                lblStatus.setText(getString(R.string.location_share_on));
                            }
                            else {
                                lblStatus.setText(getString(R.string.location_share_off));
                            }
                        }
                        else {
                            published.setChecked(!isChecked);
                            // Only a missing body shows an error dialog. A body with a false
                            // status or false result rolls back the switch silently.
                            if(responseModel == null) {
                                builder.getMessageDialog("Error", "Error in processing your request!").show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseModel<Boolean>> call, Throwable t) {

                        progress.dismiss();
                        // A network failure also rolls back the switch, so it matches the last
                        // state the server confirmed.
                        published.setChecked(!isChecked);
                        builder.getMessageDialog("Error", "Error in processing your request!").show();
                    }
                });

            }
        });

        // Fetches the current sharing state for this circle. Until it returns, the switch and
        // label keep their layout defaults.
        Call<ResponseModel<ShareModel>> apiCall = RestService.getInterface(LocationActivity.this).shareMembers(profileModel.getAccessToken(), circleModel.getCircleId());
        apiCall.enqueue(new Callback<ResponseModel<ShareModel>>() {
            @Override
            public void onResponse(Call<ResponseModel<ShareModel>> call, Response<ResponseModel<ShareModel>> response) {
                progress.dismiss();

                ResponseModel<ShareModel> responseModel = response.body();

                if(responseModel != null && responseModel.isStatus()) {
                    ShareModel shareModel = responseModel.getResponse();
                    // Maps paused to the switch the same inverted way as the update above.
                    // Example: paused=true leaves the switch off and shows the "off" label.
                    published.setChecked(!shareModel.getPaused());

                    if(!shareModel.getPaused()) {
                        lblStatus.setText(getString(R.string.location_share_on));
                    }
                    else {
                        lblStatus.setText(getString(R.string.location_share_off));
                    }
                }
                else {
                    // A missing body gets a generic message. A failed status shows the server's
                    // own message.
                    builder.getMessageDialog("Error", responseModel == null ? "Unable to process your request!" : responseModel.getMessage()).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<ShareModel>> call, Throwable t) {
                progress.dismiss();

                builder.getMessageDialog("Error", "Unable to process your request!").show();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar Up arrow acts like Back.
        onBackPressed();
        return true;
    }
}
