package com.torbero.supplier.view.picker;

import android.app.Activity;

/**
 * Option picker for the sex: 男, 女 and 保密.
 */
public class SexPicker extends OptionPicker {

    public SexPicker(Activity activity) {
        super(activity, new String[]{"男", "女", "保密"});
    }

    /** Leaves out 保密. */
    public void onlyMaleAndFemale() {
        options.remove("保密");
    }
}
