package com.torbero.supplier.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.torbero.supplier.application.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Toasts, input checks, date formatting and soft-keyboard helpers.
 */
public class UIUtils {

    /**
     * Shows a short toast; callable from any thread.
     */
    public static void makeToast(final String message) {
        postTaskSafely(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApplication.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 11 digits starting with 1.
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    public static boolean isEmail(String email) {
        return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    public static String isNullString(String s) {
        return s == null ? "" : s;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" → "yyyy-MM-dd"; a value that does not parse is returned as it is.
     */
    public static String getStringDate(String date) {
        if (date == null) {
            return "";
        }
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
            return new SimpleDateFormat("yyyy-MM-dd").format(d);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * The current time as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * True when the focused view is an EditText and the touch falls outside it.
     */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            float x = event.getX();
            float y = event.getY();
            return x < location[0] || x > location[0] + v.getWidth()
                    || y < location[1] || y > location[1] + v.getHeight();
        }
        return false;
    }

    public static void hideSoftInput(Activity activity, IBinder token) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Runs the task at once on the main thread, or posts it to the main thread from any other.
     */
    public static void postTaskSafely(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MyApplication.getHandler().post(task);
        }
    }
}
