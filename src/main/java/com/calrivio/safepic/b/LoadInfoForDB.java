/*
 * LitePal record for one queued upload or download, kept in the local database so its state
 * survives between runs. LoadType takes a LOADTYPE_ constant and Status takes a STATUS_ constant.
 * Size and CurrentSize hold the total and current amounts, while Progress is a separate int set by
 * callers. Video entries also carry a duration, a thumbnail key and a first-frame path.
 * setDuration is the only setter with a side effect: it also rewrites DurationStr.
 */
package com.calrivio.safepic.b;

import com.calrivio.safepic.util.AppUtil;

import org.litepal.crud.DataSupport;

/**
 * 待上传或下载文件(本地数据)
 */
public class LoadInfoForDB extends DataSupport {
    /**
     * Values meant for LoadType. The field is a plain int, so nothing here rejects other numbers.
     */
    public static final int LOADTYPE_UPLOAD = 1;            // 上传
    public static final int LOADTYPE_DOWN = 2;              // 下载

    /**
     * Values meant for Status, covering waiting, transferring, paused, failed and complete.
     * setStatus accepts any int, so callers must stick to these constants for comparisons against
     * them to work.
     */
    public static final int STATUS_WAITTING = 1;            // 等待
    public static final int STATUS_LOADING = 2;              // 传输中
    public static final int STATUS_PAUSE = 3;               // 暂停
    public static final int STATUS_FAILED = 4;              // 失败
    public static final int STATUS_COMPLETE = 6;            // 完成

    /**
     * Local primary key, according to the field's comment. FileID and FolderID below are separate
     * plain ints that this class does not link to it.
     */
    private int Id;                 // 本地主键ID
    public int getId() {
        return this.Id;
    }

    public void setId(int value) {
        Id = value;
    }

    private int PicType;
    public int getPicType() {
        return this.PicType;
    }

    public void setPicType(int value) {
        PicType = value;
    }

    private int LoadType;               // 上传或下载
    public int getLoadType() {
        return this.LoadType;
    }

    public void setLoadType(int value) {
        LoadType = value;
    }

    private boolean IsDelLocalPic;              // 是否删除本地数据
    public boolean isDelLocalPic() {
        return this.IsDelLocalPic;
    }

    public void setDelLocalPic(boolean value) {
        IsDelLocalPic = value;
    }

    private boolean IsMustDelLocalPath;         // 必须删除本地路径
    public boolean isMustDelLocalPath() {
        return this.IsMustDelLocalPath;
    }

    public void setIsMustDelLocalPath(boolean value) {
        IsMustDelLocalPath = value;
    }

    private long Size;              // 文件总大小
    public long getSize() {
        return this.Size;
    }

    public void setSize(long value) {
        Size = value;
    }

    /**
     * Nothing in this class bounds CurrentSize by Size.
     */
    private long CurrentSize;           // 当前大小
    public long getCurrentSize() {
        return this.CurrentSize;
    }

    public void setCurrentSize(long value) {
        CurrentSize = value;
    }

    private String FileName;            // 文件名称
    public String getFileName() {
        return this.FileName;
    }

    public void setFileName(String value) {
        FileName = value;
    }

    private int Status;             // 状态
    public int getStatus() {
        return this.Status;
    }

    public void setStatus(int value) {
        Status = value;
    }

    /**
     * Stored exactly as set. The class neither computes Progress from CurrentSize and Size nor
     * clamps its range.
     */
    private int Progress;           // 进度
    /**
     * 上传或下载进度
     */
    public int getProgress() {
        return this.Progress;
    }

    public void setProgress(int value) {
        Progress = value;
    }

    private int FolderID;           // 所属相册
    public int getFolderID() {
        return this.FolderID;
    }

    public void setFolderID(int value) {
        FolderID = value;
    }

    private int FileID;
    public int getFileID() {
        return this.FileID;
    }

    public void setFileID(int value) {
        FileID = value;
    }

    private String FilePath;        // 本地路径
    public String getFilePath() {
        return this.FilePath;
    }

    public void setFilePath(String value) {
        FilePath = value;
    }

    /**
     * Key of the file on the remote storage service, according to the field's comment.
     * VideoThumb_QiuNiuKey holds the matching key for a video's first frame.
     */
    private String QiuNiuKey;       // 文件在七牛服务器上的key
    public String getQiuNiuKey() {
        return this.QiuNiuKey;
    }

    public void setQiuNiuKey(String value) {
        QiuNiuKey = value;
    }

    private String UploadSpeed;     // 上传速度
    public String getUploadSpeed() {
        return this.UploadSpeed;
    }

    public void setUploadSpeed(String value) {
        UploadSpeed = value;
    }

    private int Duration;           // 时长(毫秒)
    public int getDuration() {
        return this.Duration;
    }

    public void setDuration(int value) {
        Duration = value;
        // Duration is in milliseconds and is integer-divided by 1000 before
        // AppUtil.formatDuration. For example, 61500 becomes 61 seconds, so any remainder under a
        // second is dropped from the string.
        DurationStr = AppUtil.formatDuration(value / 1000);
    }

    private String VideoThumb_QiuNiuKey;            // 视频首个画面七牛Key
    public String getVideoThumb_QiuNiuKey() {
        return this.VideoThumb_QiuNiuKey;
    }

    public void setVideoThumb_QiuNiuKey(String value) {
        VideoThumb_QiuNiuKey = value;
    }

    private String DurationStr;         // 时长字符串
    public String getDurationStr() {
        return this.DurationStr;
    }

    public void setDurationStr(String value) {
        // Replaces the text that setDuration derived without touching Duration. If called after
        // setDuration, the two fields can disagree.
        DurationStr = value;
    }

    private String VideoPicPath;        // 视频首张图地址
    public String getVideoPicPath() {
        return this.VideoPicPath;
    }

    public void setVideoPicPath(String value) {
        VideoPicPath = value;
    }

    private String FailedReason;         // 失败原因
    public String getFailedReason() {
        return this.FailedReason;
    }

    public void setFailedReason(String value) {
        FailedReason = value;
    }

    private long CreateTime;     // 创建时间
    public long getCreateTime() {
        return this.CreateTime;
    }

    public void setCreateTime(long value) {
        CreateTime = value;
    }

}
