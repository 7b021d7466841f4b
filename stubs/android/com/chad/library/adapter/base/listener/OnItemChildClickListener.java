// Stand-in for com.chad.library.adapter.base.listener.OnItemChildClickListener (BaseRecyclerViewAdapterHelper 2.9.x, not
// served by any registry here): only the members this app calls. Added with RecyclerView.addOnItemTouchListener;
// BaseViewHolder.addOnClickListener delivers the child clicks to it, so it takes no part in touch handling itself.
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class OnItemChildClickListener extends RecyclerView.SimpleOnItemTouchListener {
    public abstract void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position);
}
