/*
 * xUtils ORM entity for table "Work_2", one row per document page, grouped under a shared fid. It
 * stores the page's photo and cover file paths, date, time and order, plus an int photo position
 * and a real x/y/width/height region. It also holds the operation and photo keys, the finish path
 * and key, and pathInfo. WorkPageAdapter displays cover; OldCastToNewDb creates rows through
 * DbManager.insertDocument.
 */
package com.wellatro.huasheng.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * <p>Table:基于Fid的作品表</p>
 * <p>ForeignID:Fid</p>
 */
@Table(name="Work_2")
public class DocumentTable extends EntityBase {

    @Column(name="fid")
    public String fid;
    @Column(name="photo")
    public String photoPath;//照片路径
    @Column(name="cover")
    public String cover;//封面路径
    @Column(name="ddate")
    public String ddate;//日期
    @Column(name="time")
    public String time;//时间
    @Column(name="order")
    public String order;//序号
    /**
     * Stored as a long, unlike the String begin times in the audio and text tables.
     */
    @Column(name="begintime")
    public long beginTime;
    @Column(name="photo_x")
    public int photoX;
    @Column(name="photo_y")
    public int photoY;
    @Column(name="real_x")
    public int realX;
    @Column(name="real_y")
    public int realY;
    @Column(name="real_width")
    public int realWidth;
    @Column(name="real_height")
    public int realHeight;
    @Column(name="operation_key")
    public String operationKey;
    @Column(name="photo_key")
    public String photoKey;
    @Column(name="finish_path")
    public String finishPath;
    @Column(name="finish_key")
    public String finishKey;
    @Column(name="path_info")
    public String pathInfo;

    @Override
    public String toString() {
        // Prints only the row id.
        return "Work{" +
                "id=" + getId() +
                '}';
    }
}
