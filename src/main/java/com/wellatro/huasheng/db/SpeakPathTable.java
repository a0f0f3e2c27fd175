/*
 * xUtils ORM entity for table "SpeakPath": one segment of a path owned by a wid. It stores start
 * and end points, color, a boolean up flag, begin time and size; every value except isUP is a
 * String.
 */
package com.wellatro.huasheng.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * <p>Table:基于wid的说话路径表</p>
 * <p>ForeignID:wid</p>
 */
@Table(name="SpeakPath")
public class SpeakPathTable extends EntityBase{

    @Column(name = "wid")
    public String wid;
    @Column(name = "sx")
    public String sX;//开始x
    @Column(name = "sy")
    public String sY;////开始y
    @Column(name = "ex")
    public String eX;//结束x
    @Column(name = "ey")
    public String eY;//结束y
    @Column(name = "color")
    public String color;//颜色
    @Column(name = "is_up")
    public boolean isUP; //是否抬起 0否  1是
    @Column(name = "begintime")
    public String beginTime;
    @Column(name = "size")
    public String size;


    /**
     * Prints only the row id, under the label "Work".
     */
    @Override
    public String toString() {
        return "Work{" +
                "id=" + getId() +
                '}';
    }
}
