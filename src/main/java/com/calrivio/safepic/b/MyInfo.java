/*
 * Plain holder for the user's account summary: storage totals and usage, VIP level, state and end
 * text, verification and renew or expand flags, description, url and share texts, and an Available
 * value with its token. It does not extend DataSupport, so unlike UserInfo it is not a LitePal
 * record. Every setter assigns its argument without checks or conversion, and fields keep their
 * declared types: the storage figures are int, Available is long and Percent is double, so callers
 * convert between them.
 */
package com.calrivio.safepic.b;

/**
 * 用户基本信息
 */
public class MyInfo {

    /**
     * TotalStorage and Used are ints while Available below is a long. Nothing in this class
     * relates the three or keeps Used at or below TotalStorage.
     */
    private int TotalStorage;                       // 用户总储存空间
    public int getTotalStorage() { return this.TotalStorage; }
    public void setTotalStorage(int value) { this.TotalStorage = value; }

    private int Used;                               // 当前使用
    public int getUsed() { return this.Used; }
    public void setUsed(int value) { this.Used = value; }

    private String PhoneNumber;
    public String getPhoneNumber() { return this.PhoneNumber; }
    public void setPhoneNumber(String value) { this.PhoneNumber = value; }

    private String UserVipDes;                     // 用户VIP描述
    public String getUserVipDes() { return this.UserVipDes; }
    public void setUserVipDes(String value) { this.UserVipDes = value; }

    /**
     * The VIP end time is held as a String and never parsed here, so its format is whatever the
     * caller supplied.
     */
    private String UserVipEnd;                      // 用户VIP到期时间
    public String getUserVipEnd() { return this.UserVipEnd; }
    public void setUserVipEnd(String value) { this.UserVipEnd = value; }

    private int UserVip;                            // 用户VIP
    public int getUserVip() { return this.UserVip; }
    public void setUserVip(int value) { this.UserVip = value; }

    private int UserID2;                            // 用户ID
    public int getUserID2() { return this.UserID2; }
    public void setUserID2(int value) { this.UserID2 = value; }

    /**
     * IsReal, IsVip, IsRenew and IsExpand are int flags, not booleans. The class gives no meaning
     * to particular numbers and accepts any int.
     */
    private int IsReal;                             // 实名认证状态
    public int getIsReal() { return this.IsReal; }
    public void setIsReal(int value) { this.IsReal = value; }

    private int IsVip;                              // 是否开通了VIP
    public int getIsVip() { return this.IsVip; }
    public void setIsVip(int value) { this.IsVip = value; }

    private int IsRenew;                            // 是否可以续费
    public int getIsRenew() { return this.IsRenew; }
    public void setIsRenew(int value) { this.IsRenew = value; }

    private int IsExpand;                           // 是否可以扩容
    public int getIsExpand() { return this.IsExpand; }
    public void setIsExpand(int value) { this.IsExpand = value; }

    private String Des1;
    public String getDes1() { return this.Des1; }
    public void setDes1(String value) { this.Des1 = value; }

    private String Des2;
    public String getDes2() { return this.Des2; }
    public void setDes2(String value) { this.Des2 = value; }

    private long Available;
    public long getAvailable() { return this.Available; }
    public void setAvailable(long value) { this.Available = value; }

    /**
     * UserInfo has a field of the same name that is excluded from its LitePal table; in this class
     * it is an ordinary field.
     */
    private String AvailableToken;
    public String getAvailableToken() { return this.AvailableToken; }
    public void setAvailableToken(String value) { this.AvailableToken = value; }

    /**
     * Stored as given, not computed from Used and TotalStorage; any caller that needs the ratio
     * must derive it itself.
     */
    private double Percent;                  // 百分比
    public double getPercent() {
        return this.Percent;
    }

    public void setPercent(double value) {
        Percent = value;
    }

    private String Url1;
    public String getUrl1() {
        return this.Url1;
    }

    public void setUrl1(String value) {
        Url1 = value;
    }

    private String Url2;
    public String getUrl2() {
        return this.Url2;
    }

    public void setUrl2(String value) {
        Url2 = value;
    }

    private String ShareTitle;                  // 分享标题
    public String getShareTitle() {
        return this.ShareTitle;
    }

    public void setShareTitle(String value) {
        ShareTitle = value;
    }

    private String ShareUrl;                    // 分享链接
    public String getShareUrl() {
        return this.ShareUrl;
    }

    public void setShareUrl(String value) {
        ShareUrl = value;
    }

    private String ExpiredDes;                  // 过期描述
    public String getExpiredDes() {
        return this.ExpiredDes;
    }

    public void setExpiredDes(String value) {
        ExpiredDes = value;
    }

    private String BuyDes;                  // 购买描述
    public String getBuyDes() {
        return this.BuyDes;
    }

    public void setBuyDes(String value) {
        BuyDes = value;
    }
}
