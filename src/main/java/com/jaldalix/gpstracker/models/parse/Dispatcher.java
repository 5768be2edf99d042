/*
 * Copies an Android Location fix, together with the caller's Wi-Fi BSSID, Wi-Fi state and activity
 * id, into a new DispatcherModel.
 */
package com.jaldalix.gpstracker.models.parse;

import android.location.Location;

import com.jaldalix.gpstracker.models.DispatcherModel;

public class Dispatcher {

	public DispatcherModel ParseLocation(Location location, String bssid, int wifiState, int activityId){
		DispatcherModel dispatcher = new DispatcherModel();
		// A null location returns an empty model, and the bssid, Wi-Fi state and activity id are
		// dropped too, since they are set only here.
		if(location != null){
			dispatcher.setLongitude(location.getLongitude());
			dispatcher.setLatitude(location.getLatitude());
			dispatcher.setAltitude(location.getAltitude());
			dispatcher.setAccuracy(location.getAccuracy());
			dispatcher.setBearing(location.getBearing());
			dispatcher.setActivityId(activityId);
			dispatcher.setSpeed(location.getSpeed());
			dispatcher.setProvider(location.getProvider());
			dispatcher.setWifiBSSID(bssid);
			dispatcher.setWifiState(wifiState);
			dispatcher.setEventTime(location.getTime());
		}
		return dispatcher;
	}

}
