/*
 * Maps one row of the xUtils table Audio to a plain object holding a recording's file path, timing
 * strings, icon position and the page it belongs to. xUtils reads and writes the public fields
 * through their @Column names, and the setters and getters only expose those same fields.
 */
package com.wellatro.huasheng.db.olddb;

import com.wellatro.huasheng.db.EntityBase;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * xUtils 音频数据库实体类
 */
@Table(name = "Audio")
public class AudioTable extends EntityBase {

    /**
     * The column names come from the annotations, so renaming a Java field does not change the
     * stored column.
     */
    @Column(name = "duration")
    public String duration;
    @Column(name = "begin_time")
    public String beginTime;
    @Column(name = "path")
    public String path;

    /**
     * 音频图标的x坐标
     */
    @Column(name = "x")
    public String x;

    /**
     * 音频图标的y坐标
     */
    @Column(name = "y")
    public String y;

    /**
     * 音频的ID，对应文档中的分页ID
     */
    @Column(name = "wid")
    public int wid;

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setX(String x) {
        this.x = x;
    }

    public void setY(String y) {
        this.y = y;
    }

    public void setWid(int wid) {
        this.wid = wid;
    }

    public AudioTable() {
    }

    public String getPath() {
        return path;
    }

    public String getX() {
        return x;
    }

    public String getY() {
        return y;
    }

    public int getWid() {
        return wid;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        // path, x and y are dereferenced with toString, so they must be set before this is called;
        // beginTime and duration are concatenated directly and print as null when unset.
        return "Audio{" +
                "id=" + getId() +
                ", path='" + path.toString() + '\'' +
                ", x='" + x.toString() + '\'' +
                ", y=" + y.toString() +
                ", wid=" + wid +
                ", begin_time=" + beginTime +
                ", duration=" + duration +
                '}';
    }
}
