/*
 * Maps the xUtils table "Date_2", whose text column "date" holds one date per row, with the id
 * column inherited from EntityBase.
 */
package com.wellatro.huasheng.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One row per date that has pages.
 */
@Table(name = "Date_2")
public class DateTable extends EntityBase {

    @Column(name = "date")
    private String date;

    public DateTable() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
