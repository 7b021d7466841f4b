/*
 * Builds a home screen showing a banner of images, a rotating notice strip, a line chart of
 * monthly amounts, the first three treasure-list rows that match fixed bid filters, and a strip of
 * partner logos. onViewCreated wires views and listeners, then initData loads the banner images
 * and the row list. onResume shows the chart or the login prompt depending on whether AppConfig
 * holds a ticket, and reloads the row list again. A Timer started in onStart polls notices every
 * 30 seconds, paging until the reported total is reached, and is cancelled in onStop. Every
 * request runs on the io scheduler and delivers on the main thread through MySubcriber callbacks,
 * whose error overrides here are empty.
 */
package com.torbero.supplier.ui.fragment;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.Gson;
import com.torbero.supplier.R;
import com.torbero.supplier.api.ApiClient;
import com.torbero.supplier.application.AppConfig;
import com.torbero.supplier.base.BaseFragment;
import com.torbero.supplier.bean.FilterItem;
import com.torbero.supplier.bean.GetNotiMessageBean;
import com.torbero.supplier.bean.GetStatisticsBean;
import com.torbero.supplier.bean.GetWheelImgBean;
import com.torbero.supplier.bean.TreasureListBean;
import com.torbero.supplier.observer.MySubcriber;
import com.torbero.supplier.ui.activity.LoginActivity;
import com.torbero.supplier.ui.activity.TreasureDetailActivity;
import com.torbero.supplier.utils.ActivityUtils;
import com.torbero.supplier.utils.UIUtils;
import com.torbero.supplier.view.AdvertView;
import com.torbero.supplier.view.BannerLayout;
import com.torbero.supplier.view.MySwipeRefreshLayout;
import com.torbero.supplier.view.TranslucentScrollView;

import ezy.ui.layout.LoadingLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves as its own pull-to-refresh listener and scroll listener, so a refresh reloads data and
 * scrolling fades the toolbar in.
 */
public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener
        , TranslucentScrollView.OnScrollChangedListener {

    @BindView(R.id.swipe)
    MySwipeRefreshLayout swipe;
    @BindView(R.id.banner)
    BannerLayout banner;
    @BindView(R.id.scrollView)
    TranslucentScrollView scrollView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView tvTitle;
    @BindView(R.id.loading)
    LoadingLayout loading;
    @BindView(R.id.rv_tree)
    RecyclerView rvData;
    @BindView(R.id.rv_cooperation)
    RecyclerView rvCooperation;
    @BindView(R.id.view_advert)
    AdvertView mAdvertView;
    @BindView(R.id.supplier_line_chart)
    LineChart supplierLineChart;
    @BindView(R.id.no_login)
    RelativeLayout layNoLogin;
    @BindView(R.id.empty_data)
    RelativeLayout layEmptyData;
    @BindView(R.id.tv_total_month)
    TextView tvTotalMonth;
    @BindView(R.id.lay_chart)
    LinearLayout layChart;

    /**
     * Created in initViews, which onViewCreated runs before initData, so the adapter exists before
     * getTreasureList first hands it rows.
     */
    private DataAdapter dataAdapter;
    private CooperationAdapter cooperationAdapter;
    /**
     * Fixed list of three drawable ids that CooperationAdapter turns into logo images.
     */
    private List<Integer> partnerLogos = new ArrayList<>(Arrays.asList(R.mipmap.ant_partner,
            R.mipmap.fox_partner, R.mipmap.dazu_partner));
    /**
     * Backing list handed to DataAdapter; each response replaces it through setNewData.
     */
    private List<TreasureListBean.Row> items = new ArrayList<>();
    /**
     * Titles gathered across notice pages; its size is compared with the server total to decide
     * when paging restarts.
     */
    private List<String> advertItems = new ArrayList<>();
    /**
     * Touch-down point on the banner, used to tell a horizontal swipe from a vertical pull.
     */
    private float startY;
    private float startX;
    /**
     * One-based current month (Calendar.MONTH counts from 0), compared with item months in
     * setLineData.
     */
    private int currMonth;
    private Timer messageTimer;
    /**
     * Incremented before each request, so the first tick asks for page 1, and a reset to 0 makes
     * the next tick ask for page 1 again.
     */
    private int messagePage = 0;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Binding here assigns the view fields and attaches the click handlers on no_login and
        // img_msg.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh Timer is built on each start because a cancelled java.util.Timer cannot schedule
        // new tasks.
        messageTimer = new Timer();
        TimerTask messageTask = new TimerTask() {
            @Override
            public void run() {
                messagePage++;
                getMessageList();
            }
        };
        // Zero delay fires the first request at once, then every 30000 ms on the timer's own
        // background thread; observeOn in getMessageList moves results to the main thread.
        messageTimer.schedule(messageTask, 0, 30000);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (messageTimer != null){
            // Stops further polling while the fragment is not started; onStart builds a new timer
            // when it returns.
            messageTimer.cancel();
        }
    }

    private void getMessageList() {
        // Pages hold 10 notices. Example: total 25 gives pages 1, 2 and 3 with 10, 10 and 5
        // titles; after page 3 the list holds 25, which is not below 25, so paging resets.
        ApiClient.getApi().getNotiMessage(messagePage, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<GetNotiMessageBean>() {
                    @Override
                    protected void MyCallBack(GetNotiMessageBean getNotiMessageBean) {
                        // An empty page leaves the advert view showing the notices it already has.
                        if (!getNotiMessageBean.getRows().isEmpty()){
                            mAdvertView.setData(getNotiMessageBean.getRows());
                        }
                        for (GetNotiMessageBean.Row row : getNotiMessageBean.getRows()) {
                            advertItems.add(row.getTitle());
                        }
                        // Once every reported notification has been fetched, paging returns to
                        // the start. The next tick then requests page 1 again.
                        if (getNotiMessageBean.getTotal() <= advertItems.size()){
                            messagePage = 0;
                            advertItems.clear();
                        }
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
    }

    @Override
    protected void initData() {
        // Banner images load separately from the row list; neither request waits on the other.
        ApiClient.getApi().getWheelImg()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<GetWheelImgBean>() {
                    @Override
                    protected void MyCallBack(GetWheelImgBean getWheelImgBean) {
                        // With no images the banner falls back to one bundled default image;
                        // otherwise it shows each image URL in server order.
                        if (getWheelImgBean.getImages().isEmpty()) {
                            List<Integer> res = new ArrayList<>();
                            res.add(R.mipmap.default_ad);
                            banner.setViewRes(res);
                        } else {
                            List<String> urls = new ArrayList<>();
                            for (int i = 0; i < getWheelImgBean.getImages().size(); i++) {
                                urls.add(getWheelImgBean.getImages().get(i).getUrl());
                            }
                            banner.setViewUrls(urls);
                        }
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });

        // Because initData also reloads rows, pull-to-refresh and the retry button refresh both
        // the banner and the list.
        getTreasureList();
    }

    /**
     * Builds a JSON body asking for page 1, size 3, with an "and" filter of four conditions:
     * bidType 1, isOutOfDate false, outOfDate set to the current date, and bidStatus within a set
     * of status codes.
     */
    private void getTreasureList() {
        Gson gson = new Gson();
        JSONObject params = new JSONObject();
        JSONObject filter = new JSONObject();
        JSONArray filters = new JSONArray();
        List<FilterItem> filtersItems = new ArrayList<>();
        try {
            params.put("page", 1);
            params.put("pageSize", 3);
            filter.put("logic", "and");

            filtersItems.add(new FilterItem("bidType", 1, null, null, null));
            filtersItems.add(new FilterItem("isOutOfDate", false, null, null, null));
            filtersItems.add(new FilterItem("outOfDate", UIUtils.getCurrentDate(), null, null, null));
            int[] status = new int[]{0, 1, 2, 5, 6};
            filtersItems.add(new FilterItem("bidStatus", null, status, null, null));
            // Each FilterItem goes through Gson to a string and is then re-parsed as a JSONObject,
            // so it can sit inside the org.json array that the body is built from.
            for (int i = 0; i < filtersItems.size(); i++) {
                String filterStr = gson.toJson(filtersItems.get(i));
                JSONObject filterObj = new JSONObject(filterStr);
                filters.put(i, filterObj);
            }
            filter.put("filters", filters);
            params.put("filter", filter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is sent as a UTF-8 JSON string; the loading layout is handed to MySubcriber
        // along with the callbacks.
        ApiClient.getApi().getTreasureList(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<TreasureListBean>(loading) {
                    @Override
                    protected void MyCallBack(TreasureListBean treasureListBean) {
                        // An empty row list makes the adapter show the view_empty layout set in
                        // initViews.
                        dataAdapter.setNewData(treasureListBean.getRows());
                        loading.showContent();
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the fragment returns to the foreground, so a ticket obtained in
        // LoginActivity is picked up on return.
        initViewData();
    }

    public void initViewData() {
        // With a ticket, statistics are fetched and exactly one of the chart, empty-data and
        // no-login panels is left visible; without a ticket only the login prompt shows.
        if (!AppConfig.getTicket().isEmpty()) {
            ApiClient.getApi().getStatistics()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MySubcriber<GetStatisticsBean>() {
                        @Override
                        protected void MyCallBack(GetStatisticsBean getStatisticsBean) {
                            if (getStatisticsBean.getItems().isEmpty()){
                                layEmptyData.setVisibility(View.VISIBLE);
                                layChart.setVisibility(View.GONE);
                                layNoLogin.setVisibility(View.GONE);
                            }else {
                                layChart.setVisibility(View.VISIBLE);
                                layEmptyData.setVisibility(View.GONE);
                                layNoLogin.setVisibility(View.GONE);
                                // setLineData is reached only with a non-empty item list, which
                                // Collections.max inside it requires.
                                setLineData(supplierLineChart, getStatisticsBean.getItems());
                            }

                        }

                        @Override
                        protected void ErrorCallBack(Throwable e) {

                        }
                    });
        } else {
            layChart.setVisibility(View.GONE);
            layEmptyData.setVisibility(View.GONE);
            layNoLogin.setVisibility(View.VISIBLE);
        }
        // Runs in both branches; on first display the row list is requested both here and from
        // initData.
        getTreasureList();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initData();
    }

    /**
     * Clicks reach this method through the debounced listeners in HomeFragment_ViewBinding;
     * img_msg only shows a toast.
     */
    @OnClick({R.id.img_msg, R.id.no_login})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.no_login:
                ActivityUtils.startActivity(getActivity(), LoginActivity.class, new HashMap<String, Object>());
                break;
            case R.id.img_msg:
                UIUtils.makeToast("功能建设中");
                break;
        }
    }

    private void initViews() {
        swipe.setOnRefreshListener(this);
        scrollView.setOnScrollChangedListener(this);
        dataAdapter = new DataAdapter(R.layout.item_view_home_data, items);
        rvData.setLayoutManager(new LinearLayoutManager(getActivity()));
        // setEmptyView with a layout id needs the adapter to be bound to its RecyclerView first,
        // so this order must stay.
        dataAdapter.bindToRecyclerView(rvData);
        dataAdapter.setEmptyView(R.layout.view_empty);

        cooperationAdapter = new CooperationAdapter(R.layout.item_view_cooperation, partnerLogos);
        rvCooperation.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        cooperationAdapter.bindToRecyclerView(rvCooperation);
        // Only btn_supplier is registered as a child click view in DataAdapter.convert, so only
        // that button reaches this listener. Without a ticket it opens login; otherwise it opens
        // the detail screen with the row id, using request code 2.
        rvData.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                if(AppConfig.getTicket().isEmpty()){
                    ActivityUtils.startActivity(getActivity(), LoginActivity.class);
                }else {
                    ActivityUtils.startActivity(getActivity(), TreasureDetailActivity.class, new HashMap<String, Object>() {
                        {
                            put("invitationItemId", ((TreasureListBean.Row) adapter.getItem(position)).getId());
                        }
                    }, 2);
                }
            }
        });
        initLineChart(supplierLineChart);
        // A move that is wider than it is tall disables pull-to-refresh so a banner swipe is not
        // taken as a pull. Example: moving 40 px across and 10 px down disables it. Up or cancel
        // re-enables it, and returning false leaves the events to the banner.
        banner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = event.getY();
                        startX = event.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float endY = event.getY();
                        float endX = event.getX();
                        float distanceX = Math.abs(endX - startX);
                        float distanceY = Math.abs(endY - startY);
                        if (distanceX > distanceY) {
                            swipe.setEnabled(false);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        swipe.setEnabled(true);
                        break;
                }
                return false;
            }
        });

        // Retry shows the spinner again and repeats initData.
        loading.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading.showLoading();
                initData();
            }
        });
        currMonth = Calendar.getInstance().get(Calendar.MONTH)+1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, the toolbar content is pushed down by the status bar height plus 10
            // px.
            toolbar.setPadding(0, getStatusBarHeight() + 10, 0, 0);
        }
    }

    /**
     * Applies fixed styling once: no grid lines, no touch, no legend, right axis off, left axis
     * from 0 in steps of 1, and every x label drawn at the bottom with 20 px of extra bottom
     * offset.
     */
    private void initLineChart(LineChart chart) {
        chart.setDescription("");
        chart.getAxisLeft().setDrawGridLines(false);
        chart.getAxisRight().setDrawGridLines(false);
        chart.getXAxis().setDrawGridLines(false);
        chart.setTouchEnabled(false);
        chart.setExtraOffsets(0, 0, 0, 20);
        XAxis xAxis = chart.getXAxis();
        xAxis.setTextColor(Color.GRAY);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceBetweenLabels(2);
        xAxis.setLabelsToSkip(0);
        // The x minimum is read from the chart here, before any data is set, and then lowered by
        // 0.2.
        xAxis.setAxisMinValue(chart.getXChartMin() - 0.2f);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(Color.GRAY);
        leftAxis.setAxisMinValue(0f);
        leftAxis.setGranularity(1);
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        Legend legend = chart.getLegend();
        legend.setEnabled(false);
    }

    /**
     * Each item becomes an entry at x index month − 1 with its monthly total, and a label "N月".
     * Missing earlier months are padded with zero entries, then both lists are sorted by month so
     * label i matches the entry at index i, as LineData(xLabels, ...) expects.
     */
    private void setLineData(LineChart chart, List<GetStatisticsBean.Item> dataList) {
        chart.clear();
        ArrayList<Entry> entries = new ArrayList<Entry>();
        ArrayList<String> xLabels = new ArrayList<>();
        List<Integer> months = new ArrayList<>();
        // Back to the layout's text, so a month without amounts shows no earlier account's sum.
        tvTotalMonth.setText("本月抢单金额  ¥0");
        for (int i = 0; i < dataList.size(); i++) {
            if(dataList.get(i).getMonth() == currMonth){
                String str = "本月抢单金额  ¥"+ dataList.get(i).getTotalForMonth();
                SpannableStringBuilder style = new SpannableStringBuilder(str);
                // The red span starts after the first six characters and runs to the end, so it
                // colours the currency sign and the amount.
                style.setSpan(new ForegroundColorSpan(Color.RED),6,str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                tvTotalMonth.setText(style);
            }
            months.add(dataList.get(i).getMonth());
        }
        // Months after the latest reported month are not padded; the axis ends at maxMonth.
        int maxMonth = Collections.max(months);
        for (int i = 0; i < dataList.size(); i++) {
            xLabels.add(dataList.get(i).getMonth() + "月");
            int index = dataList.get(i).getMonth() - 1;
            Entry entry = new Entry(dataList.get(i).getTotalForMonth(), index);
            entries.add(entry);
        }

        // Fill months missing before the latest one with zero values
        for (int i = 1; i < maxMonth; i++) {
            String month = i + "月";
            if (!xLabels.contains(month)) {
                xLabels.add(month);
                entries.add(new Entry(0, --i));
            }
        }

        Collections.sort(entries, new SortByMonth());
        Collections.sort(xLabels, new SortMonth());

        LineDataSet lineDataSet = new LineDataSet(entries, "月份");
        lineDataSet.setColor(Color.rgb(255, 208, 140));
        lineDataSet.setCircleColor(Color.rgb(255, 208, 140));
        lineDataSet.setCircleRadius(2f);
        lineDataSet.setHighlightEnabled(false);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setValueTextColor(Color.GRAY);
        lineDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Values are printed as raw floats, e.g. 1200 shows as "1200.0".
                return String.valueOf(value);
            }
        });
        LineData lineData = new LineData(xLabels, lineDataSet);
        lineData.setValueTextSize(10);
        chart.setData(lineData);
    }

    /**
     * Horizontal strip that shows each drawable id from partnerLogos as an image.
     */
    private class CooperationAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
        public CooperationAdapter(int layoutResId, List<Integer> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, Integer res) {
            holder.setImageResource(R.id.img_cooperation, res);
        }
    }

    /**
     * Shows each row's product code, name and quantity and its formatted outOfDate, and registers
     * btn_supplier for the click listener set in initViews.
     */
    private class DataAdapter extends BaseQuickAdapter<TreasureListBean.Row, BaseViewHolder> {
        public DataAdapter(int layoutResId, List<TreasureListBean.Row> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, TreasureListBean.Row item) {
            holder.addOnClickListener(R.id.btn_supplier);
            holder.setText(R.id.tv_ant_code, item.getProduct().getCode());
            holder.setText(R.id.tv_product_name, item.getProduct().getName());
            // Quantity is turned into a String first, because setText with an int would treat it
            // as a resource id.
            holder.setText(R.id.tv_num, "" + item.getProduct().getQuantity());
            holder.setText(R.id.tv_date, UIUtils.getStringDate(item.getOutOfDate()));
        }
    }

    @Override
    public void onRefresh() {
        initData();
        swipe.setRefreshing(false);
    }

    @Override
    public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
        float scrollY = who.getScrollY();
        float headerBarOffsetY = 375;
        float offset = 1 - Math.max((headerBarOffsetY - scrollY) / headerBarOffsetY, 0f);
        toolbar.setBackgroundColor(Color.argb((int) (255 * offset), 0x4b, 0xc0, 0x02));
        tvTitle.setTextColor(Color.argb((int) (240 * offset), 0xf4, 0xf4, 0xf4));
    }

    /**
     * Orders chart entries by ascending x index, which is month − 1.
     */
    private class SortByMonth implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            Entry d1 = (Entry) o1;
            Entry d2 = (Entry) o2;
            if (d1.getXIndex() > d2.getXIndex()) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Strips "月" and compares the numbers, so "10月" sorts after "9月" instead of before "2月" as
     * plain string order would put it.
     */
    private class SortMonth implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            String s1 = (String) o1;
            String s2 = (String) o2;
            if (Integer.parseInt(s1.replace("月", "")) > Integer.parseInt(s2.replace("月", ""))) {
                return 1;
            } else {
                return -1;
            }
        }
    }
}
