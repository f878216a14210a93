/*
 * LitePal record for a folder: its FolderID, name, file Count, cover picture, IsDefault flag, a
 * Used value, a row ID and a PicType. FileInfo carries the same FolderID field to name the folder
 * it belongs to. Only setPicNew alters its input; every other setter stores its argument
 * unchanged, so this class does nothing to keep Count in step with any file rows.
 */
package com.calrivio.safepic.b;

import com.calrivio.safepic.util.CipherUtil;
import com.calrivio.safepic.util.AppUtil;

import org.litepal.crud.DataSupport;

/**
 * 文件夹
 */
public class FolderInfo extends DataSupport {

    private int FolderID;                       // 文件夹ID
    public int getFolderID() {
        return this.FolderID;
    }

    public void setFolderID(int value) {
        FolderID = value;
    }

    private String FolderName;              // 文件夹名称
    public String getFolderName() {
        return this.FolderName;
    }

    public void setFolderName(String value) {
        FolderName = value;
    }

    private int Count;                             // 该文件夹下文件个数
    public int getCount() {
        return this.Count;
    }

    public void setCount(int value) {
        Count = value;
    }

    private String PicNew;                     // 文件夹图片封面
    public String getPicNew() {
        return this.PicNew;
    }

    public void setPicNew(String value) {
        // Stores AppUtil.format(CipherUtil.convert(value)), matching FileInfo.setPicNew, so
        // getPicNew returns the transformed text rather than the argument.
        PicNew = AppUtil.format(CipherUtil.convert(value));
    }

    private int IsDefault;                  // 是否是默认文件夹
    public int getIsDefault() {
        return this.IsDefault;
    }

    public void setIsDefault(int value) {
        IsDefault = value;
    }

    private int Used;
    public int getUsed() {
        return this.Used;
    }

    public void setUsed(int value) {
        Used = value;
    }

    private int ID;
    public int getID() {
        return this.ID;
    }

    public void setID(int value) {
        ID = value;
    }

    private int PicType;
    public int getPicType() {
        return this.PicType;
    }

    public void setPicType(int value) {
        PicType = value;
    }


}
