/*
 * Callback reporting a speed switch change for the item at a given position, along with its
 * SpeedModel.
 */
package com.jaldalix.gpstracker.interfaces;

import com.jaldalix.gpstracker.models.SpeedModel;

public interface OnSpeedSwitchChange {
    void onCheckedChanged(int position, SpeedModel speedModel);
}
