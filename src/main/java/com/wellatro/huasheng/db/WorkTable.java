/*
 * Maps one row of the xUtils table Work_2 onto public fields. Each field is bound by its Column
 * annotation to the column named there, and the row id comes from EntityBase.
 */
package com.wellatro.huasheng.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "Work_2")
public class WorkTable extends EntityBase {

    /**
     * 文件名字
     */
    @Column(name = "ddate")
    public String ddate;
    /**
     * 大小
     */
    @Column(name = "real_width")
    public int realWidth;
    @Column(name = "real_height")
    public int realHeight;


    @Column(name = "real_x")
    public int realX;
    @Column(name = "real_y")
    public int realY;

    /**
     * 缩放比
     */
    @Column(name = "photo_x")
    public int photoX;
    @Column(name = "photo_y")
    public int photoY;


    /**
     * 作品路径
     */

    @Column(name = "photo")
    public String photoPath;

    @Column(name = "finish_path")
    public String finishPath;
    /**
     * 云端编辑key
     */
    @Column(name = "photo_key")
    public String photoKey;
    /**
     * 云端签收key
     */
    @Column(name = "finish_key")
    public String finishKey;
    /**
     * 存储路径，一个/将路径分段
     */
    @Column(name = "path_info")
    public String pathInfo;

    @Column(name = "cover")
    public String cover;

    @Column(name = "fid")
    public String fid;

    @Column(name = "time")
    public String time;

    /**
     * The field and its column are both named order, a word SQL reserves, so hand-written SQL must
     * quote this column name.
     */
    @Column(name = "order")
    public String order;

    /**
     * This is the only long column here; every other value is an int or a string, including time.
     */
    @Column(name = "begintime")
    public long beginTime;

    //原图操作记录key
    @Column(name = "operation_key")
    public String operationKey;

    /**
     * Prints only the id inherited from EntityBase, so a logged row shows none of its paths or
     * keys.
     */
    @Override
    public String toString() {
        return "Work{" +
                "id=" + getId() +
                '}';
    }
}
