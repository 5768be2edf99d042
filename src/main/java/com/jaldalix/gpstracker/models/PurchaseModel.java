/*
 * Records one in-app purchase: order and item identifiers, package name, code, SKU, purchase time
 * and state, token, signature and an auto-renew flag. It also holds a plan type, a plan code, a
 * billing int and a log key. It is passed between Android components as a Parcelable whose
 * writeToParcel and private Parcel constructor step through fourteen values in one order. Some
 * fields are public and also have accessors, so callers can set them either way. toString gives
 * JSON-like text with every value quoted.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PurchaseModel implements Parcelable {
    private String OrderCode;
    private String ItemType;
    private String PackageName;
    private String Code;
    private String Sku;
    private long PurchaseTime;
    /**
     * From PurchaseState on, the fields are public, so code can skip the setters. Both paths
     * change the same field.
     */
    public int PurchaseState;
    public String Token;
    public String Signature;

    public boolean AutoRenewing;
    public int PlanType;
    public String PlanCode;
    public int Billing;

    /**
     * LogKey is parcelled last in writeToParcel and read last in the Parcel constructor.
     */
    public String LogKey;

    public String getOrderCode() {return OrderCode;}
    public void setOrderCode(String orderCode) {this.OrderCode = orderCode;}

    public String getItemType() {return ItemType;}
    public void setItemType(String itemType) {this.ItemType = itemType;}

    public String getPackageName() {return PackageName;}
    public void setPackageName(String packageName) {this.PackageName = packageName;}

    public String getCode() {return Code;}
    public void setCode(String code) {this.Code = code;}

    public String getSku() {return Sku;}
    public void setSku(String sku) {this.Sku = sku;}

    public long getPurchaseTime() {return PurchaseTime;}
    public void setPurchaseTime(long purchaseTime) {this.PurchaseTime = purchaseTime;}

    public int getPurchaseState() {return PurchaseState;}
    public void setPurchaseState(int purchaseState) {this.PurchaseState = purchaseState;}

    public String getToken() {return Token;}
    public void setToken(String token) {this.Token = token;}

    public String getSignature() {return Signature;}
    public void setSignature(String signature) {this.Signature = signature;}

    /**
     * The boolean getter uses the is prefix.
     */
    public boolean isAutoRenewing() {return AutoRenewing;}
    public void setAutoRenewing(boolean autoRenewing) {this.AutoRenewing = autoRenewing;}

    public int getPlanType() {return PlanType;}
    public void setPlanType(int planType) {this.PlanType = planType;}

    public String getPlanCode() {return PlanCode;}
    public void setPlanCode(String planCode) {this.PlanCode = planCode;}

    public void setBilling(int billing) {this.Billing = billing;}
    public int getBilling() {return Billing;}

    public String getLogKey() {return LogKey;}
    public void setLogKey(String logKey) {this.LogKey = logKey;}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.OrderCode);
        dest.writeString(this.ItemType);
        dest.writeString(this.PackageName);
        dest.writeString(this.Code);
        dest.writeString(this.Sku);
        // PurchaseTime goes through writeLong, and the constructor reads it with readLong at the
        // same position.
        dest.writeLong(this.PurchaseTime);
        dest.writeInt(this.PurchaseState);
        dest.writeString(this.Token);
        dest.writeString(this.Signature);
        dest.writeByte((byte) (this.AutoRenewing ? 1 : 0));
        // The plan fields follow the purchase fields. A new field must be added at the matching
        // position in both this method and the Parcel constructor.
        dest.writeInt(this.PlanType);
        dest.writeString(this.PlanCode);
        dest.writeInt(this.Billing);
        dest.writeString(this.LogKey);
    }

    public static final Parcelable.Creator<PurchaseModel> CREATOR = new Parcelable.Creator<PurchaseModel>() {
        @Override
        public PurchaseModel createFromParcel(Parcel in) {
            return new PurchaseModel(in);
        }

        @Override
        public PurchaseModel[] newArray(int size) {
            return new PurchaseModel[size];
        }
    };

    /**
     * Copies each argument straight into its field with no checks, so null strings stay null.
     */
    public PurchaseModel(String orderCode, String itemType, String packageName, String code, String sku, long purchaseTime, int purchaseState, Payload payload,
                         String token, OriginalJson originalJson, String signature, boolean autoRenewing, int planType, String planCode, int billing, String logKey) {
        this.OrderCode = orderCode;
        this.ItemType = itemType;
        this.PackageName = packageName;
        this.Code = code;
        this.Sku = sku;
        this.PurchaseTime = purchaseTime;
        this.PurchaseState = purchaseState;
        this.Token = token;
        this.Signature = signature;
        this.AutoRenewing = autoRenewing;

        this.PlanType = planType;
        this.PlanCode = planCode;
        this.Billing = billing;
        this.LogKey = logKey;
    }

    /**
     * Reads the values back in the order writeToParcel writes them, starting with OrderCode and
     * ending with LogKey.
     */
    private PurchaseModel(Parcel in) {
        this.OrderCode = in.readString();
        this.ItemType = in.readString();
        this.PackageName = in.readString();
        this.Code = in.readString();
        this.Sku = in.readString();
        this.PurchaseTime = in.readLong();
        this.PurchaseState = in.readInt();
        this.Token = in.readString();
        this.Signature = in.readString();
        this.AutoRenewing = in.readInt() > 0;

        this.PlanType = in.readInt();
        this.PlanCode = in.readString();
        this.Billing = in.readInt();
        this.LogKey = in.readString();
    }

    /**
     * Leaves the strings null, the numbers 0 and AutoRenewing false.
     */
    public PurchaseModel() {}

    @Override
    public String toString() {
        // PurchaseState appears under the key "State", so a state of 1 shows as "State":"1".
        // PlanCode is emitted before PlanType, the reverse of the field order.
        return "{ \"OrderCode\":\"" + OrderCode + "\", \"ItemType\":\"" + ItemType + "\", \"PackageName\":\"" + PackageName + "\", \"Code\":\"" + Code + "\", \"Sku\":\"" + Sku + "\", \"PurchaseTime\":\"" + PurchaseTime + "\", \"State\":\"" + PurchaseState + "\", \"Token\":\"" + Token + "\", \"Signature\":\"" + Signature + "\", \"AutoRenewing\":\"" + AutoRenewing + "\", \"PlanCode\":\"" + PlanCode + "\", \"PlanType\":\"" + PlanType + "\", \"Billing\":\"" + Billing + "\", \"LogKey\":\"" + LogKey + "\"}";
    }
}
