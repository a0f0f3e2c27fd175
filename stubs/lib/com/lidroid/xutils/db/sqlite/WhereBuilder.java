/*
 * Stand-in for lidroid xUtils 2 (not served): a where clause, built by xUtils 3's WhereBuilder.
 */
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {

    final org.xutils.db.sqlite.WhereBuilder where;

    private WhereBuilder(org.xutils.db.sqlite.WhereBuilder where) {
        this.where = where;
    }

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder(org.xutils.db.sqlite.WhereBuilder.b(column, op, value));
    }

    public WhereBuilder and(String column, String op, Object value) {
        where.and(column, op, value);
        return this;
    }

    public WhereBuilder or(String column, String op, Object value) {
        where.or(column, op, value);
        return this;
    }

    @Override
    public String toString() {
        return where.toString();
    }
}
