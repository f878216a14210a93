/*
 * Plain holder of three description strings, a DefaultID and a WXPay int that, according to its
 * field comment, tells whether that payment method is supported. All setters store values
 * unchanged, so WXPay is not limited to 0 or 1 here.
 */
package com.calrivio.safepic.b;

public class VipBuyExtInfo {
    private String Des1;
    private String Des2;
    private String Des3;
    private int DefaultID;
    private int WXPay;          // 是否支持微信支付

    public String getDes1() {
        return Des1;
    }

    public void setDes1(String value) {
        Des1 = value;
    }

    public String getDes2() {
        return Des2;
    }

    public void setDes2(String value) {
        Des2 = value;
    }

    public int getDefaultID() {
        return DefaultID;
    }

    public void setDefaultID(int value) {
        DefaultID = value;
    }

    public String getDes3() {
        return Des3;
    }

    public void setDes3(String value) {
        Des3 = value;
    }

    public int getWXPay() {
        return WXPay;
    }

    public void setWXPay(int value) {
        WXPay = value;
    }
}
