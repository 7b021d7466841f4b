// Stand-in for ActiveAndroid (not served by any registry here): only the members this app calls.
package com.activeandroid;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Where the database lives and which model classes get a table. */
public class Configuration {
    final Context context;
    final String databaseName;
    final List<Class<?>> modelClasses;

    private Configuration(Context context, String databaseName, List<Class<?>> modelClasses) {
        this.context = context;
        this.databaseName = databaseName;
        this.modelClasses = modelClasses;
    }

    public static class Builder {
        private final Context context;
        private final List<Class<?>> modelClasses = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder addModelClasses(Class<?>... classes) {
            modelClasses.addAll(Arrays.asList(classes));
            return this;
        }

        public Configuration create() {
            return new Configuration(context, "Application.db", modelClasses);
        }
    }
}
