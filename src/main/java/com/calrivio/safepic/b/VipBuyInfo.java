/*
 * Plain holder for one VIP purchase option: id, title, summary, VipVision text, price and sale
 * text, current and bought storage, days, storage, an end time and an amount. Every field is a
 * String, including number-like ones such as VipPrice, Days and Amount. Every setter stores its
 * argument unchanged, with no parsing or validation. It does not extend DataSupport, so it is not
 * a LitePal record.
 */
package com.calrivio.safepic.b;

public class VipBuyInfo {

    private String VipID;
    public String getVipID() {
        return this.VipID;
    }

    public void setVipID(String value) {
        VipID = value;
    }

    private String VipTitle;
    public String getVipTitle() {
        return this.VipTitle;
    }

    public void setVipTitle(String value) {
        VipTitle = value;
    }

    private String VipSummary;
    public String getVipSummary() {
        return this.VipSummary;
    }

    public void setVipSummary(String value) {
        VipSummary = value;
    }

    private String VipVision;
    public String getVipVision() {
        return this.VipVision;
    }

    public void setVipVision(String value) {
        VipVision = value;
    }

    /**
     * Price and sale stay as text. A caller that compares or adds them must parse them first, and
     * that parse fails on empty or non-numeric strings.
     */
    private String VipPrice;
    public String getVipPrice() {
        return this.VipPrice;
    }

    public void setVipPrice(String value) {
        VipPrice = value;
    }

    private String VipSale;
    public String getVipSale() {
        return this.VipSale;
    }

    public void setVipSale(String value) {
        VipSale = value;
    }

    /**
     * NowStorage, BuyStorage and Storage are independent strings; the class derives none of them
     * from the others.
     */
    private String NowStorage;
    public String getNowStorage() {
        return this.NowStorage;
    }

    public void setNowStorage(String value) {
        NowStorage = value;
    }

    private String BuyStorage;
    public String getBuyStorage() {
        return this.BuyStorage;
    }

    public void setBuyStorage(String value) {
        BuyStorage = value;
    }

    /**
     * Days is a String, so any text is accepted here as is.
     */
    private String Days;
    public String getDays() {
        return this.Days;
    }

    public void setDays(String value) {
        Days = value;
    }

    private String Storage;
    public String getStorage() {
        return this.Storage;
    }

    public void setStorage(String value) {
        Storage = value;
    }

    private String UserVipEnd;
    public String getUserVipEnd() {
        return this.UserVipEnd;
    }

    public void setUserVipEnd(String value) {
        UserVipEnd = value;
    }

    private String Amount;
    public String getAmount() {
        return this.Amount;
    }

    public void setAmount(String value) {
        Amount = value;
    }
}
