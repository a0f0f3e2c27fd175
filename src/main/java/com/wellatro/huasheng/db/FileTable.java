/*
 * xUtils ORM entity for table "File", one row per document keyed by docCode. It stores the cover,
 * date, time, title, an int type, the last wid, share and QR links, read count, page count and an
 * upload flag.
 */
package com.wellatro.huasheng.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * <p>Table:文件表(我的华生)</p>
 * <p>ForeignID:docCode</p>
 */
@Table(name="File")
public class FileTable extends EntityBase {

    @Column(name="doc_code")
    public String docCode;
    @Column(name="cover")
    public String cover;//封面
    @Column(name = "ddate")
    public String ddate;
    @Column(name = "time")
    public String time;
    @Column(name = "title")
    public String title;//标题
    @Column(name = "type")
    public int type;//类型
    @Column(name = "last_wid")
    public String lastWid;
    /**
     * The field is spelled shareLInk, but it maps to column share_link.
     */
    @Column(name = "share_link")
    public String shareLInk;
    /**
     * OldCastToNewDb.updateFileTable adds this column with addColumn, so existing File tables also
     * get it.
     */
    @Column(name = "qr_link")
    public String qrLink;
    @Column(name = "read_num")
    public int readNum;
    @Column(name = "page_num")
    public String pageNum;
    @Column(name = "is_upload")
    public boolean isUpload;

    @Override
    public String toString() {
        return "Work{" +
                "id=" + getId() +
                '}';
    }
}
