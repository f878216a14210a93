/*
 * LitePal record for user data: a row ID, a UserID string, two Word strings, an Available amount,
 * and int flags for expiry, verification and VIP. Three token fields are marked ignore, so LitePal
 * stores none of them and they exist only on the in-memory object after being set. The two
 * upload-token setters decode their input through TokenUtil.decode before storing it, while
 * setAvailableToken keeps its argument as given.
 */
package com.calrivio.safepic.b;

import com.calrivio.safepic.util.TokenUtil;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class UserInfo extends DataSupport {
    private int ID;                         // ID
    public int getID() {
        return this.ID;
    }

    public void setID(int value) {
        ID = value;
    }

    private String UserID;
    public String getUserID() {
        return this.UserID;
    }

    public void setUserID(String value) {
        UserID = value;
    }

    /**
     * ignore=true keeps this field out of the table, so on an object LitePal loads it stays null
     * until set again.
     */
    @Column(ignore = true)
    private String UpTokenVideo;
    public String getUpTokenVideo() {
        return this.UpTokenVideo;
    }

    public void setUpTokenVideo(String value) {
        // Stores TokenUtil.decode(value), so getUpTokenVideo returns the decoded form. Passing the
        // getter's result back in would decode it a second time.
        UpTokenVideo = TokenUtil.decode(value);
    }

    @Column(ignore = true)
    private String UpTokenPic;
    public String getUpTokenPic() {
        return this.UpTokenPic;
    }

    public void setUpTokenPic(String value) {
        // Uses the same decode step as setUpTokenVideo.
        UpTokenPic = TokenUtil.decode(value);
    }

    /**
     * Also left out of the LitePal table. Unlike the two upload tokens, it is stored undecoded.
     */
    @Column(ignore = true)
    private String AvailableToken;
    public String getAvailableToken() {
        return this.AvailableToken;
    }

    public void setAvailableToken(String value) {
        AvailableToken = value;
    }

    private String Word1;
    public String getWord1() {
        return this.Word1;
    }

    public void setWord1(String value) {
        Word1 = value;
    }

    private String Word2;
    public String getWord2() {
        return this.Word2;
    }

    public void setWord2(String value) {
        Word2 = value;
    }

    private long Available;
    public long getAvailable() {
        return this.Available;
    }

    public void setAvailable(long value) {
        Available = value;
    }

    private int IsExpired;
    public int getIsExpired() {
        return this.IsExpired;
    }

    public void setIsExpired(int value) {
        IsExpired = value;
    }

    private int IsReal;
    public int getIsReal() {
        return this.IsReal;
    }

    public void setIsReal(int value) {
        IsReal = value;
    }

    private int UserVip;
    public int getUserVip() {
        return this.UserVip;
    }

    public void setUserVip(int value) {
        UserVip = value;
    }
}
