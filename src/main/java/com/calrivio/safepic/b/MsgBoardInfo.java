/*
 * Plain holder for one message-board entry: a ClientID and name, message content, post time, a
 * RecID, reply content and a reply color. All fields are Strings except the two int ids. It does
 * not extend DataSupport, so it is not a LitePal record. Each setter stores its argument unchanged
 * with no null or format checks, so PostTime and ReplyColor stay as whatever text the caller
 * supplied.
 */
package com.calrivio.safepic.b;

public class MsgBoardInfo {

    private int ClientID;
    public int getClientID() {
        return this.ClientID;
    }
    public void setClientID(int value) {
        this.ClientID = value;
    }

    private String ClientName;
    public String getClientName() {
        return this.ClientName;
    }
    public void setClientName(String value) {
        this.ClientName = value;
    }

    private String Content;
    public String getContent() {
        return this.Content;
    }
    public void setContent(String value) {
        this.Content = value;
    }

    private String PostTime;
    public String getPostTime() {
        return this.PostTime;
    }
    public void setPostTime(String value) {
        this.PostTime = value;
    }

    private int RecID;
    public int getRecID() {
        return this.RecID;
    }
    public void setRecID(int value) {
        this.RecID = value;
    }

    private String ReplyContent;
    public String getReplyContent() {
        return this.ReplyContent;
    }
    public void setReplyContent(String value) {
        this.ReplyContent = value;
    }

    private String ReplyColor;
    public String getReplyColor() {
        return this.ReplyColor;
    }
    public void setReplyColor(String value) {
        this.ReplyColor = value;
    }
}
