/*
 * Shows a paged, pull-to-refresh list from getTreasureList, filtered on bid type, bid status,
 * expiry against today and an optional product name, with the server's total in the toolbar title.
 * initData is empty, so nothing loads until initDatas runs: through searchData, a refresh, a retry
 * or any other call to it. loadData builds the JSON filter body and posts it on an IO thread. The
 * main-thread callback replaces the list for page 1 or appends a load-more page. The page and
 * productName fields carry state from a search into its later load-more requests and refreshes.
 */
package com.torbero.supplier.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.gson.Gson;
import com.torbero.supplier.R;
import com.torbero.supplier.api.ApiClient;
import com.torbero.supplier.application.AppConfig;
import com.torbero.supplier.base.BaseFragment;
import com.torbero.supplier.bean.FilterItem;
import com.torbero.supplier.bean.TreasureListBean;
import com.torbero.supplier.observer.MySubcriber;
import com.torbero.supplier.ui.activity.LoginActivity;
import com.torbero.supplier.ui.activity.MainActivity;
import com.torbero.supplier.ui.activity.TreasureDetailActivity;
import com.torbero.supplier.utils.ActivityUtils;
import com.torbero.supplier.utils.UIUtils;

import ezy.ui.layout.LoadingLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private List<TreasureListBean.Row> items = new ArrayList<>();

    @BindView(R.id.rv_data)
    RecyclerView rvData;

    @BindView(R.id.swipe)
    SwipeRefreshLayout refreshLayout;

    @BindView(R.id.loading)
    LoadingLayout loading;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.title)
    TextView tvTitle;

    private int page = 1;

    private ListAdapter adapter;

    /**
     * Set only by searchData; null means no name filter, and the value stays in effect for every
     * later refresh and load-more.
     */
    private String productName;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void initData() {

    }

    /**
     * Restarts at page 1 with the current productName; the callback then replaces whatever rows
     * were shown.
     */
    public void initDatas() {
        page = 1;
        loadData(page, false, productName);
    }

    @OnClick({R.id.img_search})
    public void onClick(View view) {
        switch (view.getId()) {

            // The cast needs the host activity to be MainActivity, whose drawer opens from the end
            // side; any other host throws ClassCastException.
            case R.id.img_search:
                ((MainActivity) getActivity()).mDrawerLayout.openDrawer(Gravity.END);
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }


    private void initViews() {
        adapter = new ListAdapter(R.layout.item_view_list, items);
        rvData.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.bindToRecyclerView(rvData);
        refreshLayout.setOnRefreshListener(this);
        adapter.setEmptyView(R.layout.view_empty);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter
                .RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Raised before the request, so the first load-more after a fresh load asks for
                // page 2 with the same product name.
                page++;
                loadData(page, true, productName);
            }
        }, rvData);
        // Fires only for btn_supplier, the one child view registered in convert.
        rvData.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(final BaseQuickAdapter adapter, View view, final int position) {
                // Without a ticket the tap opens login instead. Otherwise the detail screen gets
                // the row's id under the key invitationItemId, with 2 as the last argument.
                if (AppConfig.getTicket().isEmpty()) {
                    ActivityUtils.startActivity(getActivity(), LoginActivity.class);
                } else {
                    ActivityUtils.startActivity(getActivity(),
                            TreasureDetailActivity.class, new HashMap<String, Object>() {{
                                put("invitationItemId", ((TreasureListBean.Row) adapter.getItem(position)).getId());
                            }}, 2);
                }
            }
        });
        loading.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading.showLoading();
                initDatas();
            }
        });
        // On API 19 and above the toolbar's top padding becomes the status bar height plus 10
        // pixels, as setPadding takes pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            toolbar.setPadding(0, getStatusBarHeight() + 10, 0, 0);

        }
    }

    private void loadData(final int page, final boolean loadMore, String productName) {

        Gson gson = new Gson();
        JSONObject params = new JSONObject();
        JSONObject filter = new JSONObject();
        JSONArray filters = new JSONArray();
        List<FilterItem> filtersItems = new ArrayList<>();
        try {
            params.put("page", page);
            params.put("pageSize", 30);
            filter.put("logic", "and");
            // The conditions are joined with "and": bidType 1, isOutOfDate false, outOfDate set to
            // UIUtils.getCurrentDate(), and bidStatus in 0, 1, 2, 5 or 6.
            filtersItems.add(new FilterItem("bidType", 1, null, null, null));
            filtersItems.add(new FilterItem("isOutOfDate", false, null, null, null));
            filtersItems.add(new FilterItem("outOfDate", UIUtils.getCurrentDate(), null, null, null));
            filtersItems.add(new FilterItem("bidStatus", null, new int[]{0, 1, 2, 5, 6}, null, null));
            // Only null skips this condition; an empty string passed to searchData is still sent
            // as a productName filter.
            if (null != productName) {
                filtersItems.add(new FilterItem("productName", productName,null,null,null));
            }
            // Gson output is parsed back into org.json objects so each item fits the org.json
            // array.
            for (int i = 0; i < filtersItems.size(); i++) {
                String filterStr = gson.toJson(filtersItems.get(i));
                JSONObject filterObj = new JSONObject(filterStr);
                filters.put(i, filterObj);
            }
            filter.put("filters", filters);
            params.put("filter", filter);
        } catch (JSONException e) {
            // Only printed; the request still goes out with whatever params holds.
            e.printStackTrace();
        }
        ApiClient.getApi().getTreasureList(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<TreasureListBean>(loading) {
                    @Override
                    protected void MyCallBack(TreasureListBean treasureListBean) {
                        if (loadMore) {
                            // An empty page ends load-more; otherwise rows are appended and the
                            // footer reset for the next scroll.
                            if (treasureListBean.getRows().isEmpty()) {
                                adapter.loadMoreEnd();
                            } else {
                                adapter.addData(treasureListBean.getRows());
                                adapter.loadMoreComplete();
                            }

                        } else {
                            loading.showContent();
                            items = treasureListBean.getRows();
                            adapter.setNewData(items);
                        }
                        // Set on every response, including load-more, from the server total rather
                        // than the rows loaded: a total of 75 shows 75 while 30 rows are listed
                        // after page 1.
                        tvTitle.setText("宝贝列表(" + treasureListBean.getTotal() + ")");
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });

    }

    @Override
    public void onRefresh() {
        initDatas();
        // Cleared as soon as the request starts, since loadData returns before its callback runs.
        refreshLayout.setRefreshing(false);
    }


    private class ListAdapter extends BaseQuickAdapter<TreasureListBean.Row, BaseViewHolder> {

        public ListAdapter(int layoutResId, List<TreasureListBean.Row> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, TreasureListBean.Row item) {
            holder.setText(R.id.tv_ant_code, item.getProduct().getCode());
            holder.setText(R.id.tv_product_name, item.getProduct().getName());
            holder.setText(R.id.tv_num, item.getProduct().getQuantity() + "");
            holder.setText(R.id.tv_date, UIUtils.getStringDate(item.getOutOfDate()));
            holder.addOnClickListener(R.id.btn_supplier);
        }

    }

    /**
     * The name is stored before reloading so later load-more and refresh calls keep filtering by
     * it.
     */
    public void searchData(String productName) {
        this.productName = productName;
        initDatas();
    }
}
