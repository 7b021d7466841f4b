// Stand-in for ActiveAndroid (not served by any registry here): only the members this app calls.
package com.activeandroid.query;

import com.activeandroid.Model;

/** Start of a query that deletes rows. */
public class Delete {
    public From from(Class<? extends Model> type) {
        return new From(type, true);
    }
}
