/*
 * Describes one row of the xUtils-mapped "Work" table: each public field is bound by its @Column
 * annotation to a column, and the row id comes from EntityBase through getId. The class only holds
 * values; each getter and setter pair reads and writes one field, and toString prints them for
 * logging.
 */
package com.wellatro.huasheng.dbwork;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 
 * @describe 用来保存画作的原始路径，用来显示缩略图，白背景棋谱，绿背景棋谱，显示第一帧以及播放整个画作。
 */
@Table(name = "Work")
public class WorkTable extends EntityBase{

	/**
	 * Several column names differ from their field names, so a rename must change the annotation
	 * string as well as the Java name, or the field maps to a different column.
	 */
	@Column(column = "is_upload")
	public boolean isUpload;

	@Column(column = "ddate")
	public String ddate;// 唯一id

	@Column(column = "all_path")
	public String allPath;// 全部j数据，用来加载播放器中。

	@Column(column = "row_path")
	public String rowPath;// 第一帧图片，用来保存画作的第一张图，用来显示在画作列表的缩略图中，加载快。

	@Column(column = "time")
	public String time;// 画作完成时间

	@Column(column = "tid")
	public String tid;

	@Column(column = "md5")
	public String md5;
	
	@Column(column = "white_str")
	public String whiteStr;
	
	/**
	 * Stored in the thumb_path column although the field is thumbStr; toString labels it
	 * thumbPath.
	 */
	@Column(column = "thumb_path")
	public String thumbStr;
	
	/**
	 * Kept in the bg_str column; toString prints it as bgStr.
	 */
	@Column(column = "bg_str")
	public String haveBgStr;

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
	
	public String getWhiteStr(){
		return whiteStr;
	}
	
	public void setWhiteStr(String whitePath){
		this.whiteStr = whitePath;
	}
	
	public void setThumbStr(String thumbStr){
		this.thumbStr = thumbStr;
	}

	public void setUpload(boolean isUpload) {
		this.isUpload = isUpload;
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

	/**
	 * Prints the id and every column field except allPath.
	 */
	@Override
	public String toString() {
		return "Work{" +
				"id=" + getId() +
				", isUpload='" + isUpload + '\'' +
				", ddate='" + ddate + '\'' +
				", rowPath=" + rowPath +
				",thumbPath=" + thumbStr +
				",whitePath=" + whiteStr +
				", time=" + time +
				", tid=" + tid +
				", md5=" + md5 +
				", bgStr=" + haveBgStr +
				'}';
	}

}
