/*
 * Shows the user's saved collection entries in a paged, pull-to-refresh list and lets them tick
 * rows and remove the ticked ones from the server. loadData posts a JSON page request; its
 * callback either replaces items (first page) or appends to them (later pages), and the inner
 * adapter renders each Row. The list, the page counter and selectedRows are shared by the
 * handlers. selectedRows drives both the row checkboxes and the select-all box through
 * updateBottomStatus, and every full reload clears it. Removal sends the ids of the selected rows
 * and, on status 200, reloads from page one.
 */
package com.torbero.supplier.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.adorkable.iosdialog.AlertDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torbero.supplier.R;
import com.torbero.supplier.api.ApiClient;
import com.torbero.supplier.base.BaseActivity;
import com.torbero.supplier.bean.GetCollectionsBean;
import com.torbero.supplier.bean.RemoveCollectionBean;
import com.torbero.supplier.observer.MySubcriber;
import com.torbero.supplier.utils.ActivityUtils;
import com.torbero.supplier.utils.UIUtils;

import ezy.ui.layout.LoadingLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我的收藏
 */

public class MyCollectionActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener {
    @BindView(R.id.back)
    TextView tvBack;
    @BindView(R.id.title)
    TextView tvTitle;
    @BindView(R.id.rv_data)
    RecyclerView rvData;
    @BindView(R.id.swipe)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.loading)
    LoadingLayout loading;
    @BindView(R.id.cb_choose_all)
    CheckBox selectAll;
    @BindView(R.id.lay_bottom)
    RelativeLayout layBottom;
    private MyCollectionAdapter adapter;
    /**
     * The adapter is built on this list; a first-page load replaces it with the response rows and
     * passes it to setNewData, so click positions index into it.
     */
    private List<GetCollectionsBean.Row> items = new ArrayList<>();
    /**
     * One-based page number. initData resets it to 1, and each load-more request increments it
     * before loading.
     */
    private int page = 1;
    /**
     * Rows the user has ticked; membership follows Row's equals and hashCode, as with any HashSet.
     */
    private HashSet<GetCollectionsBean.Row> selectedRows = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        // Must run before initViews, which uses the bound views.
        ButterKnife.bind(this);
        initViews();
        initData();
    }

    private void initViews() {
        tvBack.setVisibility(View.VISIBLE);
        tvTitle.setText("我的收藏");
        adapter = new MyCollectionAdapter(R.layout.item_view_my_collection, items);
        rvData.setLayoutManager(new LinearLayoutManager(this));
        adapter.bindToRecyclerView(rvData);
        // The empty view's button ends this screen with RESULT_OK and an empty Intent for the
        // caller.
        adapter.setEmptyView(R.layout.view_my_collection_empty);
        adapter.getEmptyView().findViewById(R.id.btn_go_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
        refreshLayout.setOnRefreshListener(this);
        selectAll.setOnCheckedChangeListener(this);
        // Scrolling to the end asks for the next page with loadMore true, so the rows are appended
        // rather than replacing the list.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                page++;
                loadData(page, true);
            }
        }, rvData);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                // Expired rows only show a notice whose button handler does nothing; they never
                // open the detail screen.
                if (items.get(position).isOutOfDate()) {
                    new AlertDialog(MyCollectionActivity.this).init().settPositiveButtonColor(getResources().getColor(R.color.green)).setMsg("订单已失效").setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                    return;
                }
                // The detail screen gets the row's invitationItemId and an id of 0 as extras.
                ActivityUtils.startActivity(MyCollectionActivity.this, TreasureDetailActivity.class, new HashMap<String, Object>(){{
                    put("invitationItemId", ((GetCollectionsBean.Row) adapter.getItem(position)).getInvitationItemId());
                    put("id", 0);
                }});
            }
        });
        // Retry shows the loading state and reloads from page one.
        loading.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading.showLoading();
                initData();
            }
        });
    }

    private void initData() {
        page = 1;
        loadData(page, false);
    }

    /**
     * loadMore picks append or replace; the body is JSON such as {"page":2,"pageSize":30}.
     */
    private void loadData(int page, final boolean loadMore) {
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            params.put("pageSize", 30);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request runs on the io scheduler and the callback on the main thread, since the
        // callback touches views.
        ApiClient.getApi().getCollections(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MySubcriber<GetCollectionsBean>(loading) {
            @Override
            protected void MyCallBack(GetCollectionsBean getCollectionsBean) {
                if (loadMore) {
                    if (getCollectionsBean.getRows().isEmpty()) {
                        // An empty page ends load-more; page has already been incremented by then.
                        adapter.loadMoreEnd();
                    } else {
                        // addData appends to the adapter's data, which is the items list after
                        // setNewData, and tells the list of the new rows.
                        adapter.addData(getCollectionsBean.getRows());
                        // New rows start unselected, so a full selection no longer matches. For
                        // example, with 30 of 30 ticked and 30 rows appended, the count is 30
                        // against 60, and select-all unticks. The select-all listener then keeps
                        // the selection, because the sizes differ.
                        updateBottomStatus();
                        adapter.loadMoreComplete();
                    }
                } else {
                    loading.showContent();
                    // The bottom bar with select-all and delete is hidden when the first page is
                    // empty.
                    if (getCollectionsBean.getRows().isEmpty()) {
                        layBottom.setVisibility(View.GONE);
                    } else {
                        layBottom.setVisibility(View.VISIBLE);
                    }
                    // The list is replaced and the selection cleared before updateBottomStatus, so
                    // select-all is judged against the new rows.
                    items = getCollectionsBean.getRows();
                    selectedRows.clear();
                    updateBottomStatus();
                    adapter.setNewData(items);
                }
            }

            @Override
            protected void ErrorCallBack(Throwable e) {
            }
        });
    }

    @Override
    public void onRefresh() {
        initData();
        // The spinner stops at once, because loadData is asynchronous and returns before the data
        // arrives.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unticking a row unticks select-all too; only unticking select-all itself (every row
        // still ticked) clears the selection.
        if (isChecked) {
            // This also fires when updateBottomStatus ticks the box after the last row is ticked;
            // addAll then adds nothing new.
            selectedRows.addAll(items);
        } else if (selectedRows.size() == items.size()) {
            selectedRows.clear();
        }
        // Rebinding every row makes each checkbox follow selectedRows again.
        adapter.notifyDataSetChanged();
    }

    @OnClick({R.id.tv_delete, R.id.back})
    public void onClick(View view) {
        // Delete asks for confirmation first; back finishes without setting a result.
        switch (view.getId()) {
            case R.id.tv_delete:
                showDeleteDialog();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    private void showDeleteDialog() {
        // Only the positive button acts; the negative button's handler is empty.
        new AlertDialog(this).init().setNegativeButtonColor(getResources().getColor(R.color.yellow)).settPositiveButtonColor(getResources().getColor(R.color.green)).setMsg("确认移除收藏").setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCollection();
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    private void removeCollection() {
        // The body is a JSON array of the selected rows' ids, for example [12,15]; with nothing
        // selected it is [].
        JSONArray params = new JSONArray();
        for (GetCollectionsBean.Row item : selectedRows) {
            params.put(item.getId());
        }
        ApiClient.getApi().removeCollection(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MySubcriber<RemoveCollectionBean>(loading) {
            @Override
            protected void MyCallBack(RemoveCollectionBean removeCollectionBean) {
                // Only status 200 triggers a reload, which also clears the selection.
                if (removeCollectionBean.getStatusCode() == 200) {
                    initData();
                }
            }

            @Override
            protected void ErrorCallBack(Throwable e) {
            }
        });
    }

    /**
     * Select-all is checked only when every loaded row is in selectedRows; an empty or partial
     * selection unchecks it.
     */
    private void updateBottomStatus() {
        // With an empty list and an empty selection, this first branch unticks select-all, so a
        // zero-size match never counts as everything selected.
        if (selectedRows.isEmpty()) {
            selectAll.setChecked(false);
        } else if (selectedRows.size() == items.size()) {
            selectAll.setChecked(true);
        } else {
            selectAll.setChecked(false);
        }
    }

    /**
     * Renders each Row from the activity's list and keeps its checkbox tied to selectedRows.
     */
    private class MyCollectionAdapter extends BaseQuickAdapter<GetCollectionsBean.Row, BaseViewHolder> {
        public MyCollectionAdapter(int layoutResId, List<GetCollectionsBean.Row> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, final GetCollectionsBean.Row item) {
            // Each field is shown with a fixed Chinese label prefix.
            holder.setText(R.id.tv_ant_code, "蚂蚁型号：" + item.getProduct().getCode());
            holder.setText(R.id.tv_product_name, "产品名称：" + item.getProduct().getName());
            holder.setText(R.id.tv_num, "数量：" + item.getProduct().getQuantity());
            // The row's deadline is formatted through UIUtils.getStringDate.
            holder.setText(R.id.tv_date, "截止日期：" + UIUtils.getStringDate(item.getOutOfDate()));
            // Shows the failure marker only for expired rows.
            holder.setVisible(R.id.img_failure, item.isOutOfDate());
            CheckBox checkBox = holder.getView(R.id.cb_choose);
            // A recycled view still carries the previous item's listener
            checkBox.setOnCheckedChangeListener(null);
            // The check state is rebuilt from selectedRows on every bind, so selectedRows is the only
            // source of truth for which rows are selected.
            checkBox.setChecked(selectedRows.contains(item));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Each tick or untick updates the set, then updateBottomStatus brings
                        // select-all into line.
                        selectedRows.add(item);
                    } else {
                        selectedRows.remove(item);
                    }
                    updateBottomStatus();
                }
            });
        }
    }
}
