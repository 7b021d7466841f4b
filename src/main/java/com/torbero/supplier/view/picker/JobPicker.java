package com.torbero.supplier.view.picker;

import android.app.Activity;

import com.torbero.supplier.base.BaseBean;
import com.torbero.supplier.bean.GetProfessionsBean;

import java.util.List;

/**
 * Bottom picker for a profession.
 */
public class JobPicker extends BaseBeanPicker {

    public interface OnOptionPickListener {
        void onOptionPicked(BaseBean item);
    }

    private OnOptionPickListener listener;

    public JobPicker(Activity activity, List<GetProfessionsBean.Profession> items) {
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
