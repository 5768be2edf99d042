/*
 * A plain bean of plan purchase details: each field has only a getter and a setter, with no other
 * logic. Unlike the other models it is not Parcelable, so it cannot go into an Intent or Bundle as
 * it is.
 */
package com.jaldalix.gpstracker.models;

public class Payload {
    private String Id;
    private int PlanType;
    private String PlanCode;
    private String Code;
    private int Billing;
    private String CurrencyCode;
    private String LocalPrice;
    private boolean Upgrade;
    private String CurrentPlan;

    /**
     * Leaves the strings null, the ints 0 and Upgrade false until the setters run.
     */
    public Payload() {}

    public String getId() {return Id;}
    public void setId(String id) {this.Id = id;}

    public int getPlanType() {return PlanType;}
    public void setPlanType(int planType) {this.PlanType = planType;}

    public String getPlanCode() {return PlanCode;}
    public void setPlanCode(String planCode) {this.PlanCode = planCode;}

    public String getCode() {return Code;}
    public void setCode(String code) {this.Code = code;}

    public int getBilling() {return Billing;}
    public void setBilling(int billing) {this.Billing = billing;}

    public String getCurrencyCode() {return CurrencyCode;}
    public void setCurrencyCode(String currencyCode) {this.CurrencyCode = currencyCode;}

    public String getLocalPrice() {return LocalPrice;}
    public void setLocalPrice(String localPrice) {this.LocalPrice = localPrice;}

    /**
     * The boolean getter uses the is prefix, unlike the get prefix used by PlanEntity's
     * getUpgrade.
     */
    public boolean isUpgrade() {return Upgrade;}
    public void setUpgrade(boolean upgrade) {this.Upgrade = upgrade;}

    public String getCurrentPlan() {return CurrentPlan;}
    public void setCurrentPlan(String currentPlan) {this.CurrentPlan = currentPlan;}
}
