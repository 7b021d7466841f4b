// Stand-in for ActiveAndroid (not served by any registry here): only the members this app calls.
package com.activeandroid.query;

import com.activeandroid.Model;

/** Start of a query that reads rows. */
public class Select {
    public Select all() {
        return this;
    }

    public From from(Class<? extends Model> type) {
        return new From(type, false);
    }
}
