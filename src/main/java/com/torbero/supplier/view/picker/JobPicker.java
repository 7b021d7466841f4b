/*
 * Hands the given professions unchanged to BaseBeanPicker and adds no behaviour of its own.
 */
package com.torbero.supplier.view.picker;

import android.app.Activity;

import com.torbero.supplier.bean.GetProfessionsBean;

import java.util.List;

/**
 * Bottom picker for a profession.
 */
public class JobPicker extends BaseBeanPicker {

    public JobPicker(Activity activity, List<GetProfessionsBean.Profession> items) {
        super(activity, items);
    }
}
