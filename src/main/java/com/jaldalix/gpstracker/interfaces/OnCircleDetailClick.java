/*
 * Callback with two actions, a switch click and a settings click, each passing an item position
 * and its CircleModel.
 */
package com.jaldalix.gpstracker.interfaces;

import com.jaldalix.gpstracker.models.CircleModel;

public interface OnCircleDetailClick {

    void onSwitchClick(int position, CircleModel circleModel);

    void onSettingClick(int position, CircleModel circleModel);
}
