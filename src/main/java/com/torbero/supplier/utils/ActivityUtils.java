package com.torbero.supplier.utils;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts screens. Map entries become intent extras; a true finish flag closes the calling
 * activity after the start.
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
        // Strings, numbers and beans are all Serializable; the callee reads them with the typed getters.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            intent.putExtra(entry.getKey(), (Serializable) entry.getValue());
        }
        return intent;
    }
}
