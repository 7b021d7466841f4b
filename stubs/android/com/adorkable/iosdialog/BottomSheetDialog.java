// Stand-in for com.adorkable.iosdialog.BottomSheetDialog (not served by any registry here): only the members this app calls.
// A Dialog at the bottom of the screen listing the added items and a 取消 row.
package com.adorkable.iosdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * init() must run before the other calls, since they use the dialog and item column it builds.
 * Each item's listener gets the item's 1-based place in the order of adding, and runs after the
 * dialog is dismissed.
 */
public class BottomSheetDialog {
    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout items;

    public BottomSheetDialog(Context context) {
        this.context = context;
    }

    public BottomSheetDialog init() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        root.addView(items);
        TextView cancel = row("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        root.addView(cancel);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public BottomSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public BottomSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public BottomSheetDialog addSheetItem(String text, final OnSheetItemClickListener listener) {
        final int which = items.getChildCount() + 1;
        TextView item = row(text);
        item.setTextColor(Color.BLUE);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(which);
            }
        });
        items.addView(item);
        return this;
    }

    public void show() {
        dialog.show();
    }

    private TextView row(String text) {
        TextView t = new TextView(context);
        t.setText(text);
        t.setTextSize(18);
        t.setTextColor(Color.DKGRAY);
        t.setGravity(Gravity.CENTER);
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        t.setPadding(0, pad, 0, pad);
        return t;
    }
}
