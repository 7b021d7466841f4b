/*
 * Shows a paged list of rows queried with a status filter of 1 and isOutOfDate false, and lets the
 * user open a row's detail screen, send a reminder for it, or withdraw it after confirming.
 * initView binds the views, onViewCreated builds the adapter and listeners, and initViewData
 * either shows the login prompt or reloads page 1. loadData posts the JSON query and, on the main
 * thread, fills or extends the adapter. A successful withdrawal reloads this list and also the
 * WaitQuoteFragment given to the constructor.
 */
package com.torbero.supplier.ui.fragment;

import android.annotation.SuppressLint;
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
import com.torbero.supplier.bean.FilterItem;
import com.torbero.supplier.bean.GetAlreadyBean;
import com.torbero.supplier.bean.RemindExamineBean;
import com.torbero.supplier.bean.WithdrawModifyBean;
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

/**
 * Suppresses Android lint's ValidFragment check, which flags fragments that, like this one,
 * declare a non-default constructor.
 */
@SuppressLint("ValidFragment")
public class QuotedFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.loading)
    LoadingLayout loading;
    @BindView(R.id.rv_data)
    RecyclerView rvData;
    @BindView(R.id.swipe)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.lay_no_login)
    RelativeLayout layNoLogin;
    private QuotedAdapter adapter;
    /**
     * Starts empty and is handed to the adapter; each first-page load replaces it with the
     * response list.
     */
    private List<GetAlreadyBean.Row> items = new ArrayList<>();
    /**
     * Last requested page number: initViewData resets it to 1 and each load-more request
     * increments it first.
     */
    private int page = 1;
    /**
     * Fragment to reload after a successful withdrawal; it is set only through the constructor.
     */
    private WaitQuoteFragment waitQuoteFragment;

    public QuotedFragment(WaitQuoteFragment waitQuoteFragment) {
        this.waitQuoteFragment = waitQuoteFragment;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quoted, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void initData() {
        initViewData();
    }

    /**
     * Public so TreasureFragment can reload this tab when it is selected. An empty ticket from
     * AppConfig means there is no login, so the list is hidden, the login prompt is shown and
     * nothing is requested. Otherwise the page counter restarts at 1 and the first page replaces
     * the list. It needs the views bound in initView and the adapter built in initViews.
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
            loadData(page,false);
        }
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

        // The adapter starts out backed by items, which is empty until the first load.
        adapter = new QuotedAdapter(R.layout.item_view_quoted, items);
        rvData.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Binding comes before setEmptyView, which inflates the empty layout against the bound
        // RecyclerView.
        adapter.bindToRecyclerView(rvData);
        adapter.setEmptyView(R.layout.view_empty);
        // Fires when the list scrolls to its end. The field is advanced before the request, so
        // after a refresh the first load-more asks for page 2 and the next one for page 3.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                page++;
                loadData(page,true);
            }
        }, rvData);
        refreshLayout.setOnRefreshListener(this);
        // Retry shows the spinner and goes back through initData, so the login check is repeated.
        loading.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading.showLoading();
                initData();
            }
        });
        // Only the child views registered in QuotedAdapter.convert report clicks here, and
        // position indexes the adapter's data.
        rvData.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                switch (view.getId()) {
                    case R.id.lay_content:
                        // Passes the row's invitationItemId and id to the detail screen as extras.
                        ActivityUtils.startActivity(getActivity(), TreasureDetailActivity.class, new HashMap<String, Object>() {
                            {
                                put("invitationItemId", ((GetAlreadyBean.Row) adapter.getItem(position)).getInvitationItemId());
                                put("id", ((GetAlreadyBean.Row) adapter.getItem(position)).getId());
                            }
                        }, 2);
                        break;
                    case R.id.btn_withdraw:
                        // The withdrawal runs only from the dialog's confirm button; the cancel
                        // handler does nothing, so the row stays as it is.
                        new AlertDialog(getActivity()).init().setNegativeButtonColor(getResources().getColor(R.color.yellow)).settPositiveButtonColor(getResources().getColor(R.color.green)).setMsg("确认撤回？").setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                withdrawModify(((GetAlreadyBean.Row) adapter.getItem(position)).getId());
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                        break;
                    case R.id.btn_remind:
                        // The reminder is sent at once, without a confirmation dialog.
                        remindExamine(((GetAlreadyBean.Row) adapter.getItem(position)).getId());
                        break;
                }
            }
        });

    }

    /**
     * Sends a reminder for the row id. Status code 200 shows a fixed toast; any other code shows
     * the first error's message, but only when the errors list and that message are non-null.
     */
    private void remindExamine(int id) {
        ApiClient.getApi().remindExamine(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MySubcriber<RemindExamineBean>(loading) {
            @Override
            protected void MyCallBack(RemindExamineBean remindExamineBean) {
                if (remindExamineBean.getStatusCode() == 200) {
                    new AlertDialog(getActivity()).initToast().setToastMessage("提醒已经发出，请耐心等待").showToast();
                } else {
                    if (remindExamineBean.getErrors() != null && remindExamineBean.getErrors().get(0).getMessage() != null) {
                        new AlertDialog(getActivity()).initToast().setToastMessage(remindExamineBean.getErrors().get(0).getMessage()).showToast();
                    }

                }
            }

            @Override
            protected void ErrorCallBack(Throwable e) {

            }
        });
    }


    /**
     * Withdraws the row id. Status code 200 shows the server's message and reloads both this list
     * and waitQuoteFragment from page 1; other codes show the first error's message in the same
     * way as remindExamine.
     */
    private void withdrawModify(int id) {
        ApiClient.getApi().withdrawModify(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MySubcriber<WithdrawModifyBean>(loading) {
            @Override
            protected void MyCallBack(WithdrawModifyBean withdrawModifyBean) {


                if (withdrawModifyBean.getStatusCode() == 200) {
                    new AlertDialog(getActivity()).initToast().setToastMessage(withdrawModifyBean.getMessage()).showToast();
                    initData();
                    waitQuoteFragment.initData();
                } else {
                    if (withdrawModifyBean.getErrors() != null && withdrawModifyBean.getErrors().get(0).getMessage() != null) {
                        new AlertDialog(getActivity()).initToast().setToastMessage(withdrawModifyBean.getErrors().get(0).getMessage()).showToast();
                    }

                }
            }

            @Override
            protected void ErrorCallBack(Throwable e) {

            }
        });
    }

    /**
     * Builds the list query and applies the response: with loadMore false the rows replace the
     * list, and with loadMore true they are appended. The parameter page shadows the field, and
     * callers pass the field's current value. For page 2 the body is
     * {"page":2,"pageSize":30,"filter":{"logic":"and","filters":[status filter, isOutOfDate
     * filter]}}.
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
            // The status value 1 is the only difference from WaitQuoteFragment's query, which
            // sends 0; both leave out rows that are out of date.
            filtersItems.add(new FilterItem("status", null, new int[]{1}, null, null));
            filtersItems.add(new FilterItem("isOutOfDate", false, null, null, null));
            for (int i = 0; i <filtersItems.size() ; i++) {
                // Each FilterItem goes through Gson and back into a JSONObject so it can sit in
                // the org.json array. Gson leaves null fields out by default, so only the non-null
                // values are sent.
                String filterStr = gson.toJson(filtersItems.get(i));
                JSONObject filterObj = new JSONObject(filterStr);
                filters.put(i,filterObj);
            }
            filter.put("filters",filters);
            params.put("filter",filter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request runs on the io scheduler and the result is delivered on the main thread,
        // where the adapter and views may be touched.
        ApiClient.getApi().getAlreadyList(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MySubcriber<GetAlreadyBean>(loading) {
            @Override
            protected void MyCallBack(GetAlreadyBean getAlreadyBean) {
                if (loadMore) {
                    // An empty page ends load-more so no further pages are requested; a non-empty
                    // page is appended and load-more is armed again.
                    if (getAlreadyBean.getRows().isEmpty()) {
                        adapter.loadMoreEnd();
                    } else {
                        adapter.addData(getAlreadyBean.getRows());
                        adapter.loadMoreComplete();
                    }
                } else {
                    loading.showContent();
                    // The response list becomes the backing list, so later addData calls extend the
                    // adapter's own data.
                    items = getAlreadyBean.getRows();
                    adapter.setNewData(items);
                }
            }

            @Override
            protected void ErrorCallBack(Throwable e) {

            }
        });
    }

    /**
     * The swipe spinner is hidden right after the reload starts, not when its response arrives.
     */
    @Override
    public void onRefresh() {
        initViewData();
        refreshLayout.setRefreshing(false);
    }


    private class QuotedAdapter extends BaseQuickAdapter<GetAlreadyBean.Row, BaseViewHolder> {

        public QuotedAdapter(int layoutResId, List<GetAlreadyBean.Row> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, GetAlreadyBean.Row item) {
            // Registering these three ids is what lets their taps reach the
            // OnItemChildClickListener set up in initViews.
            holder.addOnClickListener(R.id.btn_remind);
            holder.addOnClickListener(R.id.btn_withdraw);
            holder.addOnClickListener(R.id.lay_content);
            holder.setText(R.id.tv_ant_code, item.getProduct().getCode());
            holder.setText(R.id.tv_product_name, item.getProduct().getName());
            // Appending "" makes a String, so the CharSequence overload of setText is used instead
            // of the string-resource one.
            holder.setText(R.id.tv_num, item.getProduct().getQuantity() + "");
            holder.setText(R.id.tv_date, UIUtils.getStringDate(item.getOutOfDate()));
            holder.setText(R.id.tv_price, item.getProduct().getTotalPriceWithTax() + "");
            // The delivery days are shown with a fixed unit suffix appended.
            holder.setText(R.id.tv_delivery_time, item.getDeliveryDays() + "工作日");
        }
    }
}
