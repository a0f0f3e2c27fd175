/*
 * Stand-in for lidroid xUtils 2 (not served): a query on an entity class, its where clause built
 * by xUtils 3's WhereBuilder.
 */
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.annotation.Table;

public class Selector {

    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public Selector where(String column, String op, Object value) {
        return where(WhereBuilder.b(column, op, value));
    }

    public Selector where(WhereBuilder where) {
        this.where = where;
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy = "\"" + column + "\"" + (desc ? " DESC" : "");
        return this;
    }

    @Override
    public String toString() {
        // A class without a Table annotation throws NullPointerException here; xUtils 2 falls back
        // to its class name, dots made underscores.
        return "SELECT * FROM \"" + entityType.getAnnotation(Table.class).name() + "\""
                + (where == null ? "" : " WHERE " + where) + (orderBy == null ? "" : " ORDER BY " + orderBy);
    }
}
