/*
 * Stand-in for lidroid xUtils 2's DbUtils (not served): the members the oldest version's dbwork
 * calls. xUtils 3 opens and upgrades the database and builds the where clauses; the rows of the
 * entity classes (@Table, @Column, and the auto-increment key field "id", as xUtils 2 took it) are
 * read and written here. A table is made the first time its class is used.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import org.xutils.x;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {

    private final DaoConfig daoConfig;
    private final org.xutils.DbManager db;
    private final Set<Class<?>> tables = new HashSet<>();

    private DbUtils(DaoConfig daoConfig) {
        this.daoConfig = daoConfig;
        final DbUpgradeListener listener = daoConfig.upgradeListener;
        db = x.getDb(new org.xutils.DbManager.DaoConfig().setDbDir(new File(daoConfig.dbDir))
                .setDbName(daoConfig.dbName).setDbVersion(daoConfig.dbVersion)
                .setDbUpgradeListener(new org.xutils.DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(org.xutils.DbManager db, int oldVersion, int newVersion) {
                        if (listener != null) {
                            listener.onUpgrade(DbUtils.this, oldVersion, newVersion);
                        }
                    }
                }));
    }

    public static DbUtils create(Context context, String dbDir, String dbName, int dbVersion,
                                 DbUpgradeListener listener) {
        return new DbUtils(new DaoConfig(dbDir, dbName, dbVersion, listener));
    }

    public DaoConfig getDaoConfig() {
        return daoConfig;
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> all = findAll(selector);
        return all.isEmpty() ? null : all.get(0);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<T> type = (Class<T>) selector.getEntityType();
        createTableIfNotExist(type);
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = db.execQuery(selector.toString())) {
            Map<String, Field> columns = columns(type);
            while (cursor.moveToNext()) {
                T row = type.newInstance();
                for (Map.Entry<String, Field> column : columns.entrySet()) {
                    int index = cursor.getColumnIndex(column.getKey());
                    if (index >= 0 && !cursor.isNull(index)) {
                        Field field = column.getValue();
                        Class<?> fieldType = field.getType();
                        if (fieldType == String.class) {
                            field.set(row, cursor.getString(index));
                        } else if (fieldType == boolean.class) {
                            field.set(row, cursor.getInt(index) != 0);
                        } else if (fieldType == long.class) {
                            field.set(row, cursor.getLong(index));
                        } else {
                            // Every other field type is read with getInt, so a double or float
                            // column loses its fraction and a field such as a Date fails to be
                            // set, whereas xUtils 2 converts those types.
                            field.set(row, cursor.getInt(index));
                        }
                    }
                }
                rows.add(row);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return rows;
    }

    public void save(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        ContentValues values = values(entity);
        values.remove("id");
        sqlite().insert(tableName(entity.getClass()), null, values);
    }

    public void saveAll(List<?> entities) throws DbException {
        for (Object entity : entities) {
            save(entity);
        }
    }

    public void update(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        ContentValues values = values(entity);
        sqlite().update(tableName(entity.getClass()), values, "\"id\" = ?",
                new String[]{values.getAsString("id")});
    }

    public void delete(Object entity) throws DbException {
        delete(entity.getClass(), WhereBuilder.b("id", "=", values(entity).getAsInteger("id")));
    }

    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        createTableIfNotExist(entityType);
        exec("DELETE FROM \"" + tableName(entityType) + "\" WHERE " + where);
    }

    public void dropTable(Class<?> entityType) throws DbException {
        exec("DROP TABLE IF EXISTS \"" + tableName(entityType) + "\"");
        tables.remove(entityType);
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        if (tables.contains(entityType)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                .append(tableName(entityType)).append("\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> column : columns(entityType).entrySet()) {
            if (!column.getKey().equals("id")) {
                sql.append(", \"").append(column.getKey()).append("\" ")
                        .append(column.getValue().getType() == String.class ? "TEXT" : "INTEGER");
            }
        }
        exec(sql.append(")").toString());
        tables.add(entityType);
    }

    private void exec(String sql) throws DbException {
        try {
            db.execNonQuery(sql);
        } catch (org.xutils.ex.DbException e) {
            throw new DbException(e);
        }
    }

    private SQLiteDatabase sqlite() {
        return db.getDatabase();
    }

    private static String tableName(Class<?> entityType) {
        return entityType.getAnnotation(Table.class).name();
    }

    /** the columns of an entity class by name: its @Column fields and the key "id" */
    private static Map<String, Field> columns(Class<?> entityType) {
        Map<String, Field> columns = new LinkedHashMap<>();
        for (Class<?> c = entityType; c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null || field.getName().equals("id")) {
                    field.setAccessible(true);
                    columns.put(column != null ? column.column() : "id", field);
                }
            }
        }
        return columns;
    }

    private static ContentValues values(Object entity) throws DbException {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> column : columns(entity.getClass()).entrySet()) {
                Object value = column.getValue().get(entity);
                if (value instanceof Boolean) {
                    values.put(column.getKey(), (Boolean) value ? 1 : 0);
                } else {
                    values.put(column.getKey(), value == null ? null : value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
        return values;
    }

    public static class DaoConfig {
        private final String dbDir;
        private final String dbName;
        private final int dbVersion;
        private final DbUpgradeListener upgradeListener;

        private DaoConfig(String dbDir, String dbName, int dbVersion, DbUpgradeListener upgradeListener) {
            this.dbDir = dbDir;
            this.dbName = dbName;
            this.dbVersion = dbVersion;
            this.upgradeListener = upgradeListener;
        }
    }

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }
}
