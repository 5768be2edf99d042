/*
 * Callback with two actions on a StatusModel item, viewing its history or adding a member, each
 * passing the item position.
 */
package com.jaldalix.gpstracker.interfaces;

import com.jaldalix.gpstracker.models.StatusModel;

public interface OnHistoryClick {

    void onViewHistory(int position, StatusModel statusModel);

    void onAddMember(int position, StatusModel statusModel);

}
