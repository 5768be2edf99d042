/* Stand-in for Google Play services' LocationSettingsRequest (com.google.android.gms.location): the
 * location requests whose settings SettingsClient checks. */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/**
 * Built with its Builder. setNeedBle is accepted but ignored, since the check only looks at the
 * location providers.
 */
public final class LocationSettingsRequest {

    final List<LocationRequest> requests;

    private LocationSettingsRequest(List<LocationRequest> requests) {
        this.requests = requests;
    }

    public static final class Builder {

        private final List<LocationRequest> requests = new ArrayList<LocationRequest>();

        public Builder addLocationRequest(LocationRequest request) {
            requests.add(request);
            return this;
        }

        public Builder setNeedBle(boolean needBle) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(new ArrayList<LocationRequest>(requests));
        }
    }
}
