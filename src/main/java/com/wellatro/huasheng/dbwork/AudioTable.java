/*
 * Maps one audio recording to the Audio table through xUtils annotations: the file path, start
 * coordinates, id of the owning work, start time and duration. Its public fields also have plain
 * getters and setters.
 */
package com.wellatro.huasheng.dbwork;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * path录音保存的路径，x录音开始的坐标，y录音开始的坐标
 *
 */
@Table(name = "Audio")
public class AudioTable extends EntityBase {
    /**
     * Where the recording's file is saved.
     */
    @Column(column = "path")
    public String path;
    /**
     * Start coordinates are kept as text, not numbers.
     */
    @Column(column = "x")
    public String x;
    @Column(column = "y")
    public String y;
    /**
     * 该录音所属作品的Id
     */
    @Column(column = "wid")
    public int wid;

    /**
     * Kept as text; no format is enforced here.
     */
    @Column(column = "begin_time")
    public String beginTime;

    @Column(column = "duration")
    public String duration;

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

    /**
     * The id comes from EntityBase; path, x and y are dereferenced, so they must be set before
     * this is called.
     */
    @Override
    public String toString() {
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
