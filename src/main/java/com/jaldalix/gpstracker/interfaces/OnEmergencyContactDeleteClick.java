/*
 * Callback reporting a request to delete the emergency contact at a given position, along with its
 * EmergencyModel.
 */
package com.jaldalix.gpstracker.interfaces;

import com.jaldalix.gpstracker.models.EmergencyModel;

public interface OnEmergencyContactDeleteClick {
    void onDeleteContact(int position, EmergencyModel emergencyModel);
}
