/*
 * Renders the location_window layout as a marker popup, reading speed, battery, device time and
 * accuracy from a DriveEntity held in the marker's tag.
 */
package com.jaldalix.gpstracker.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.models.DriveEntity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class LocationInfoWindow implements GoogleMap.InfoWindowAdapter
{
	Context context;
	LayoutInflater inflater;
	/**
	 * Compared only against zero: positive means km/h, anything else mi/h.
	 */
	int unitType;		// 0->mile, 1->kilometer
	
	public LocationInfoWindow(Context context, int unitType) {
		this.context = context;
		this.unitType = unitType;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		inflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh view is inflated with no parent on every call, so no label state carries over
		// between markers.
		View window = inflater.inflate(R.layout.location_window, null);
		// A tag of another type throws ClassCastException here; a null tag skips all label
		// filling.
		DriveEntity location = (DriveEntity) marker.getTag();
		TextView lblSpeed = window.findViewById(R.id.lblSpeed);
		if (location != null) {
			if (unitType > 0) {
				// The speed format resource takes the velocity followed by the unit text; the
				// velocity itself is not converted.
				lblSpeed.setText(String.format(context.getString(R.string.drive_info_window_speed), location.getVelocity(), "km/h"));
			} else {
				lblSpeed.setText(String.format(context.getString(R.string.drive_info_window_speed), location.getVelocity(), "mi/h") );
			}
			TextView lblBattery = window.findViewById(R.id.lblBattery);
        	lblBattery.setText(String.format(context.getString(R.string.drive_info_window_battery), location.getBattery() ) );
        	
        	TextView lblTime = window.findViewById(R.id.lblTime);
        	lblTime.setText(location.getDeviceTime());

        	TextView lblAccuracy = window.findViewById(R.id.lblAccuracy);
        	lblAccuracy.setText(String.format(context.getString(R.string.drive_info_window_accuracy), location.getAccuracy()));
		}
		return window;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Null here is harmless since getInfoWindow already supplies the full window view.
		return null;
	}
}
