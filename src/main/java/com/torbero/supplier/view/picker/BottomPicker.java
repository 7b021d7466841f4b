/*
 * show() builds the dialog once: the button bar, the subclass's makeBody below it, and a
 * full-width window at the bottom; later calls reuse it, keeping the checked rows. The subclass
 * builds its lists with column and changes them with fill, which keep row 0 checked. 确定 closes the
 * dialog and then calls onConfirm, which reads the checked rows back.
 */
package com.torbero.supplier.view.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog at the bottom of the screen: a bar with 取消 and 确定 over a body of single-choice lists
 * that the subclass builds. 确定 hands the choice to the subclass and closes the dialog.
 */
abstract class BottomPicker {
    protected final Activity activity;
    /**
     * Created on the first show() and kept afterwards.
     */
    private Dialog dialog;
    /**
     * 0 means no window animation is set.
     */
    private int animationStyle;

    BottomPicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only has an effect if called before the first show(), since the window is set up just once.
     */
    public void setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
    }

    public void show() {
        // makeBody is called only here, so the subclass body is built once.
        if (dialog == null) {
            dialog = new Dialog(activity);
            // Must be requested before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            LinearLayout bar = new LinearLayout(activity);
            bar.addView(button("取消", Color.GRAY, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }), new LinearLayout.LayoutParams(0, dp(44), 1));
            bar.addView(button("确定", Color.rgb(0x4b, 0xc0, 0x02), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The lists still exist after dismiss, so onConfirm can read their checked
                    // rows.
                    dialog.dismiss();
                    onConfirm();
                }
            }), new LinearLayout.LayoutParams(0, dp(44), 1));
            ((TextView) bar.getChildAt(0)).setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            ((TextView) bar.getChildAt(1)).setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
            root.addView(bar);
            // The body gets a fixed height of 220 dp below the 44 dp button bar.
            root.addView(makeBody(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(220)));
            dialog.setContentView(root);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setGravity(Gravity.BOTTOM);
            // Full width at the bottom, as tall as its content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(animationStyle);
        }
        dialog.show();
    }

    /** The lists the user chooses from. */
    protected abstract View makeBody();

    /** Reports the checked rows to the listener. */
    protected abstract void onConfirm();

    /** A single-choice list of the names, first row checked. */
    protected ListView column(List<String> names, AdapterView.OnItemClickListener listener) {
        ListView list = new ListView(activity);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The activated layout highlights the checked row; the adapter gets its own ArrayList so
        // fill can clear it and add to it.
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_activated_1, new ArrayList<String>()));
        list.setOnItemClickListener(listener);
        fill(list, names);
        return list;
    }

    /** Replaces a column's rows and checks the first one. */
    @SuppressWarnings("unchecked")
    protected void fill(ListView list, List<String> names) {
        // The cast holds for lists made by column, which always set an ArrayAdapter<String>.
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) list.getAdapter();
        adapter.clear();
        adapter.addAll(names);
        // Clears the old checked position, which may point past the end of a shorter new list.
        list.clearChoices();
        if (!names.isEmpty()) {
            // Row 0 checked is what onConfirm and AddressPicker read when the user has clicked
            // nothing.
            list.setItemChecked(0, true);
            list.setSelection(0);
        }
    }

    private TextView button(String text, int color, View.OnClickListener listener) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(16);
        button.setPadding(dp(16), 0, dp(16), 0);
        button.setOnClickListener(listener);
        return button;
    }

    private int dp(int dp) {
        // Dp to pixels, truncated: at density 2, 44 dp gives 88 px.
        return (int) (dp * activity.getResources().getDisplayMetrics().density);
    }
}
