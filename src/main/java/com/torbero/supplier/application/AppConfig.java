/*
 * Holds the application context and persists the login ticket and the current user in one private
 * SharedPreferences file, with the user stored as a Gson JSON string. initialize must run before
 * the context, ticket or user accessors, since they all read the fields it sets.
 */
package com.torbero.supplier.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.torbero.supplier.bean.GetUserInfoBean;

/**
 * Application context and the login state (ticket and cached user), kept in SharedPreferences so
 * they survive a restart. An empty ticket means logged out.
 */
public class AppConfig {
    private static final String KEY_TICKET = "ticket";
    private static final String KEY_USER = "user";
    private static Context context;
    private static SharedPreferences preferences;

    public static void initialize(Context c) {
        // Keeps the application context, not the one passed in, so this static field does not hold
        // on to an activity.
        context = c.getApplicationContext();
        preferences = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    public static Context getContext() {
        return context;
    }

    public static String getTicket() {
        return preferences.getString(KEY_TICKET, "");
    }

    /**
     * null removes the ticket.
     */
    public static void setTicket(String ticket) {
        // apply writes to disk in the background, but getTicket sees the new value at once.
        preferences.edit().putString(KEY_TICKET, ticket).apply();
    }

    public static GetUserInfoBean.User getUser() {
        String json = preferences.getString(KEY_USER, null);
        // Each call parses the stored JSON into a new User object, so changes made to the result
        // are not kept until they are passed to setUser.
        return json == null ? null : new Gson().fromJson(json, GetUserInfoBean.User.class);
    }

    /**
     * null removes the cached user.
     */
    public static void setUser(GetUserInfoBean.User user) {
        preferences.edit().putString(KEY_USER, user == null ? null : new Gson().toJson(user)).apply();
    }

    public static String getAppVersionName(Context c) {
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
