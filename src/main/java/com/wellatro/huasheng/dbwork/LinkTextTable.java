/*
 * Maps one row of the LinkText table, a text box tied to a work by wid with a title, content,
 * position, size and start time; its id comes from EntityBase. DbManager sets these fields
 * directly or through the setters when inserting and updating rows.
 */
package com.wellatro.huasheng.dbwork;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Every column holds text, so numbers such as x, width and wid are stored as strings, and
 * DbManager matches wid against work ids as strings.
 */
@Table(name = "LinkText")
public class LinkTextTable extends EntityBase {

	@Column(column = "title")
	public String title;
	@Column(column = "content")
	public String content;
	@Column(column = "x")
	public String x;
	@Column(column = "y")
    public String y;
	@Column(column = "wid")
    public String wid;
	@Column(column = "width")
	public String width;
	@Column(column = "height")
	public String height;
	@Column(column = "begin_time")
	public String beginTime;
	
	public void setBeginTime(String beginTime)
	{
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
	public String getBeginTime()
	{
		return beginTime;
	}
	/**
	 * A column that is null, for example when a row was inserted with a null argument,
	 * is printed as "null".
	 */
	@Override
	public String toString() {
		return "Work{" +
				"id=" + getId() +
				", title='" + title + "'" +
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
