/*
 * makeBody lists the item names in one column, and onConfirm maps the checked row back to the item
 * at the same index, which works because names are built in list order.
 */
package com.torbero.supplier.view.picker;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.torbero.supplier.base.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom picker for one item of a list of beans, shown by name. A null list shows an empty picker.
 */
abstract class BaseBeanPicker extends BottomPicker {

    public interface OnOptionPickListener {
        void onOptionPicked(BaseBean item);
    }

    private final List<? extends BaseBean> items;
    private OnOptionPickListener listener;
    private ListView list;

    BaseBeanPicker(Activity activity, List<? extends BaseBean> items) {
        super(activity);
        // A null list becomes an empty one, so makeBody and onConfirm need no null checks.
        this.items = items == null ? new ArrayList<BaseBean>() : items;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected View makeBody() {
        List<String> names = new ArrayList<>();
        for (BaseBean item : items) {
            names.add(item.getName());
        }
        list = column(names, null);
        return list;
    }

    @Override
    protected void onConfirm() {
        int position = list.getCheckedItemPosition();
        // An empty list has no checked row, and then no item is reported.
        if (position != ListView.INVALID_POSITION) {
            listener.onOptionPicked(items.get(position));
        }
    }
}
