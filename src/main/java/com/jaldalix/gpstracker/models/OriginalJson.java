package com.jaldalix.gpstracker.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Google Play's purchase data (Purchase.getOriginalJson) read by Gson, and sent inside an order.
 * The keys are Play's own, hence the names.
 */
public class OriginalJson {
    /**
     * The annotations bind Play's camelCase keys to these fields. The field names can change
     * freely, but the annotation strings must match Play's keys.
     */
    @SerializedName("orderId") private String OrderId;
    @SerializedName("packageName") private String PackageName;
    @SerializedName("productId") private String ProductId;
    @SerializedName("purchaseTime") private long PurchaseTime;
    @SerializedName("purchaseState") private int PurchaseState;
    @SerializedName("purchaseToken") private String PurchaseToken;
    @SerializedName("autoRenewing") private boolean AutoRenewing;
    @SerializedName("acknowledged") private boolean Acknowledged;
    @SerializedName("developerPayload") private String DeveloperPayload;

    /**
     * JSON, because OrderModel.toString puts this in its own JSON text as is.
     */
    @Override
    public String toString() {
        // The output uses Play's key names. Gson leaves out null strings by default, so absent
        // values have no key at all.
        return new Gson().toJson(this);
    }
}
