/*
 * Maps table "Tag": a tag's name and its hits count as public fields, plus the id column from
 * EntityBase.
 */
package com.wellatro.huasheng.db.olddb;

import com.wellatro.huasheng.db.EntityBase;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * xUtils 旧的标签表, dropped by OldCastToNewDb after the migration
 */
@Table(name = "Tag")
public class TagTable extends EntityBase {

    @Column(name = "name")
    public String name;

    @Column(name = "hits")
    public int hits;

    public TagTable() {
    }
}
