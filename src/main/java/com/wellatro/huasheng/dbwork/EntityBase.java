/*
 * The id field has no annotation and only a getter.
 */
package com.wellatro.huasheng.dbwork;

/**
 * Base of the oldest version's table classes: the auto-increment key "id".
 */
public class EntityBase {

	private int id;

	public int getId() {
		return id;
	}
}
