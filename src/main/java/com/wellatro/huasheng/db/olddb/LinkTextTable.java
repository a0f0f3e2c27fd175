/*
 * Maps one row of the xUtils table LinkText to a plain object: a hyperlink's title and content,
 * its width and height, position, begin time and page ID, all kept as strings. xUtils fills the
 * public fields by their @Column names, the accessors only read or write those fields, and
 * toString formats every column for logging.
 */
package com.wellatro.huasheng.db.olddb;

import com.wellatro.huasheng.db.EntityBase;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * xUtils 超链接数据库实体类
 */
@Table(name = "LinkText")
public class LinkTextTable extends EntityBase {

    /**
     * Every column here, including wid, is text, while AudioTable keeps wid as an int, so matching
     * the two needs a conversion.
     */
    @Column(name = "begin_time")
    public String beginTime;

    /**
     * 超链接文字的宽度
     */
    @Column(name = "width")
    public String width;

    @Column(name = "height")
    public String height;

    /**
     * 超链接的标题
     */
    @Column(name = "title")
    public String title;

    /*
    超链接的内容
     */
    @Column(name = "content")
    public String content;

    /**
     * 超链接的x坐标
     */
    @Column(name = "x")
    public String x;

    /**
     * 超链接的y坐标
     */
    @Column(name = "y")
    public String y;

    /**
     * 超链接的分页ID
     */
    @Column(name = "wid")
    public String wid;

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setTitle(String title) {
        this.title = title;
    }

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

    /**
     * xUtils creates instances through this no-argument constructor when it loads rows.
     */
    public LinkTextTable() {
    }

    public String getTitle() {
        return title;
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

    public String getBeginTime() {
        return beginTime;
    }

    @Override
    public String toString() {
        // Each field is dereferenced with toString, so all eight string columns must be non-null
        // before this is called.
        return "Work{" +
                "id=" + getId() +
                ", title='" + title.toString() + '\'' +
                ", content=" + content.toString() +
                ", x=" + x.toString() +
                ", y=" + y.toString() +
                ", wid=" + wid.toString() +
                ", width=" + width.toString() +
                ", height=" + height.toString() +
                ", begim_time=" + beginTime.toString() +
                '}';
    }
}
