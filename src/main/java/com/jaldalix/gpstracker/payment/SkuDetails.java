/*
 * Holds one store product's details and can cross process boundaries as a Parcelable. Details come
 * either from a JSON string or from explicit field values. The JSON text is kept only in the first
 * case, and toString prints it. Only the SKU, type, price, micros amount and currency code travel
 * through a parcel, so the other fields are null after unparceling.
 */
package com.jaldalix.gpstracker.payment;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails implements Parcelable{
    private String mItemType;
    private String mSku;
    private String mType;
    private String mPrice;
    private long mPriceAmountMicros;
    private String mPriceCurrencyCode;
    private String mTitle;
    private String mDescription;
    private String mJson;

    /**
     * Leaves every field null or zero; the type argument is not stored.
     */
    public SkuDetails(String type) {

    }

    public SkuDetails(String itemType, String jsonSkuDetails)
            throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        // optString and optLong give an empty string or 0 for absent keys, so only malformed JSON
        // throws.
        JSONObject o = new JSONObject(mJson);
        mSku =  o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public SkuDetails(String itemType, String sku, String type, String price,
                      long mPriceAmountMicros, String priceCurrencyCode,
                      String title, String description) {
        this.mItemType = itemType;
        this.mSku = sku;
        this.mType = type;
        this.mPrice = price;
        this.mPriceAmountMicros = mPriceAmountMicros;
        this.mPriceCurrencyCode = priceCurrencyCode;
        this.mTitle = title;
        this.mDescription = description;
    }

    public String getSku() { return mSku; }
    public String getType() { return mType; }
    public String getPrice() { return mPrice; }
    public long getPriceAmountMicros() { return mPriceAmountMicros; }
    public String getPriceCurrencyCode() { return mPriceCurrencyCode; }
    public String getTitle() { return mTitle; }
    public String getDescription() { return mDescription; }

    /**
     * Prints null after the prefix when the object came from any constructor other than the JSON
     * one.
     */
    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }

    // For parcelable
    public static final Creator<SkuDetails> CREATOR =
            new Creator<SkuDetails>() {
                public SkuDetails createFromParcel(Parcel in) {
                    return new SkuDetails(in);
                }
                public SkuDetails[] newArray(int size) {
                    return new SkuDetails[size];
                }
            };

    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the private Parcel constructor exactly, because values are
     * read back by position.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mSku);
        out.writeString(mType);
        out.writeString(mPrice);
        out.writeLong(mPriceAmountMicros);
        out.writeString(mPriceCurrencyCode);
    }

    private SkuDetails(Parcel in) {
        mSku = in.readString();
        mType = in.readString();
        mPrice = in.readString();
        mPriceAmountMicros = in.readLong();
        mPriceCurrencyCode = in.readString();
    }

    public SkuDetails() {

    }
}
