/*
 * xUtils ORM entity for table "DrawToolTable": one drawing item belonging to a wid. It stores the
 * tool type, width and height, start and end points, paint color, style and size, begin time, step
 * info, a base64 string and order. Every value is a String except beginTime, which is a long.
 */
package com.wellatro.huasheng.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * <p>Table:基于wid的绘画、箭头、问号表</p>
 * <p>ForeignID:wid</p>
 */
@Table(name = "DrawToolTable")
public class DrawToolTable extends EntityBase {

    @Column(name="tool_type")
    public String toolType;//0画笔1箭头2问号
    @Column(name="wid")
    public String wid;//1~n
    @Column(name="x")
    public String x;//width
    @Column(name="y")
    public String y;//height
    @Column(name="sx")
    public String sX;
    @Column(name="sy")
    public String sY;
    @Column(name="ex")
    public String eX;
    @Column(name="ey")
    public String eY;
    @Column(name="paint_color")
    public String paintColor;
    @Column(name="paint_style")
    public String paintStyle;
    @Column(name="begintime")
    public long beginTime;
    /**
     * The column is spelled draw_stemp_info, and selector where clauses must use that column name,
     * not the field name.
     */
    @Column(name="draw_stemp_info")
    public String drawStepInfo;
    @Column(name="base_64")
    public String base64Str;
    @Column(name="order")
    public String order;
    @Column(name = "paint_size")
    public String paintSize;


    @Override
    public String toString() {
        // Prints only the row id, under the label "Arrow".
        return "Arrow{" +
                "id=" + getId() +
                '}';
    }
}
