package com.torbero.supplier.view.picker;

import android.app.Activity;

import com.torbero.supplier.base.BaseBean;
import com.torbero.supplier.bean.Bank;

import java.util.List;

/**
 * Bottom picker for a bank.
 */
public class BankPicker extends BaseBeanPicker {

    public interface OnOptionPickListener {
        void onOptionPicked(BaseBean item);
    }

    private OnOptionPickListener listener;

    public BankPicker(Activity activity, List<Bank> items) {
        super(activity, items);
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.listener = listener;
    }

    @Override
    void onPicked(BaseBean item) {
        listener.onOptionPicked(item);
    }
}
