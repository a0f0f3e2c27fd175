/*
 * xUtils ORM entity for table "LinkText_2": one text annotation with its content, x/y position,
 * width, height, owning wid, begin time and order, all stored as Strings. Setters only assign and
 * never parse, so callers must pass already-formatted strings. OldCastToNewDb fills this table
 * through DbManager.insertLinkTextTable when it copies old text rows.
 */
package com.wellatro.huasheng.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Table:文字表
 */
@Table(name = "LinkText_2")
public class LinkTextTable extends EntityBase {

    @Column(name = "content")
    public String content;
    @Column(name = "x")
    public String x;
    @Column(name = "y")
    public String y;
    @Column(name = "width")
    public String width;
    @Column(name = "height")
    public String height;
    /**
     * A String; OldCastToNewDb builds it as "" + workId from the int document id.
     */
    @Column(name = "wid")
    public String wid;
    @Column(name = "begin_time")
    public String beginTime;
    /**
     * Has no getter or setter and is reached only through the public field.
     */
    @Column(name = "order")
    public String order;

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setWidth(String width){this.width = width;}

    public void setHeight(String height){this.height = height;}

    public void setContent(String content) {
        this.content = content;
    }

    public void setX(String x) {
        this.x = x;
    }

    public void setY(String y) {
        this.y = y;
    }

    public void setWid(String wid) {
        this.wid = wid;
    }

    public String getContent() {
        return content;
    }

    public String getX() {
        return x;
    }

    public String getY() {
        return y;
    }

    public String getWid() {
        return wid;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getBeginTime() {return beginTime;}

    /**
     * A column that is null is printed as "null".
     */
    @Override
    public String toString() {
        // order is left out, and the begin-time key is printed as begim_time, so anything parsing
        // this output must match that spelling.
        return "Work{" +
                "id=" + getId() +
                ", content=" + content +
                ", x=" + x +
                ", y=" + y +
                ", wid=" + wid +
                ", width=" + width +
                ", height=" + height +
                ", begim_time=" + beginTime +
                '}';
    }
}
