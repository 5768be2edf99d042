/*
 * Callback that hands an Inventory object to its implementer through onGetInventory.
 */
package com.jaldalix.gpstracker.interfaces;

import com.jaldalix.gpstracker.payment.Inventory;

public interface OnInventory {
    void onGetInventory(Inventory inventory);
}
