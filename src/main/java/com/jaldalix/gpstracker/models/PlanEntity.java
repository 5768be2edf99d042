/*
 * Holds one plan offer: an id, a type and a billing value as ints, several code strings, a
 * currency code with a local price string, an amount as a long, an upgrade flag and the current
 * plan. writeToParcel and the private Parcel constructor share one sequence of reads and writes,
 * which is the parcel format. toString renders the fields as JSON-like text, with some keys that
 * differ from the field names.
 */
package com.jaldalix.gpstracker.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PlanEntity implements Parcelable {
    private int PlanId;
    private int PlanType;
    private int Billing;
    private String PlanCode;
    private String PremiumCode;
    private String CircleCode;
    private String CurrencyCode;
    private String LocalPrice;
    private long AmountMicro;
    private boolean Upgrade;
    private String CurrentPlan;

    public void setPlanId(int planId)
    {
        this.PlanId = planId;
    }

    public int getPlanId()
    {
        return this.PlanId;
    }

    public void setPlanType(int planType)
    {
        this.PlanType = planType;
    }

    public int getPlanType()
    {
        return this.PlanType;
    }

    public int getBilling() {return Billing;}

    public void setBilling(int billing) {this.Billing = billing;}

    public void setPlanCode(String planCode)
    {
        this.PlanCode = planCode;
    }

    public String getPlanCode()
    {
        return this.PlanCode;
    }

    public void setPremiumCode(String premiumCode)
    {
        this.PremiumCode = premiumCode;
    }

    public String getPremiumCode()
    {
        return this.PremiumCode;
    }

    public void setCircleCode(String circleCode)
    {
        this.CircleCode = circleCode;
    }

    public String getCircleCode()
    {
        return this.CircleCode;
    }

    public String getCurrencyCode(){return CurrencyCode;}

    public void setCurrencyCode(String currencyCode) {this.CurrencyCode = currencyCode;}

    public String getLocalPrice(){return LocalPrice;}

    public void setLocalPrice(String localPrice) {this.LocalPrice = localPrice;}

    /**
     * AmountMicro is a long and is parcelled with writeLong and readLong, so all 64 bits survive
     * the trip.
     */
    public long getAmountMicro(){return AmountMicro;}

    public void setAmountMicro(long amountMicro) {this.AmountMicro = amountMicro;}

    public void setUpgrade(boolean upgrade) { this.Upgrade = upgrade; }

    public boolean getUpgrade() {return this.Upgrade; }

    public String getCurrentPlan() {return CurrentPlan;}

    public void setCurrentPlan(String currentPlan) {this.CurrentPlan = currentPlan;}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The three ints lead, then strings, a long, a byte and a final string. The Parcel
        // constructor must read the same types in the same sequence.
        out.writeInt(PlanId);
        out.writeInt(PlanType);
        out.writeInt(Billing);
        out.writeString(PlanCode);
        out.writeString(CircleCode);
        out.writeString(CurrencyCode);
        out.writeString(LocalPrice);
        out.writeLong(AmountMicro);
        // Upgrade is written as a single byte: 1 for true, 0 for false.
        out.writeByte((byte) (Upgrade ? 1 : 0));
        out.writeString(CurrentPlan);
    }

    public static final Parcelable.Creator<PlanEntity> CREATOR = new Parcelable.Creator<PlanEntity>() {
        @Override
        public PlanEntity createFromParcel(Parcel in) {
            return new PlanEntity(in);
        }

        @Override
        public PlanEntity[] newArray(int size) {return new PlanEntity[size];}
    };

    private PlanEntity(Parcel in) {
        this.PlanId = in.readInt();
        this.PlanType = in.readInt();
        this.Billing = in.readInt();
        this.PlanCode = in.readString();
        this.CircleCode = in.readString();
        this.CurrencyCode = in.readString();
        this.LocalPrice = in.readString();
        this.AmountMicro = in.readLong();
        // Any nonzero byte reads back as true.
        this.Upgrade = in.readByte() != 0;
        this.CurrentPlan = in.readString();
    }

    /**
     * Leaves the ints and AmountMicro 0, Upgrade false and the strings null.
     */
    public PlanEntity() {}

    @Override
    public String toString() {
        // PlanId appears under the key "Id" and CircleCode under "Code", the same names Payload
        // uses for its fields. A PlanId of 3 therefore shows as "Id":"3".
        return "{ \"Id\":\"" + PlanId + "\", \"PlanType\":\"" + PlanType + "\", \"Billing\":\"" + Billing + "\", \"PlanCode\":\"" + PlanCode + "\", \"PremiumCode\":\"" + PremiumCode + "\", \"Code\":\"" + CircleCode + "\", \"CurrencyCode\":\"" + CurrencyCode + "\", \"LocalPrice\":\"" + LocalPrice + "\", \"AmountMicro\":\"" + AmountMicro + "\", \"Upgrade\":\"" + Upgrade + "\", \"CurrentPlan\":\"" + CurrentPlan + "\"}";
    }
}
