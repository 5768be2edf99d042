/*
 * Builds the popup shown for a tapped map marker from the DriveEntity stored as the marker's tag,
 * filling speed, battery, device time and accuracy labels in the drive_window layout.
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

public class DriveInfoWindow implements GoogleMap.InfoWindowAdapter
{
	Context context;
	LayoutInflater inflater;
	/**
	 * Any value above zero selects km/h; zero or negative selects mi/h.
	 */
	int unitType;		// 0->mile, 1->kilometer
	
	public DriveInfoWindow(Context context, int unitType) {
		this.context = context;
		this.unitType = unitType;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		inflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View window = inflater.inflate(R.layout.drive_window, null);
		// The tag must be a DriveEntity or null, since any other type makes this cast throw
		// ClassCastException; with a null tag the layout is returned with its default label text.
		DriveEntity drive = (DriveEntity) marker.getTag();
		TextView lblSpeed = window.findViewById(R.id.lblSpeed);
		if (drive != null) {
			if (unitType > 0) {
				// Only the unit label differs between branches; the velocity is printed as stored,
				// without conversion.
				lblSpeed.setText(String.format(context.getString(R.string.drive_info_window_speed), drive.getVelocity(), "km/h"));
			} else {
				lblSpeed.setText(String.format(context.getString(R.string.drive_info_window_speed), drive.getVelocity(), "mi/h") );
			}
			TextView lblBattery = window.findViewById(R.id.lblBattery);
        	lblBattery.setText(String.format(context.getString(R.string.drive_info_window_battery), drive.getBattery() ) );
        	
        	TextView lblTime = window.findViewById(R.id.lblTime);
        	lblTime.setText(drive.getDeviceTime());

        	TextView lblAccuracy = window.findViewById(R.id.lblAccuracy);
        	lblAccuracy.setText(String.format(context.getString(R.string.drive_info_window_accuracy), drive.getAccuracy()));
		}
		return window;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Never reached for content, because getInfoWindow always returns a view and the Maps SDK
		// then uses that view as the whole window.
		return null;
	}
}
