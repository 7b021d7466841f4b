/*
 * Shows a list of texts as one column and reports the checked one. makeBody builds that column
 * from options with BottomPicker's column helper, and onConfirm reads the checked row back from
 * it.
 */
package com.torbero.supplier.view.picker;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bottom picker for one of a few texts.
 */
public class OptionPicker extends BottomPicker {

    public interface OnOptionPickListener {
        void onOptionPicked(String option);
    }

    protected List<String> options;
    private OnOptionPickListener listener;
    private ListView list;

    public OptionPicker(Activity activity, String[] options) {
        super(activity);
        // The texts are copied into an ArrayList because Arrays.asList is fixed-size, and
        // subclasses remove entries; SexPicker drops one of its three to leave two rows.
        this.options = new ArrayList<>(Arrays.asList(options));
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected View makeBody() {
        list = column(options, null);
        return list;
    }

    @Override
    protected void onConfirm() {
        // makeBody must have run first, since list is only set there; with no row checked the
        // position is INVALID_POSITION and nothing is reported.
        int position = list.getCheckedItemPosition();
        if (position != ListView.INVALID_POSITION) {
            listener.onOptionPicked(options.get(position));
        }
    }
}
