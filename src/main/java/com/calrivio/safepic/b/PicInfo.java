/*
 * Plain holder for one local media item: a path, a file name taken from that path, an id, a size,
 * a duration and a selection flag. The four-argument constructor derives FileName from the path;
 * the no-argument constructor leaves every field at its default.
 */
package com.calrivio.safepic.b;

public class PicInfo {

    private String LocalPath;           // 本地地址（原始资源）
    public String getLocalPath() {
        return this.LocalPath;
    }

    public void setLocalPath(String value) {
        LocalPath = value;
    }

    private String FileName;           // 文件名称
    public String getFileName() {
        return this.FileName;
    }

    public void setFileName(String value) {
        FileName = value;
    }

    private int ID;                 // ID
    public int getID() {
        return this.ID;
    }

    public void setID(int value) {
        ID = value;
    }

    private long Size;          // 大小
    public long getSize() {
        return this.Size;
    }

    public void setSize(long value) {
        Size = value;
    }

    private int Duration;       // 时长
    public int getDuration() {
        return this.Duration;
    }

    public void setDuration(int value) {
        Duration = value;
    }

    private boolean isSelect;
    public boolean isSelect() {
        return this.isSelect;
    }

    public void setSelect(boolean select) {
        this.isSelect = select;
    }

    public PicInfo() {

    }

    public PicInfo(int id , String localPath, long size, int duration) {
        LocalPath = localPath;
        // FileName is the text after the last '/': "/x/y/a.jpg" gives "a.jpg". A path with no '/'
        // makes lastIndexOf return -1, so adding 1 keeps the whole string. A null path throws
        // NullPointerException here.
        FileName = localPath.substring(localPath.lastIndexOf("/") + 1);
        ID = id;
        Size = size;
        Duration = duration;
    }
}
