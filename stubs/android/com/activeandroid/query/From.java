// Stand-in for ActiveAndroid (not served by any registry here): only the members this app calls.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/** The table part of a select or delete, with an optional where clause whose ? take the args. */
public class From {
    private final Class<? extends Model> type;
    private final boolean delete;
    private String where;
    private String[] args;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        where = clause;
        this.args = new String[args.length];
        for (int i = 0; i < args.length; i++) this.args[i] = String.valueOf(args[i]);
        return this;
    }

    /** Select: the matching rows as model objects. Delete: removes the matching rows, returns an empty list. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        List<T> result = new ArrayList<>();
        String table = ActiveAndroid.getTableName(type);
        if (delete) {
            ActiveAndroid.getDatabase().delete(table, where, args);
            return result;
        }
        Cursor cursor = ActiveAndroid.getDatabase().query(table, null, where, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                T model = (T) type.newInstance();
                model.loadFromCursor(cursor);
                result.add(model);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return result;
    }
}
