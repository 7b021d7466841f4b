/*
 * Reads and writes boolean flags in the private preferences file "mark", reached through the
 * application context, so values survive restarts.
 */
package com.torbero.supplier.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbero.supplier.application.MyApplication;

/**
 * Flags kept across runs.
 */
public class SharedPreferenceMark {
    private static final String KEY_HAS_SHOW_CAMERA = "has_show_camera";

    private static SharedPreferences getPreferences() {
        return MyApplication.getContext().getSharedPreferences("mark", Context.MODE_PRIVATE);
    }

    /**
     * Whether the camera-permission hint has been shown once.
     */
    public static boolean getHasShowCamera() {
        // False until setHasShowCamera(true) has been called.
        return getPreferences().getBoolean(KEY_HAS_SHOW_CAMERA, false);
    }

    public static void setHasShowCamera(boolean hasShow) {
        // apply() writes in the background and returns at once.
        getPreferences().edit().putBoolean(KEY_HAS_SHOW_CAMERA, hasShow).apply();
    }
}
