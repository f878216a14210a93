/*
 * Calculation history entry that is either a remark or a computed line, marked by IsRemark. Each
 * argument-taking constructor fills one kind and sets the other kind's strings to empty text
 * rather than null. The no-argument constructor leaves the strings null and IsRemark at 0.
 */
package com.calrivio.safepic.b;

import android.content.Context;

import com.calrivio.safepic.util.AppUtil;

/**
 * 计算记录信息实体类
 */
public class RecordInfo {
    public RecordInfo() {

    }

    /**
     * Remark entry: IsRemark is set to 1, and the three calculation strings are set to "" so
     * readers get empty text instead of null.
     */
    public RecordInfo(String remark) {
        IsRemark = 1;
        Remark = remark;

        CalcResult = "";
        CalcProcess = "";
        CalcResultSuffix = "";
    }

    /**
     * Calculation entry: IsRemark is 0 and Remark is empty. The result and its suffix both come
     * from AppUtil using the same context and listStr, while process is stored as given.
     */
    public RecordInfo(Context context, String process, String listStr) {
        IsRemark = 0;
        Remark = "";
        CalcProcess = process;
        CalcResult = AppUtil.calcResult(context, listStr);
        CalcResultSuffix = AppUtil.calcResultSuffix(context, listStr);
    }

    /**
     * 是否为该条为备注
     */
    private int IsRemark;
    public int getIsRemark() {
        return IsRemark;
    }

    public void setIsRemark(int value) {
        IsRemark = value;
    }

    /**
     * 备注，如果有该值，那么cal相关数据无
     */
    private String Remark;
    public String getRemark() {
        return Remark;
    }

    public void setRemark(String value) {
        Remark = value;
    }

    // 计算过程
    private String CalcProcess;

    public String getCalcProcess() {
        return CalcProcess;
    }

    public void setCalcProcess(String calcProcess) {
        this.CalcProcess = calcProcess;
    }

    // 计算结果
    private String CalcResult;

    public String getCalcResult() {
        return CalcResult;
    }

    public void setCalcResult(String calcResult) {
        this.CalcResult = calcResult;
    }

    // 计算后缀
    private String CalcResultSuffix;

    public String getCalcResultSuffix() {
        return CalcResultSuffix;
    }

    public void setCalcResultSuffix(String calcResultSuffix) {
        this.CalcResultSuffix = calcResultSuffix;
    }

}
