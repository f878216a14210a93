/*
 * Plain holder for version data: an int version number, a phone type, a download url string, a
 * version name and an array of expression strings. Each field is assigned and returned without
 * checks or conversion.
 */
package com.calrivio.safepic.b;

public class VersionInfo {

    private int VersionNum;
    public int getVersionNum() {
        return this.VersionNum;
    }
    public void setVersionNum(int value) {
        this.VersionNum = value;
    }

    private int PhoneType;
    public int getPhoneType() {
        return this.PhoneType;
    }
    public void setPhoneType(int value) {
        this.PhoneType = value;
    }

    private String DownUrl;
    public String getDownUrl() {
        return this.DownUrl;
    }
    public void setDownUrl(String value) {
        this.DownUrl = value;
    }

    /**
     * The getter returns this same array and the setter keeps the caller's array, so changes made
     * through either reference show up on both sides.
     */
    private String[] Expression;
    public String[] getExpression() {
        return this.Expression;
    }
    public void setExpression(String[] value) {
        this.Expression = value;
    }

    private String VersionName;
    public String getVersionName() {
        return this.VersionName;
    }
    public void setVersionName(String value) {
        this.VersionName = value;
    }
}
