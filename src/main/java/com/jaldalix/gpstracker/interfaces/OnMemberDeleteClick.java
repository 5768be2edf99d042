/*
 * Callback reporting a request to delete the member at a given position, along with its
 * MemberModel.
 */
package com.jaldalix.gpstracker.interfaces;

import com.jaldalix.gpstracker.models.MemberModel;

public interface OnMemberDeleteClick {
    void onDeleteMember(int position, MemberModel memberModel);
}
