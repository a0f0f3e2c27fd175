/*
 * Maps table "Date" with the com.lidroid xUtils annotations, which name the column through column
 * rather than name.
 */
package com.wellatro.huasheng.dbwork;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * One row per date that has works.
 */
@Table(name = "Date")
public class DateTable extends EntityBase {

	@Column(column = "date")
	public String date;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
