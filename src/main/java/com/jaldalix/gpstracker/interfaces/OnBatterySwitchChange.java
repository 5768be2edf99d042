/*
 * Callback reporting a battery switch change for the item at a given position, along with that
 * item's BatteryModel.
 */
package com.jaldalix.gpstracker.interfaces;

import com.jaldalix.gpstracker.models.BatteryModel;

public interface OnBatterySwitchChange {
    void onCheckedChanged(int position, BatteryModel batteryModel);
}
