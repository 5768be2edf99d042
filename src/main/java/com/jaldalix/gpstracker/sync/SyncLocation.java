package com.jaldalix.gpstracker.sync;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jaldalix.gpstracker.data.LocationData;
import com.jaldalix.gpstracker.models.LocateModel;
import com.jaldalix.gpstracker.models.LocationModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.services.utils.Locator;
import com.jaldalix.gpstracker.utils.Network;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends location batches to the server, either queued offline records or a single live update.
 */
public class SyncLocation {
    private String TAG = "SyncLocation";
    private LocationData locationData;

    /**
     * Does nothing without network, with no stored locations, or with an empty token, so stored
     * rows stay queued for a later call.
     */
    public void syncOffline(Context context) {
        Network network = new Network(context);
        if (network.isAvailable()) {
            locationData = new LocationData(context);
            List<LocationModel> locations = locationData.getLocations();
            if (locations != null) {
                if (locations.size() > 0) {
                    Locator locator = new Locator(context);
                    LocateModel model = locator.getInitialLocateModel();
                    // Marks the batch as replayed offline data rather than a live fix.
                    model.setOnline(false);
                    model.setLocations(locations);
                    // The device zone id goes with the batch so the server can read the stored
                    // event times in local time.
                    model.setZone(TimeZone.getDefault().getID());
                    if (!TextUtils.isEmpty(model.getToken())) {
                        RestService.getInterface(context).locate(model).enqueue(new Callback<Map<String, Object>>() {
                            @Override
                            public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {
                                // response is not mandatory in this case
                                Log.d(TAG, "Sync callback received. Data has been pushed");
                                // Stored rows are cleared only when the server accepted them;
                                // on an error code they stay for the next call.
                                if (response.isSuccessful()) {
                                    locationData.deleteLocations();
                                }
                            }

                            @Override
                            public void onFailure(Call<Map<String, Object>> call, Throwable t) {
                                // Rows stay on a network failure, so the batch goes with the
                                // next call.
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Fire-and-forget upload; failures are not retried or stored.
     */
    public void syncOnline(Context context, LocateModel locate) {
        RestService.getInterface(context).locate(locate).enqueue(new Callback<Map<String, Object>>() {
            @Override
            public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {
                Log.d(TAG, "Location: updated");
            }

            @Override
            public void onFailure(Call<Map<String, Object>> call, Throwable t) {

            }
        });
    }
}
