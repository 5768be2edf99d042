/* Stand-in for the Places SDK's AutocompleteActivity (com.google.android.libraries.places.widget): a
 * small search screen where the typed text is looked up with the device's android.location.Geocoder
 * instead of Google's Places service. It must be declared in the app manifest. */
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.List;

/**
 * One EditText; submitting it (the keyboard's search action or Enter) geocodes the text and
 * finishes with RESULT_OK and the first match as a Place. When nothing matches the screen stays
 * open with an error on the field so the user can retype; when the Geocoder itself fails it
 * finishes with RESULT_ERROR and a Status. Back gives RESULT_CANCELED, as in the real screen.
 */
public class AutocompleteActivity extends Activity {

    public static final int RESULT_ERROR = 2;

    private static final String TAG = "LocLite";

    private EditText searchText;
    private Geocoder geocoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        geocoder = new Geocoder(this);
        searchText = new EditText(this);
        searchText.setHint("Search a place");
        searchText.setSingleLine(true);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter comes as a down and an up event; searching on the down one only
                // keeps a second search from running after the screen has finished.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    search(v.getText().toString().trim());
                }
                return true;
            }
        });
        setContentView(searchText);
    }

    private void search(final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // From API 33 the blocking Geocoder call waits on the platform's own asynchronous one (and
        // times out in Robolectric, which answers only the listener form), so the listener form is
        // used there; its answer may come on another thread, hence runOnUiThread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(text, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(final List<Address> addresses) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onResults(text, addresses);
                        }
                    });
                }

                @Override
                public void onError(final String errorMessage) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finishWithError(text, errorMessage);
                        }
                    });
                }
            });
        } else {
            try {
                onResults(text, geocoder.getFromLocationName(text, 1));
            } catch (IOException e) {
                finishWithError(text, e.getMessage());
            }
        }
    }

    /**
     * Geocoder failing (no service, no network) ends the screen with RESULT_ERROR and a Status, as
     * the real screen does on a Places API error.
     */
    private void finishWithError(String text, String message) {
        Log.e(TAG, "Geocoder failed for " + text + ": " + message);
        Intent result = new Intent();
        result.putExtra(Autocomplete.EXTRA_STATUS, new Status(CommonStatusCodes.NETWORK_ERROR, message));
        setResult(RESULT_ERROR, result);
        finish();
    }

    /** No match keeps the screen open with an error on the field, so the user can retype. */
    private void onResults(String text, List<Address> addresses) {
        if (addresses == null || addresses.isEmpty()) {
            searchText.setError("No place found");
            return;
        }
        Address address = addresses.get(0);
        // The feature name is Geocoder's short name for the match; the typed text stands in when
        // the Geocoder gives none.
        String name = address.getFeatureName() != null ? address.getFeatureName() : text;
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (i > 0) {
                lines.append(", ");
            }
            lines.append(address.getAddressLine(i));
        }
        Place place = new Place(name, lines.toString(), new LatLng(address.getLatitude(), address.getLongitude()));
        Intent result = new Intent();
        Autocomplete.putPlace(result, place);
        setResult(RESULT_OK, result);
        finish();
    }
}
