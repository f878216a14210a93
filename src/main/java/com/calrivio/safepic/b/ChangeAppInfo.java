/*
 * Plain holder pairing an activity class name with a display name and a PicResId int. The
 * constructor sets all three, and the setters can later replace each one without checks. It does
 * not extend DataSupport, so unlike the record classes beside it, it is not a LitePal record.
 */
package com.calrivio.safepic.b;

public class ChangeAppInfo {
    private String ActivityClassName;
    private String name;
    private int PicResId;

    public ChangeAppInfo(String activityClassName,String name,int picResId){
        ActivityClassName = activityClassName;
        this.name = name;
        PicResId = picResId;
    }


    public void setActivityClassName(String value) {
        ActivityClassName = value;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setPicResId(int value) {
        PicResId = value;
    }

    public String getActivityClassName() {
        return this.ActivityClassName;
    }
    public String getName() {
        return this.name;
    }
    public int getPicResId() {
        return this.PicResId;
    }
}
