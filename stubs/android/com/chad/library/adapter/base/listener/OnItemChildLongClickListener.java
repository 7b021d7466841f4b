// Stand-in for com.chad.library.adapter.base.listener.OnItemChildLongClickListener (BaseRecyclerViewAdapterHelper 2.9.x, not
// served by any registry here): only the members this app calls. Added with RecyclerView.addOnItemTouchListener;
// BaseViewHolder.addOnLongClickListener delivers the child long clicks to it, so it takes no part in touch handling itself.
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class OnItemChildLongClickListener extends RecyclerView.SimpleOnItemTouchListener {
    public abstract void onSimpleItemChildLongClick(BaseQuickAdapter adapter, View view, int position);
}
