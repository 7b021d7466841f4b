// Stand-in for ActiveAndroid (not served by any registry here): only the members this app calls.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;

/** A row of its class's table; the @Column fields are the columns, getId() the "Id" key. */
public abstract class Model {
    private Long id;

    public final Long getId() {
        return id;
    }

    /** Inserts the row, or replaces the row with the same Id; returns the Id. */
    public final Long save() {
        ContentValues values = new ContentValues();
        if (id != null) values.put("Id", id);
        try {
            for (Field field : ActiveAndroid.columns(getClass())) {
                String name = field.getAnnotation(Column.class).name();
                Object v = field.get(this);
                if (v == null) values.putNull(name);
                else if (v instanceof Integer) values.put(name, (Integer) v);
                else if (v instanceof Long) values.put(name, (Long) v);
                else if (v instanceof Boolean) values.put(name, (Boolean) v ? 1 : 0);
                else if (v instanceof Float) values.put(name, (Float) v);
                else if (v instanceof Double) values.put(name, (Double) v);
                else values.put(name, v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        long rowId = ActiveAndroid.getDatabase().insertWithOnConflict(ActiveAndroid.getTableName(getClass()), null,
                values, SQLiteDatabase.CONFLICT_REPLACE);
        if (rowId != -1) id = rowId;
        return id;
    }

    public final void delete() {
        ActiveAndroid.getDatabase().delete(ActiveAndroid.getTableName(getClass()), "Id = ?", new String[]{String.valueOf(id)});
    }

    /** Fills the id and the @Column fields from the cursor's current row. */
    public final void loadFromCursor(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        try {
            for (Field field : ActiveAndroid.columns(getClass())) {
                int i = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
                Class<?> t = field.getType();
                if (cursor.isNull(i)) {
                    if (!t.isPrimitive()) field.set(this, null);
                } else if (t == int.class || t == Integer.class) field.set(this, cursor.getInt(i));
                else if (t == long.class || t == Long.class) field.set(this, cursor.getLong(i));
                else if (t == boolean.class || t == Boolean.class) field.set(this, cursor.getInt(i) != 0);
                else if (t == float.class || t == Float.class) field.set(this, cursor.getFloat(i));
                else if (t == double.class || t == Double.class) field.set(this, cursor.getDouble(i));
                else field.set(this, cursor.getString(i));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
