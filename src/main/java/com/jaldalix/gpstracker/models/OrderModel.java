/*
 * Holds one purchase record: order code, item type, package name, code and SKU strings, a purchase
 * time and state, and a token. It also holds a Payload object, an OriginalJson object, a
 * signature, an auto-renew flag and a log key. The first six fields are private and reached
 * through accessors. PurchaseState, Token, Payload, Signature, OriginalJson, LogKey and
 * AutoRenewing are public, so they can be read or changed directly as well as through their
 * getters and setters. toString nests Payload and OriginalJson through their own toString,
 * unquoted.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderModel implements Parcelable {
    /* Order */
    private String OrderCode;
    private String ItemType;
    private String PackageName;
    private String Code;
    private String Sku;

    /* Time & State */
    private long PurchaseTime;
    /**
     * Public, so it can also be changed without setPurchaseState.
     */
    public int PurchaseState;

    public String Token;

    /**
     * The field has the same name as its type, Payload, and the same holds for OriginalJson just
     * below.
     */
    public Payload Payload;
    public String Signature;

    public OriginalJson OriginalJson;

    public String LogKey;
    public boolean AutoRenewing;

    public String getOrderCode() {
        return OrderCode;
    }

    public void setOrderCode(String orderCode) {
        this.OrderCode = orderCode;
    }

    public String getItemType() {
        return ItemType;
    }

    public void setItemType(String itemType) {
        this.ItemType = itemType;
    }

    public String getPackageName() {
        return PackageName;
    }

    public void setPackageName(String packageName) {
        this.PackageName = packageName;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        this.Code = code;
    }

    public String getSku() {
        return Sku;
    }

    public void setSku(String sku) {
        this.Sku = sku;
    }

    public long getPurchaseTime() {
        return PurchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.PurchaseTime = purchaseTime;
    }

    public int getPurchaseState() {
        return PurchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.PurchaseState = purchaseState;
    }

    public Payload getPayload() {
        return Payload;
    }

    public void setPayload(Payload payload) {
        this.Payload = payload;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        this.Token = token;
    }

    public OriginalJson getOriginalJson() {
        return OriginalJson;
    }

    public void setOriginalJson(OriginalJson originalJson) {
        this.OriginalJson = originalJson;
    }

    public String getSignature() {
        return Signature;
    }

    public void setSignature(String signature) {
        this.Signature = signature;
    }

    /**
     * Uses the is- prefix, unlike the get- boolean getters in the other models here.
     */
    public boolean isAutoRenewing() {
        return AutoRenewing;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.AutoRenewing = autoRenewing;
    }

    public String getLogKey() {
        return LogKey;
    }

    public void setLogKey(String logKey) {
        this.LogKey = logKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android resolves this field by name to rebuild OrderModel objects through the private Parcel
     * constructor.
     */
    public static final Creator<OrderModel> CREATOR = new Creator<OrderModel>() {
        @Override
        public OrderModel createFromParcel(Parcel parcel) {
            return new OrderModel(parcel);
        }

        @Override
        public OrderModel[] newArray(int i) {
            return new OrderModel[i];
        }
    };

    /**
     * Strings, the purchase time and the state are written in one fixed order, and the Parcel
     * constructor reads them back in that order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(OrderCode);
        parcel.writeString(ItemType);
        parcel.writeString(PackageName);
        parcel.writeString(Code);
        parcel.writeString(Sku);
        parcel.writeLong(PurchaseTime);
        parcel.writeInt(PurchaseState);
        parcel.writeString(Token);
        parcel.writeString(Signature);
        parcel.writeByte((byte) (AutoRenewing ? 1 : 0));
        parcel.writeString(LogKey);
    }

    /**
     * Thirteen arguments whose order differs from the parcel layout. Payload sits between
     * purchaseState and token, and originalJson between token and signature. The two object types
     * are written with their full package name.
     */
    public OrderModel(String orderCode, String itemType, String packageName, String code, String sku,
                      long purchaseTime, int purchaseState, com.jaldalix.gpstracker.models.Payload payload,
                      String token, com.jaldalix.gpstracker.models.OriginalJson originalJson,
                      String signature, boolean autoRenewing, String logKey) {
        this.OrderCode = orderCode;
        this.ItemType = itemType;
        this.PackageName = packageName;
        this.Code = code;
        this.Sku = sku;
        this.PurchaseTime = purchaseTime;
        this.PurchaseState = purchaseState;
        this.Payload = payload;
        this.Token = token;
        this.OriginalJson = originalJson;
        this.Signature = signature;
        this.AutoRenewing = autoRenewing;
        this.LogKey = logKey;
    }

    /**
     * Reads the five strings, the long and the int in the order they were written, then Token,
     * Signature, the flag and LogKey.
     */
    private OrderModel(Parcel parcel) {
        this.OrderCode = parcel.readString();
        this.ItemType = parcel.readString();
        this.PackageName = parcel.readString();
        this.Code = parcel.readString();
        this.Sku = parcel.readString();
        this.PurchaseTime = parcel.readLong();
        this.PurchaseState = parcel.readInt();
        this.Token = parcel.readString();
        this.Signature = parcel.readString();
        this.AutoRenewing = parcel.readInt() > 0;
        this.LogKey = parcel.readString();
    }

    /**
     * Leaves every field at its default, with the objects and strings null, the numbers 0 and the
     * flag false.
     */
    public OrderModel() {}

    /**
     * PurchaseState appears under the key "State". Payload and OriginalJson are inserted without
     * quotes, so an unset Payload prints "Payload":null.
     */
    @Override
    public String toString() {
        return "{ " +
                "\"OrderCode\":" + "\"" + OrderCode + "\", " +
                "\"ItemType\":" + "\"" + ItemType + "\", " +
                "\"PackageName\":" + "\"" + PackageName + "\", " +
                "\"Code\":" + "\"" + Code + "\", " +
                "\"Sku\":" + "\"" + Sku + "\", " +
                "\"PurchaseTime\":" + "\"" + PurchaseTime + "\", " +
                "\"State\":" + "\"" + PurchaseState + "\", " +
                "\"Payload\":" + Payload + ", " +
                "\"Token\":" + "\"" + Token + "\", " +
                "\"OriginalJson\":" + OriginalJson + ", " +
                "\"Signature\":" + "\"" + Signature + "\", " +
                "\"AutoRenewing\":" + "\"" + AutoRenewing + "\", " +
                "\"LogKey\":" + "\"" + LogKey + "\"}";
    }
}
