package com.torbero.supplier.utils;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts screens. Map entries become intent extras of the value's own type; a true finish flag
 * closes the calling activity after the start.
 */
public class ActivityUtils {

    public static void startActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static void startActivity(Activity activity, Class<?> cls, boolean finish) {
        startActivity(activity, cls);
        if (finish) {
            activity.finish();
        }
    }

    public static void startActivity(Activity activity, Class<?> cls, HashMap<String, Object> map) {
        activity.startActivity(getIntent(activity, cls, map));
    }

    /**
     * The result comes back to the given activity's onActivityResult.
     */
    public static void startActivity(Activity activity, Class<?> cls, HashMap<String, Object> map, int requestCode) {
        activity.startActivityForResult(getIntent(activity, cls, map), requestCode);
    }

    public static void startActivity(Activity activity, Class<?> cls, boolean finish, HashMap<String, Object> map) {
        startActivity(activity, cls, map);
        if (finish) {
            activity.finish();
        }
    }

    private static Intent getIntent(Activity activity, Class<?> cls, HashMap<String, Object> map) {
        Intent intent = new Intent(activity, cls);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof String) {
                intent.putExtra(key, (String) value);
            } else if (value instanceof Integer) {
                intent.putExtra(key, ((Integer) value).intValue());
            } else if (value instanceof Boolean) {
                intent.putExtra(key, ((Boolean) value).booleanValue());
            } else if (value instanceof Long) {
                intent.putExtra(key, ((Long) value).longValue());
            } else if (value instanceof Double) {
                intent.putExtra(key, ((Double) value).doubleValue());
            } else if (value instanceof Serializable) {
                intent.putExtra(key, (Serializable) value);
            }
        }
        return intent;
    }
}
