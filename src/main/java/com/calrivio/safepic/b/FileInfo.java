/*
 * LitePal record for one stored file, tied to a folder through FolderID and carrying a FileID, a
 * display name, a picture address, a size, two local names and a Type. Two setters, setFileNameNew
 * and setPicNew, do not store their argument as given: they pass it through CipherUtil.convert and
 * then AppUtil.format, so the getters return the transformed text. The selection flag is left out
 * of the table and lives only on the in-memory object.
 */
package com.calrivio.safepic.b;

import com.calrivio.safepic.util.CipherUtil;
import com.calrivio.safepic.util.AppUtil;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * 文件
 */
public class FileInfo extends DataSupport {

    private int ID;
    public int getID() {
        return this.ID;
    }

    public void setID(int value) {
        ID = value;
    }

    private int FileID;
    public int getFileID() {
        return this.FileID;
    }

    public void setFileID(int value) {
        FileID = value;
    }

    private String FileNameNew;                 // 显示名称
    public String getFileNameNew() {
        return this.FileNameNew;
    }

    public void setFileNameNew(String value) {
        // The field holds AppUtil.format(CipherUtil.convert(value)), not value itself. Passing
        // getFileNameNew() back into this setter therefore runs the transform a second time.
        FileNameNew = AppUtil.format(CipherUtil.convert(value));
    }

    /**
     * ignore=true keeps LitePal from mapping this flag to a column. It is lost on save and reload,
     * and it starts false on each newly created object.
     */
    @Column(ignore=true)
    private boolean isSelect;                   // 是否选中
    public boolean isSelect() {
        return this.isSelect;
    }

    public void setSelect(boolean select) {
        this.isSelect = select;
    }

    private String FileSec;
    public String getFileSec() {
        return this.FileSec;
    }

    public void setFileSec(String value) {
        FileSec = value;
    }

    private String PicNew;                      // 图片显示地址
    public String getPicNew() {
        return this.PicNew;
    }

    public void setPicNew(String value) {
        // Uses the same convert-then-format path as setFileNameNew, so getPicNew returns the
        // transformed value rather than the argument.
        PicNew = AppUtil.format(CipherUtil.convert(value));
    }

    private long FileSize;                              // 文件大小
    public long getFileSize() {
        return this.FileSize;
    }

    public void setFileSize(long value) {
        FileSize = value;
    }

    private String LocalName;                   // 本地路径
    public String getLocalName() {
        return this.LocalName;
    }

    public void setLocalName(String value) {
        LocalName = value;
    }

    private String SaveLocalName;                   // 保存本地名称
    public String getSaveLocalName() {
        return this.SaveLocalName;
    }

    public void setSaveLocalName(String value) {
        SaveLocalName = value;
    }

    private int FolderID;                       // 所属目录
    public int getFolderID() {
        return this.FolderID;
    }

    public void setFolderID(int value) {
        FolderID = value;
    }

    private int Type;
    public int getType() {
        return this.Type;
    }

    public void setType(int value) {
        Type = value;
    }
}
