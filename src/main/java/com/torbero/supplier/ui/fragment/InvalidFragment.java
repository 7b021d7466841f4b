/*
 * Shows a paged, pull-to-refresh list of rows from getAlreadyList, limited to status 3 or 4, or a
 * login prompt when AppConfig holds no ticket. onViewCreated wires the adapter and listeners, and
 * initData, through initViewData, chooses between the prompt and a first-page load. loadData
 * builds the JSON filter body and posts it on an IO thread. Its main-thread callback either
 * replaces the list for a first page or appends rows for a load-more. The page field is the state
 * shared between first-page loads and load-more requests.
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

public class InvalidFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * The adapter starts with this list; after each first-page load the field is replaced by the
     * response's rows, and the adapter gets that same list.
     */
    private List<GetAlreadyBean.Row> items = new ArrayList<>();

    @BindView(R.id.rv_data)
    RecyclerView rvData;

    @BindView(R.id.swipe)
    SwipeRefreshLayout refreshLayout;

    @BindView(R.id.loading)
    LoadingLayout loading;

    @BindView(R.id.lay_no_login)
    RelativeLayout layNoLogin;

    /**
     * Reset to 1 by initViewData and raised before each load-more, so the first scroll to the end
     * after a fresh load asks for page 2.
     */
    private int page=1;

    private InvalidAdapter adapter;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_invalid,container,false);
        ButterKnife.bind(this,view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        adapter=new InvalidAdapter(R.layout.item_view_invalid,items);
        rvData.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.bindToRecyclerView(rvData);
        adapter.setEmptyView(R.layout.view_empty);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter
                .RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is raised before the request, so loadData gets the new number, and
                // loadMore=true makes its callback append rather than replace.
                page++;
                loadData(page,true);
            }
        },rvData);
        refreshLayout.setOnRefreshListener(this);
        loading.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the loading layout's error state shows the spinner again and reruns
                // the login check and first-page load.
                loading.showLoading();
                initData();
            }
        });
        // Fires only for child views registered with addOnClickListener in convert, here
        // lay_content, not for taps anywhere on the row.
        rvData.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(final BaseQuickAdapter adapter, View view, final int position) {
                // The extras map is an anonymous HashMap subclass whose initializer block puts the
                // tapped row's invitationItemId and its own id.
                ActivityUtils.startActivity(getActivity(),
                        TreasureDetailActivity.class,new HashMap<String,Object>(){{
                    put("invitationItemId",((GetAlreadyBean.Row)adapter.getItem(position)).getInvitationItemId());
                    put("id",((GetAlreadyBean.Row)adapter.getItem(position)).getId());
                    }});
            }
        });
    }

    @Override
    protected void initData() {
        initViewData();
    }
    public void initViewData(){
        // An empty ticket counts as logged out: the list is hidden, the prompt shown, and the
        // loading layout set to content so no spinner stays up.
        if(AppConfig.getTicket().isEmpty()){

            layNoLogin.setVisibility(View.VISIBLE);
            rvData.setVisibility(View.GONE);
            loading.showContent();

        }else{

            layNoLogin.setVisibility(View.GONE);
            rvData.setVisibility(View.VISIBLE);
            // Starting again at page 1 means a refresh or retry drops appended pages, because the
            // callback then replaces the whole list.
            page=1;
            loadData(page,false);
        }

    }
    @OnClick({ R.id.tv_login })
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.tv_login:
                ActivityUtils.startActivity(getActivity(), LoginActivity.class,
                        new HashMap<String, Object>());
                break;
            default:
                break;
        }
    }
    private void loadData(final int page, final boolean loadMore) {
        Gson gson=new Gson();
        JSONObject params = new JSONObject();
        JSONObject filter=new JSONObject();
        JSONArray filters=new JSONArray();
        List<FilterItem> filtersItems=new ArrayList<>();
        try {
            // For page 1 the body reads
            // {"page":1,"pageSize":30,"filter":{"logic":"and","filters":[status item]}}.
            params.put("page", page);
            params.put("pageSize", 30);
            filter.put("logic","and");
            filtersItems.add(new FilterItem("status",null,new int[]{3,4},null,null));
            for(int i=0;i<filtersItems.size();i++){
                // Each FilterItem goes through Gson to a string and back into an org.json
                // JSONObject so it can sit in the org.json array.
                String filterStr=gson.toJson(filtersItems.get(i));
                JSONObject filterObj=new JSONObject(filterStr);
                filters.put(i,filterObj);
            }
            filter.put("filters",filters);
            params.put("filter",filter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Posted as UTF-8 JSON; the call runs on an IO thread and the callbacks on the main
        // thread, where the adapter may be changed.
        ApiClient.getApi().getAlreadyList(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<GetAlreadyBean>(loading) {
                    @Override
                    protected void MyCallBack(GetAlreadyBean getAlreadyBean) {
                        if(loadMore){

                            // An empty page ends load-more so no further pages are requested;
                            // otherwise rows are appended and the footer reset for the next
                            // scroll.
                            if(getAlreadyBean.getRows().isEmpty()){
                                adapter.loadMoreEnd();
                            }else{
                                adapter.addData(getAlreadyBean.getRows());
                                adapter.loadMoreComplete();
                            }

                        }else{
                            loading.showContent();
                            items=getAlreadyBean.getRows();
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
        // The spinner is cleared as soon as the request starts, since loadData returns before its
        // callback runs.
        refreshLayout.setRefreshing(false);
    }

    private class InvalidAdapter extends BaseQuickAdapter<GetAlreadyBean.Row, BaseViewHolder> {

        public InvalidAdapter(int layoutResId, List<GetAlreadyBean.Row> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, GetAlreadyBean.Row item) {
            // Registering lay_content is what lets the item-child listener in initViews open the
            // detail screen.
            holder.addOnClickListener(R.id.lay_content);
            holder.setText(R.id.tv_ant_code, item.getProduct().getCode());
            holder.setText(R.id.tv_product_name, item.getProduct().getName());
            holder.setText(R.id.tv_num, item.getProduct().getQuantity() + "");
            holder.setText(R.id.tv_date, UIUtils.getStringDate(item.getOutOfDate()));
        }
    }
}
