// Stand-in for com.adorkable.iosdialog.AlertDialog (not served by any registry here): only the members this app calls.
// Dialog mode (init()) shows a real android.app.Dialog; toast mode (initToast()) shows an android.widget.Toast.
package com.adorkable.iosdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * init() must run before any other call except the toast ones, since the setters and show() use
 * the dialog and views it builds; initToast() builds nothing, so showToast() needs only
 * setToastMessage().
 */
public class AlertDialog {
    private final Context context;
    private Dialog dialog;
    private TextView title, msg, negative, positive;
    private String toastMessage;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog init() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setMinimumWidth(dp(270));
        title = text(18, Color.BLACK);
        title.setPadding(pad, pad, pad, 0);
        title.setVisibility(View.GONE);
        msg = text(16, Color.DKGRAY);
        msg.setPadding(pad, pad, pad, pad);
        LinearLayout buttons = new LinearLayout(context);
        negative = button(buttons);
        positive = button(buttons);
        root.addView(title);
        root.addView(msg);
        root.addView(buttons);
        dialog.setContentView(root);
        return this;
    }

    public AlertDialog setTitle(String text) {
        title.setText(text);
        title.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String text) {
        msg.setText(text);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(positive, text, listener);
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(negative, text, listener);
    }

    public AlertDialog setNegativeButtonColor(int color) {
        negative.setTextColor(color);
        return this;
    }

    public AlertDialog settPositiveButtonColor(int color) {
        positive.setTextColor(color);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public AlertDialog initToast() {
        return this;
    }

    public AlertDialog setToastMessage(String message) {
        toastMessage = message;
        return this;
    }

    public void showToast() {
        Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
    }

    private AlertDialog setButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    private TextView button(LinearLayout row) {
        TextView b = text(16, Color.BLUE);
        b.setPadding(0, dp(12), 0, dp(12));
        b.setVisibility(View.GONE);
        row.addView(b, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return b;
    }

    private TextView text(int sp, int color) {
        TextView t = new TextView(context);
        t.setTextSize(sp);
        t.setTextColor(color);
        t.setGravity(Gravity.CENTER);
        return t;
    }

    private int dp(int v) {
        return (int) (v * context.getResources().getDisplayMetrics().density);
    }
}
