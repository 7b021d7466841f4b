/*
 * Shows the saved receiver entries from ReceiverHistoryBean and hands the one the user taps back
 * to the caller. initData loads every stored row into DataAdapter. A tap on an item's receiver
 * view returns its text under "Receiver" with RESULT_OK and closes the screen. The title bar's
 * right button clears the stored table and reloads the list.
 */
package com.torbero.supplier.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.torbero.supplier.R;
import com.torbero.supplier.base.BaseActivity;
import com.torbero.supplier.bean.ReceiverHistoryBean;

import java.util.List;

public class HistoryReceiverActivity extends BaseActivity {

	@BindView(R.id.rv_data)
	RecyclerView rvData;
	@BindView(R.id.title)
	TextView tvTitle;
	@BindView(R.id.right)
	TextView tvRight;

	private DataAdapter adapter;
	/**
	 * The click handler indexes into this list, so it must be the same list the adapter shows;
	 * onClick swaps both together.
	 */
	private List<ReceiverHistoryBean> historyList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_receiver);
		ButterKnife.bind(this);

		initViews();

		initData();
	}

	private void initData() {
		historyList = ReceiverHistoryBean.listAll();
		adapter = new DataAdapter(R.layout.item_view_history_receiver, historyList);
		rvData.setLayoutManager(new LinearLayoutManager(this));
		// Fires only for child views registered in convert through addOnClickListener, here
		// R.id.receiver; position indexes historyList.
		rvData.addOnItemTouchListener(new OnItemChildClickListener() {
			@Override
			public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
				Intent intent = new Intent();
				intent.putExtra("Receiver", historyList.get(position).getText());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// The empty view is set only when the list is empty at load time.
		if (historyList.size() == 0) {
			View emptyView = getLayoutInflater().inflate(R.layout.view_empty, (ViewGroup) rvData.getParent(), false);
			adapter.setEmptyView(emptyView);
		}
		rvData.setAdapter(adapter);
	}

	private void initViews() {
		tvTitle.setText("历史邮箱");
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText("清空");
	}

	@OnClick({R.id.back, R.id.right})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.right:
				// When the list is already empty, nothing happens. Otherwise the table is cleared
				// and reloaded, and setNewData gives the adapter the new list that the field now
				// also holds.
				if (historyList.size() != 0) {
					ReceiverHistoryBean.clearTable();
					historyList = ReceiverHistoryBean.listAll();
					adapter.setNewData(historyList);
				}
				break;
		}
	}

	private class DataAdapter extends BaseQuickAdapter<ReceiverHistoryBean, BaseViewHolder> {

		DataAdapter(int layoutResId, List<ReceiverHistoryBean> data) {
			super(layoutResId, data);
		}

		@Override
		protected void convert(BaseViewHolder holder, ReceiverHistoryBean receiverHistory) {
			holder.setText(R.id.receiver, receiverHistory.getText());
			holder.addOnClickListener(R.id.receiver);
		}
	}

}
