// Stand-in for ActiveAndroid (not served by any registry here): only the members this app calls.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Opens the database and creates a table per model class: "Id" key plus one column per @Column field. */
public final class ActiveAndroid {
    private static SQLiteDatabase database;

    private ActiveAndroid() {
    }

    public static void initialize(Configuration configuration) {
        database = configuration.context.openOrCreateDatabase(configuration.databaseName, Context.MODE_PRIVATE, null);
        for (Class<?> type : configuration.modelClasses) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(getTableName(type))
                    .append("\" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                sql.append(", \"").append(field.getAnnotation(Column.class).name()).append("\" ").append(sqlType(field.getType()));
            }
            database.execSQL(sql.append(")").toString());
        }
    }

    public static SQLiteDatabase getDatabase() {
        return database;
    }

    public static String getTableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    /** The @Column fields of a model class and its superclasses, made accessible. */
    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> t) {
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) return "INTEGER";
        return "TEXT";
    }
}
