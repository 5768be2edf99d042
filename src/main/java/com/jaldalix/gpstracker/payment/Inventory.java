/*
 * Keeps in-memory lookups of product details and purchases, each keyed by the SKU string the
 * stored object reports. Adding a second entry with the same SKU replaces the first. The list
 * getters return fresh copies whose order follows the underlying hash maps.
 */
package com.jaldalix.gpstracker.payment;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

    Map<String, com.android.billingclient.api.SkuDetails> mSkuMap = new HashMap<>();
    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public com.android.billingclient.api.SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {

        return mPurchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku){
        return mPurchaseMap.containsKey(sku);
    }

    public boolean hasDetails(String sku){
        return mSkuMap.containsKey(sku);
    }

    public void erasePurchase(String mSku) {
        if(mPurchaseMap.containsKey(mSku)){
            mPurchaseMap.remove(mSku);
        }
    }

    List<String> getAllOwnedSkus() {
        return new ArrayList<>(mPurchaseMap.keySet());
    }

    /**
     * Collects the SKU of each stored purchase; the itemType argument does not change the result.
     */
    List<String> getAllOwnedSkus(String itemType) {
        List<String> result = new ArrayList<String>();

        for (Purchase p : mPurchaseMap.values()) {
            result.add(p.getSku());
        }
        return result;
    }

    List<Purchase> getAllPurchases(){
        return new ArrayList<>(mPurchaseMap.values());
    }
    public void addSkuDetails(com.android.billingclient.api.SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    public void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
