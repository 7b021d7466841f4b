/*
 * Bank picker that shows the given banks by name and reports the chosen one as a BaseBean.
 */
package com.torbero.supplier.view.picker;

import android.app.Activity;

import com.torbero.supplier.bean.Bank;

import java.util.List;

/**
 * Bottom picker for a bank.
 */
public class BankPicker extends BaseBeanPicker {

    public BankPicker(Activity activity, List<Bank> items) {
        super(activity, items);
    }
}
