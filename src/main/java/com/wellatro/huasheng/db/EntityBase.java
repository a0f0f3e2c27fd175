/*
 * Every table class that extends this inherits the id column, so each declares only its own
 * columns.
 */
package com.wellatro.huasheng.db;

import org.xutils.db.annotation.Column;

/**
 * Base of the xUtils table classes: the auto-increment primary key "id".
 */
public class EntityBase {

    @Column(name = "id", isId = true)
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
