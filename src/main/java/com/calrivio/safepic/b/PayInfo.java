/*
 * Plain holder for payment data: an order id, a money token, a price, and several WX, partner,
 * seller and key strings. Every field is a String with a plain getter and setter, so no value is
 * checked, parsed or transformed here. It does not extend DataSupport, so it is not a LitePal
 * record.
 */
package com.calrivio.safepic.b;

public class PayInfo {
    private String OrderID;

    private String MoneyToken;
    private String WXID;
    private String WXPartner;
    private String WXKey;
    private String PrivateKey;
    private String Partner;
    private String Seller;
    /**
     * Price stays a String. Any arithmetic on it needs a parse by the caller, and that parse fails
     * on empty or non-numeric text.
     */
    private String Price;

    public String getOrderID() {
        return OrderID;
    }
    public void setOrderID(String value) {
        OrderID = value;
    }

    public String getWXPartner() {
        return WXPartner;
    }
    public void setWXPartner(String value) {
        WXPartner = value;
    }

    public String getWXKey() {
        return WXKey;
    }
    public void setWXKey(String value) {
        WXKey = value;
    }



    public String getPrivateKey() {
        return PrivateKey;
    }
    public void setPrivateKey(String value) {
        PrivateKey = value;
    }

    public String getPartner() {
        return Partner;
    }
    public void setPartner(String value) {
        Partner = value;
    }

    public String getSeller() {
        return Seller;
    }
    public void setSeller(String value) {
        Seller = value;
    }

    public String getPrice() {
        return Price;
    }
    public void setPrice(String value) {
        Price = value;
    }

    public String getMoneyToken() {
        return MoneyToken;
    }
    public void setMoneyToken(String value) {
        MoneyToken = value;
    }

    public String getWXID() {
        return WXID;
    }
    public void setWXID(String value) {
        WXID = value;
    }

}
