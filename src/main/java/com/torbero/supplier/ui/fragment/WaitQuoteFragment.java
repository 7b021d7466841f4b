/*
 * Shows a paged list of rows queried with status 0 and isOutOfDate false, and opens a row's detail
 * screen when it is tapped; with no login ticket it shows a login prompt instead. initView binds
 * the views, onViewCreated builds the adapter and listeners, and initViewData either shows the
 * prompt or reloads page 1, after which load-more appends later pages. Besides its own tab
 * selection and pull-to-refresh, initData is also called by QuotedFragment after a successful
 * withdrawal.
 */
package com.torbero.supplier.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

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
import com.torbero.supplier.bean.GetAlreadyBean;
import com.torbero.supplier.observer.MySubcriber;
import com.torbero.supplier.ui.activity.LoginActivity;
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

public class WaitQuoteFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.loading)
    LoadingLayout loading;
    @BindView(R.id.rv_data)
    RecyclerView rvData;
    @BindView(R.id.swipe)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.lay_no_login)
    RelativeLayout layNoLogin;

    /**
     * Built in initViews; loadData's callback writes into it, so a response must not arrive before
     * onViewCreated.
     */
    private WaitQuoteAdapter adapter;
    /**
     * Starts empty as the adapter's first data and is replaced by the response rows on each
     * first-page load.
     */
    private List<GetAlreadyBean.Row> items = new ArrayList<>();
    /**
     * Reset to 1 by initViewData and incremented before each load-more request.
     */
    private int page = 1;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wait_quote, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.tv_login)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login:
                ActivityUtils.startActivity(getActivity(), LoginActivity.class, new HashMap<String, Object>());
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
    }

    private void initViews() {
        adapter = new WaitQuoteAdapter(R.layout.item_view_wait_quote, items);
        rvData.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Binding comes before setEmptyView, which inflates the empty layout against the bound
        // RecyclerView.
        adapter.bindToRecyclerView(rvData);
        adapter.setEmptyView(R.layout.view_empty);
        // The field is incremented before the request, so after a refresh the first load-more asks
        // for page 2.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                page++;
                loadData(page, true);
            }
        }, rvData);
        // Any child click opens the detail screen, since convert registers only lay_content;
        // position indexes the adapter's data.
        rvData.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // Passes the row's invitationItemId and id to the detail screen as extras.
                ActivityUtils.startActivity(getActivity(), TreasureDetailActivity.class, new HashMap<String, Object>() {
                    {
                        put("invitationItemId", ((GetAlreadyBean.Row) adapter.getItem(position)).getInvitationItemId());
                        put("id", ((GetAlreadyBean.Row) adapter.getItem(position)).getId());
                    }
                }, 2);
            }
        });
        // The spinner is cleared in onRefresh right after the reload starts.
        refreshLayout.setOnRefreshListener(this);
        // Retry shows the spinner and runs initData again, so the login check is repeated.
        loading.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading.showLoading();
                initData();
            }
        });
    }

    @Override
    protected void initData() {
        // Goes through initViewData so the login check runs on every call, including calls from
        // QuotedFragment.
        initViewData();

    }

    /**
     * Public so TreasureFragment can reload this tab when it is selected. An empty ticket shows
     * the login prompt and hides the list without sending a request; otherwise the page counter
     * restarts at 1 and the first page replaces the list.
     */
    public void initViewData() {
        if (AppConfig.getTicket().isEmpty()) {
            layNoLogin.setVisibility(View.VISIBLE);
            rvData.setVisibility(View.GONE);
            // Leaves the loading state even though no request is made on this branch.
            loading.showContent();

        } else {
            layNoLogin.setVisibility(View.GONE);
            rvData.setVisibility(View.VISIBLE);
            page = 1;
            loadData(page, false);

        }
    }

    /**
     * Posts the query for the given page and either replaces the list (loadMore false) or appends
     * to it (loadMore true). The parameter shadows the field page.
     */
    private void loadData(final int page, final boolean loadMore) {
        Gson gson = new Gson();
        JSONObject params = new JSONObject();
        JSONObject filter = new JSONObject();
        JSONArray filters = new JSONArray();
        List<FilterItem> filtersItems = new ArrayList<>();
        try {
            params.put("page", page);
            params.put("pageSize", 30);
            filter.put("logic", "and");
            // Status 0 is the only difference from QuotedFragment's query, which sends 1.
            filtersItems.add(new FilterItem("status", null, new int[]{0}, null, null));
            filtersItems.add(new FilterItem("isOutOfDate", false, null, null, null));
            for (int i = 0; i <filtersItems.size() ; i++) {
                // Serialising through Gson and reparsing lets the FilterItem sit in the org.json
                // array; Gson omits null fields by default, so only the non-null values are sent.
                String filterStr = gson.toJson(filtersItems.get(i));
                JSONObject filterObj = new JSONObject(filterStr);
                filters.put(i,filterObj);
            }
            filter.put("filters",filters);
            params.put("filter",filter);
        } catch (JSONException e) {
            // On this exception the request is still sent, with whatever params held when it was
            // thrown.
            e.printStackTrace();
        }
        // The request runs on the io scheduler and results arrive on the main thread, where the
        // adapter may be changed.
        ApiClient.getApi().getAlreadyList(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MySubcriber<GetAlreadyBean>(loading) {
            @Override
            protected void MyCallBack(GetAlreadyBean getAlreadyBean) {
                if (loadMore) {
                    // An empty page stops further load-more requests; a non-empty one is appended
                    // and load-more is armed again.
                    if (getAlreadyBean.getRows().isEmpty()) {
                        adapter.loadMoreEnd();
                    } else {
                        adapter.addData(getAlreadyBean.getRows());
                        adapter.loadMoreComplete();
                    }
                } else {
                    loading.showContent();
                    // Keeping the response list as items makes it the adapter's data, which later
                    // appends then extend.
                    items = getAlreadyBean.getRows();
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
        initViewData();
        refreshLayout.setRefreshing(false);
    }


    private class WaitQuoteAdapter extends BaseQuickAdapter<GetAlreadyBean.Row, BaseViewHolder> {

        public WaitQuoteAdapter(int layoutResId, List<GetAlreadyBean.Row> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, GetAlreadyBean.Row item) {
            // Only lay_content is registered, so no other child view of a row reports clicks.
            holder.addOnClickListener(R.id.lay_content);
            holder.setText(R.id.tv_ant_code, item.getProduct().getCode());
            holder.setText(R.id.tv_product_name, item.getProduct().getName());
            // Appending "" makes a String, so the CharSequence overload of setText is used instead
            // of the string-resource one.
            holder.setText(R.id.tv_num, item.getProduct().getQuantity() + "");
            holder.setText(R.id.tv_date, UIUtils.getStringDate(item.getOutOfDate()));
        }
    }
}
