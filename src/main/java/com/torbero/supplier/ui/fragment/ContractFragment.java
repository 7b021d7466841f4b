/*
 * Lists the user's contract rows, requested with status 2, 5 or 6 and not out of date, 30 per
 * page. When there is no login ticket it shows a login prompt instead of the list. Pull-to-refresh
 * and retry reload page 1 and replace the list, while load-more increases page and appends.
 * Tapping a row's content opens the detail screen with that row's ids. A status 5 row's button
 * asks for confirmation, then reports completion and switches the row to status 6.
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

import com.adorkable.iosdialog.AlertDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.gson.Gson;
import com.torbero.supplier.R;
import com.torbero.supplier.api.ApiClient;
import com.torbero.supplier.application.AppConfig;
import com.torbero.supplier.base.BaseFragment;
import com.torbero.supplier.bean.CompleteBean;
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

public class ContractFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.swipe)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.rv_data)
    RecyclerView rvData;
    @BindView(R.id.lay_no_login)
    RelativeLayout layNoLogin;

    @BindView(R.id.loading)
    LoadingLayout loading;
    /**
     * Created in initViews from items; the first page later replaces its data through setNewData.
     */
    private ContractAdapter adapter;
    private List<GetAlreadyBean.Row> items = new ArrayList<>();
    /**
     * The next page to request; reset to 1 by initViewData and incremented before each load-more
     * request.
     */
    private int page = 1;


    @Override
    protected View initView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
        View view=mInflater.inflate(R.layout.fragment_contract,container,false);
        ButterKnife.bind(this,view);
        return view;
    }

    @Override
    protected void initData() {
        initViewData();
    }

    /**
     * Chooses between the login prompt and the list from AppConfig's ticket, and restarts paging
     * at 1 when a ticket is present.
     */
    public void initViewData() {
        if (AppConfig.getTicket().isEmpty()) {
            layNoLogin.setVisibility(View.VISIBLE);
            rvData.setVisibility(View.GONE);
            loading.showContent();
        } else {
            layNoLogin.setVisibility(View.GONE);
            rvData.setVisibility(View.VISIBLE);
            page = 1;
            loadData(page, false);
        }

    }

    @OnClick({R.id.tv_login})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                ActivityUtils.startActivity(getActivity(), LoginActivity.class, new HashMap<String, Object>());
                break;
        }
    }

    /**
     * The page parameter shadows the field. The body is {"page", "pageSize": 30, "filter":
     * {"logic": "and", "filters": [...]}}; each FilterItem goes through Gson to a JSON string and
     * back into a JSONObject so it can be placed in the org.json array.
     */
    private void loadData(int page, final boolean isLoadMore) {
        Gson gson = new Gson();
        JSONObject jsonObject = new JSONObject();
        JSONObject filter = new JSONObject();
        JSONArray filters = new JSONArray();
        List<FilterItem> list = new ArrayList<>();
        try {
            jsonObject.put("page", page);
            jsonObject.put("pageSize", 30);
            filter.put("logic", "and");
            // These three statuses are the ones convert handles: 2, 5 and 6.
            int[] status = {2, 5, 6};
            list.add(new FilterItem("status", null, status, null, null));
            list.add(new FilterItem("isOutOfDate", false, null, null, null));
            for (int i = 0; i < list.size(); i++) {
                String json = gson.toJson(list.get(i));
                JSONObject object = new JSONObject(json);
                filters.put(i, object);
            }

            filter.put("filters", filters);
            jsonObject.put("filter", filter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                , jsonObject.toString());

        ApiClient.getApi().getAlreadyList(body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<GetAlreadyBean>(loading) {
                    @Override
                    protected void MyCallBack(GetAlreadyBean getAlreadyBean) {
                        // For load-more, an empty page calls loadMoreEnd, which stops further
                        // requests. Otherwise the rows are appended and the spinner is marked
                        // complete. A first-page load instead shows the content and replaces items
                        // with the new row list.
                        if (isLoadMore) {

                            if (getAlreadyBean.getRows().isEmpty()) {
                                adapter.loadMoreEnd();
                            } else {
                                adapter.addData(getAlreadyBean.getRows());
                                adapter.loadMoreComplete();

                            }
                        } else {
                            loading.showContent();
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
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * Wires the adapter, load-more, refresh, retry and row-tap listeners; called from
     * onViewCreated.
     */
    private void initViews() {

        // 设置适配器
        adapter = new ContractAdapter(R.layout.item_view_contract, items);
        rvData.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.bindToRecyclerView(rvData);
        adapter.setEmptyView(R.layout.view_empty);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is increased before the request is sent, so the next load-more asks for
                // the page after this one.
                page++;
                loadData(page, true);
            }
        }, rvData);
        refreshLayout.setOnRefreshListener(this);
        // Retry shows the loading state and goes back through initData, so it reloads page 1 the
        // same way as the first load.
        loading.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading.showLoading();
                initData();
            }
        });
        // Fires only for child views registered with addOnClickListener in convert, which is
        // lay_content here; the detail screen receives the row's invitationItemId and id.
        rvData.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(final BaseQuickAdapter adapter, View view, final int position) {
                ActivityUtils.startActivity(getActivity(), TreasureDetailActivity.class, new HashMap<String, Object>() {
                    {
                        put("invitationItemId", ((GetAlreadyBean.Row) adapter.getItem(position)).getInvitationItemId());
                        put("id",((GetAlreadyBean.Row) adapter.getItem(position)).getId());
                    }
                });

            }
        });


    }

    @Override
    public void onRefresh() {
        initViewData();
        refreshLayout.setRefreshing(false);
    }

    private class ContractAdapter extends BaseQuickAdapter<GetAlreadyBean.Row, BaseViewHolder> {

        public ContractAdapter(int layoutResId, @Nullable List<GetAlreadyBean.Row> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(final BaseViewHolder holder, final GetAlreadyBean.Row item) {
            holder.addOnClickListener(R.id.lay_content);
            holder.setText(R.id.tv_num, item.getProduct().getQuantity() + "");
            holder.setText(R.id.tv_ant_code, item.getProduct().getCode());
            holder.setText(R.id.tv_product_name, item.getProduct().getName());
            holder.setText(R.id.tv_date, UIUtils.getStringDate(item.getOutOfDate()));
            holder.setVisible(R.id.img_status, item.getStatus() == 5 || item.getStatus() == 6);

            switch (item.getStatus()) {
                case 2:
                    holder.setVisible(R.id.lay_status,false);
                    break;
                case 5:
                    holder.setVisible(R.id.lay_status,true);
                    holder.setText(R.id.btn_status, "加工完成");
                    holder.getView(R.id.btn_status).setEnabled(true);
                    break;
                case 6:
                    holder.setVisible(R.id.lay_status,true);
                    holder.setText(R.id.btn_status, "已完成");
                    holder.getView(R.id.btn_status).setEnabled(false);
                    break;
            }
            // A fresh listener is set on every bind. It is reachable only on status 5 rows,
            // because status 2 hides the button and status 6 disables it.
            holder.setOnClickListener(R.id.btn_status, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation first; only the positive button sends the completion
                    // request, and the negative button does nothing beyond closing the dialog.
                    new AlertDialog(getActivity()).init()
                            .setNegativeButtonColor(getResources().getColor(R.color.yellow))
                            .settPositiveButtonColor(getResources().getColor(R.color.green))
                            .setMsg("确认加工完成？")
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    ApiClient.getApi().sendComplete(item.getId()).subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new MySubcriber<CompleteBean>() {
                                                @Override
                                                protected void MyCallBack(CompleteBean completeBean) {
                                                    // On success the row item's status becomes 6 as well,
                                                    // so a later rebind keeps the finished state.
                                                    if (completeBean.getStatusCode() == 200 && completeBean.isSuccessfully()) {
                                                        // Disabling the button and updating its text on this
                                                        // holder shows the finished state at once, without
                                                        // reloading the list.
                                                        item.setStatus(6);
                                                        holder.getView(R.id.btn_status).setEnabled(false);
                                                        holder.setText(R.id.btn_status, "已完成");
                                                        new AlertDialog(getActivity()).initToast()
                                                                .setToastMessage(completeBean.getMessage()).showToast();
                                                    }
                                                }

                                                @Override
                                                protected void ErrorCallBack(Throwable e) {

                                                }
                                            });
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                }
            });
        }
    }

}
