/*
 * Maps table "Tag" with the com.lidroid xUtils annotations; name and hits are public and also have
 * accessors, so both ways reach the same field.
 */
package com.wellatro.huasheng.dbwork;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A tag of works and how often it was chosen.
 */
@Table(name = "Tag")
public class TagTable extends EntityBase {

	@Column(column = "name")
	public String name;

	@Column(column = "hits")
	public int hits;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getHits() {
		return hits;
	}

	public void setHits(int hits) {
		this.hits = hits;
	}
}
