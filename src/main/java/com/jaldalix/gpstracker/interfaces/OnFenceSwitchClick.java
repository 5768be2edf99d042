/*
 * Callback reporting a fence switch click for the item at a given position, along with its
 * GeoMemberModel.
 */
package com.jaldalix.gpstracker.interfaces;

import com.jaldalix.gpstracker.models.GeoMemberModel;

public interface OnFenceSwitchClick {

    void onCheckedClick(int position, GeoMemberModel geoMemberModel);
}
