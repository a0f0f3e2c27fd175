/*
 * Maps one row of the xUtils table Work, a document record, to a plain object. It holds paths to
 * the source image or images, the canvas thumbnail, the black-and-white image and the mask, plus
 * an MD5 string, an upload flag, date strings and a tid. xUtils stores and loads the public fields
 * through their @Column names, and the accessors read and write those fields directly with no
 * checks.
 */
package com.wellatro.huasheng.db.olddb;

import com.wellatro.huasheng.db.EntityBase;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * xUtils 数据库实体类 (文档表)
 */
@Table(name = "Work")
public class WorkTable extends EntityBase {

    /**
     * 文件原图路径
     */
    @Column(name = "row_path")
    public String rowPath;

    /**
     * 文件原图多张路径字段
     */
    @Column(name = "all_path")
    public String allPath;

    /**
     * 画布缩略图
     */
    @Column(name = "thumb_path")
    public String thumbStr;

    /**
     * 黑白图路径
     */
    @Column(name = "white_str")
    public String whiteStr;

    /**
     * Kept as a plain string; nothing in this class computes or checks it.
     */
    @Column(name = "md5")
    public String md5;

    /*
     * 是否上传
     */
    @Column(name = "is_upload")
    public boolean isUpload;

    /**
     * Both ddate and time are strings, and no format is enforced here.
     */
    @Column(name = "ddate")
    public String ddate;

    /**
     * 打开的时间戳
     */
    @Column(name = "time")
    public String time;

    @Column(name = "tid")
    public String tid;

    /**
     * 蒙板
     */
    @Column(name = "bg_str")
    public String haveBgStr;

    /**
     * The boolean accessors follow the isX/setX pattern, so the getter is isUpload and the setter
     * is setUpload, while the column stays is_upload.
     */
    public boolean isUpload() {
        return isUpload;
    }

    public String getDdate() {
        return ddate;
    }

    public String getAllPath() {
        return allPath;
    }

    public String getRowPath() {
        return rowPath;
    }

    public String getTime() {
        return time;
    }

    public String getTid() {
        return tid;
    }

    public String getMd5() {
        return md5;
    }

    public String getThumbStr() {
        return thumbStr;
    }

    public String getWhiteStr() {
        return whiteStr;
    }

    public void setWhiteStr(String whiteStr) {
        this.whiteStr = whiteStr;
    }

    public void setThumbStr(String thumbStr) {
        this.thumbStr = thumbStr;
    }

    public void setUpload(boolean upload) {
        isUpload = upload;
    }

    public void setDdate(String ddate) {
        this.ddate = ddate;
    }

    public void setAllPath(String allPath) {
        this.allPath = allPath;
    }

    public void setRowPath(String rowPath) {
        this.rowPath = rowPath;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getHaveBgStr() {
        return haveBgStr;
    }

    public void setHaveBgStr(String haveBgStr) {
        this.haveBgStr = haveBgStr;
    }

    @Override
    public String toString() {
        // ddate, rowPath, thumbStr, whiteStr and time are dereferenced, so they must be set before
        // calling; the other fields print as null when unset.
        return "Work{" +
                "id=" + getId() +
                ", isUpload='" + isUpload + '\'' +
                ", ddate='" + ddate.toString() + '\'' +
                ", rowPath=" + rowPath.toString() +
                ",thumbPath=" + thumbStr.toString() +
                ",whitePath=" + whiteStr.toString() +
                ", time=" + time.toString() +
                ", tid=" + tid +
                ", md5=" + md5 +
                ", bgStr=" + haveBgStr +
                '}';
    }
}
