/*
 * Maps table "Date" with one text column, "date", used through the public field; the id column
 * comes from EntityBase.
 */
package com.wellatro.huasheng.db.olddb;

import com.wellatro.huasheng.db.EntityBase;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * xUtils 旧的日期表, dropped by OldCastToNewDb after the migration
 */
@Table(name = "Date")
public class DateTable extends EntityBase {

    @Column(name = "date")
    public String date;

    public DateTable() {
    }
}
