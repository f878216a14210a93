/*
 * Note entry whose title and content pass through CipherUtil.convert when read. IsEncrypt starts
 * true, so both getters return converted text until setEncrypt(false) is called. After that they
 * return the stored strings directly. Setters always store their input unchanged.
 */
package com.calrivio.safepic.b;

import com.calrivio.safepic.util.CipherUtil;

public class NoteInfo {

    // 记录ID
    private int RecID;

    public int getRecID() {
        return RecID;
    }

    public void setRecID(int value) {
        this.RecID = value;
    }

    // 记录内容
    private String Content;

    public String getContent() {
        // Conversion runs on every read and the stored field is never changed. Toggling setEncrypt
        // therefore switches what later reads return.
        return IsEncrypt ? CipherUtil.convert(Content) : Content;
    }

    public void setContent(String value) {
        this.Content = value;
    }

    // 记录标题
    private String Title;

    public String getTitle() {
        return IsEncrypt ? CipherUtil.convert(Title) : Title;
    }

    public void setTitle(String value) {
        this.Title = value;
    }

    // 记录添加时间
    private String PostTime;

    public String getPostTime() {
        return PostTime;
    }

    public void setPostTime(String value) {
        this.PostTime = value;
    }

    private boolean IsEncrypt = true;

    public void setEncrypt(boolean isEncrypt) {
        IsEncrypt = isEncrypt;
    }
}
