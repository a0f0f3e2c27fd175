/*
 * xUtils ORM entity stored in table "Audio_2", one row per audio clip. A row holds the clip's
 * path, x/y position, owning wid, begin time, duration, key and order. Every value except wid is a
 * String. Getters and setters wrap most fields, but key and order are reached only through their
 * public fields.
 */
package com.wellatro.huasheng.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Table:语音表
 */
@Table(name="Audio_2")
public class AudioTable extends EntityBase {

    @Column(name="path")
    public String path;
    @Column(name="x")
    public String x;
    @Column(name="y")
    public String y;
    /**
     * An int here, whereas DrawToolTable, LinkTextTable and SpeakPathTable store their wid as a
     * String.
     */
    @Column(name="wid")
    public int wid;
    @Column(name="begin_time")
    public String beginTime;
    @Column(name="duration")
    public String duration;
    @Column(name="key")
    public String key;
    @Column(name="order")
    public String order;

    /**
     * Kept public and argument-free so the ORM can create instances when it reads rows.
     */
    public AudioTable() {
    }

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

    @Override
    public String toString() {
        // path, x and y are dereferenced with toString(), so a null in any of them throws
        // NullPointerException; beginTime and duration print as "null". key and order are not
        // printed.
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
