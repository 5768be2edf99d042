/*
 * Callback reporting a purchase choice: the item position, the chosen PremiumTier and whether the
 * yearly option was picked.
 */
package com.jaldalix.gpstracker.interfaces;

import com.jaldalix.gpstracker.framework.PremiumTier;

public interface OnPremiumClick {

    void onPurchase(int position, PremiumTier tier, boolean yearly);

}
