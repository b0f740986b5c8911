/*
 * Stand-in for LitePal's DataSupport (LitePal is not served by the registries reached here): a
 * small object store over the platform's SQLite. Each subclass gets a table named after the class,
 * with one column for each field of a plain type (String, int, long, boolean, double, float),
 * created on first use. Conditions are LitePal's: the where clause first, then its arguments. As in
 * LitePal, an update writes only the fields that differ from their Java default, plus those named
 * in setToDefault.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {
    private static SQLiteDatabase database;
    private static Context databaseContext;
    private static final Set<String> createdTables = new HashSet<>();
    private transient Set<String> fieldsToSetToDefault = new HashSet<>();

    public static Query where(String... conditions) {
        return new Query(conditions);
    }

    public void setToDefault(String fieldName) {
        fieldsToSetToDefault.add(fieldName);
    }

    public boolean save() {
        // This always inserts a new row and sets no id on the object; LitePal's save updates an
        // object that was saved before and records the id of a new row.
        return db(getClass()).insert(table(getClass()), null, values(false)) != -1;
    }

    public int updateAll(String... conditions) {
        int count = db(getClass()).update(table(getClass()), values(true), whereClause(conditions),
                whereArgs(conditions));
        fieldsToSetToDefault.clear();
        return count;
    }

    public boolean saveOrUpdate(String... conditions) {
        if (where(conditions).count(getClass()) > 0) {
            return updateAll(conditions) > 0;
        }
        return save();
    }

    private ContentValues values(boolean changedOnly) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                boolean isDefault = value == null || Boolean.FALSE.equals(value)
                        || (value instanceof Number && ((Number) value).doubleValue() == 0);
                if (changedOnly && isDefault && !fieldsToSetToDefault.contains(field.getName())) {
                    continue;
                }
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else {
                    values.put(field.getName(), String.valueOf(value));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static String table(Class<?> type) {
        return type.getSimpleName().toLowerCase();
    }

    private static String whereClause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] whereArgs(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null
                : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                Class<?> t = field.getType();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || !(t == String.class
                        || t == int.class || t == long.class || t == boolean.class || t == double.class
                        || t == float.class)) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static synchronized SQLiteDatabase db(Class<?> type) {
        Context context = LitePalApplication.getContext();
        if (database == null || databaseContext != context) {
            // The database is always litepal.db; LitePal takes the name, version and mapped
            // classes from litepal.xml.
            database = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
            databaseContext = context;
            createdTables.clear();
        }
        String table = table(type);
        // A table is made once with create table if not exists, so a field added to a class later
        // gets no column; LitePal alters its tables when the version in litepal.xml rises.
        if (createdTables.add(table)) {
            StringBuilder sql = new StringBuilder("create table if not exists ").append(table)
                    .append(" (id integer primary key autoincrement");
            for (Field field : columns(type)) {
                sql.append(", ").append(field.getName())
                        .append(field.getType() == String.class ? " text" : " numeric");
            }
            database.execSQL(sql.append(")").toString());
        }
        return database;
    }

    /**
     * A query built from where(...): order, limit and offset, then find or findFirst.
     */
    public static class Query {
        private final String[] conditions;
        private String order;
        private String limit;
        private int offset;

        Query(String[] conditions) {
            this.conditions = conditions;
        }

        public Query order(String order) {
            this.order = order;
            return this;
        }

        public Query limit(int limit) {
            this.limit = String.valueOf(limit);
            return this;
        }

        public Query offset(int offset) {
            this.offset = offset;
            return this;
        }

        int count(Class<?> type) {
            Cursor cursor = db(type).query(table(type), new String[]{"count(*)"}, whereClause(conditions),
                    whereArgs(conditions), null, null, null);
            try {
                return cursor.moveToFirst() ? cursor.getInt(0) : 0;
            } finally {
                cursor.close();
            }
        }

        public <T> T findFirst(Class<T> type) {
            limit = "1";
            List<T> list = find(type);
            return list.isEmpty() ? null : list.get(0);
        }

        public <T> List<T> find(Class<T> type) {
            String limitClause = limit == null ? (offset > 0 ? "-1 offset " + offset : null)
                    : limit + (offset > 0 ? " offset " + offset : "");
            Cursor cursor = db(type).query(table(type), null, whereClause(conditions), whereArgs(conditions),
                    null, null, order, limitClause);
            List<T> result = new ArrayList<>();
            try {
                List<Field> fields = columns(type);
                while (cursor.moveToNext()) {
                    // This needs a no-argument constructor; LitePal picks a constructor and fills
                    // its arguments with default values.
                    T item = type.newInstance();
                    for (Field field : fields) {
                        int index = cursor.getColumnIndex(field.getName());
                        if (index < 0 || cursor.isNull(index)) {
                            continue;
                        }
                        Class<?> t = field.getType();
                        if (t == String.class) {
                            field.set(item, cursor.getString(index));
                        } else if (t == int.class) {
                            field.setInt(item, cursor.getInt(index));
                        } else if (t == long.class) {
                            field.setLong(item, cursor.getLong(index));
                        } else if (t == boolean.class) {
                            field.setBoolean(item, cursor.getInt(index) != 0);
                        } else if (t == double.class) {
                            field.setDouble(item, cursor.getDouble(index));
                        } else {
                            field.setFloat(item, cursor.getFloat(index));
                        }
                    }
                    result.add(item);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            } finally {
                cursor.close();
            }
            return result;
        }
    }
}
