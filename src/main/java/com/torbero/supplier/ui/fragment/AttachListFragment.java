/*
 * Shows one bid item in detail and lets the supplier act on it. The fragment loads the item's
 * quantity, tax-inclusive prices, delivery days and status, and shows the panel that matches the
 * status, beside a refreshable list of attachments. From the status panels the user can save or
 * submit a quote, add the item to favourites, mark processing as complete, or withdraw a quote.
 * The constructor stores invitationItemId and id, and these drive the detail and list requests.
 * The detail response fills treasureId for the complete and withdraw calls, and num for the live
 * total shown while a price is typed. Save, submit and withdraw report a "type" extra back to the
 * host activity through setResult.
 */
package com.torbero.supplier.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.adorkable.iosdialog.AlertDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.torbero.supplier.R;
import com.torbero.supplier.api.ApiClient;
import com.torbero.supplier.base.BaseFragment;
import com.torbero.supplier.bean.AddCollectionBean;
import com.torbero.supplier.bean.AttachListBean;
import com.torbero.supplier.bean.CompleteBean;
import com.torbero.supplier.bean.SaveSubmitBean;
import com.torbero.supplier.bean.TreasureBean;
import com.torbero.supplier.bean.WithdrawModifyBean;
import com.torbero.supplier.constant.Constant;
import com.torbero.supplier.observer.MySubcriber;
import com.torbero.supplier.ui.activity.DownloadActivity;
import com.torbero.supplier.ui.activity.EmailShareActivity;
import com.torbero.supplier.ui.activity.MyCollectionActivity;
import com.torbero.supplier.utils.ActivityUtils;
import com.torbero.supplier.utils.UIUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import ezy.ui.layout.LoadingLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 描述：附件列表的fragment
 */
@SuppressLint("ValidFragment")
public class AttachListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Passed to most request subscribers as their loading indicator; its retry action re-runs both
     * initial requests.
     */
    @BindView(R.id.loading)
    LoadingLayout loading;
    @BindView(R.id.swipe)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.rv_data)
    RecyclerView rvData;
    /**
     * Created in initViews; getAttachList's callback dereferences it, so initViews must have run
     * before an attachment response arrives.
     */
    private AttachAdapter adapter;
    /**
     * Starts empty and is handed to the adapter at construction; each attachment response replaces
     * the reference with the server's list.
     */
    public ArrayList<AttachListBean.Attachment> items = new ArrayList<>();
    /**
     * Key for the detail, attachment list, save, submit and favourite requests.
     */
    private int invitationItemId;
    /**
     * Used only as the second argument of the detail request.
     */
    private int id;
    //数量
    @BindView(R.id.tv_num)
    TextView tvNum;
    //含税总金额
    @BindView(R.id.tv_total_price)
    TextView tvTotalPrice;
    //交期
    @BindView(R.id.et_date)
    EditText etDate;
    //含税单价
    @BindView(R.id.et_price)
    EditText etPrice;
    //待报价
    @BindView(R.id.lay_wait_quoted)
    LinearLayout layWaitQuoted;
    //撤回按钮
    @BindView(R.id.btn_supplier)
    TextView btnSupplier;
    //交期
    @BindView(R.id.tv_date)
    TextView tvDate;
    //含税单价
    @BindView(R.id.tv_price)
    TextView tvPrice;
    //标的物id
    private int treasureId;
    //父容器（已签约）
    @BindView(R.id.lay_contract)
    LinearLayout layContract;
    //是否签约
    @BindView(R.id.tv_contract)
    TextView tvContract;
    //签约时间
    @BindView(R.id.tv_contract_time)
    TextView tvContractTime;
    //状态
    @BindView(R.id.btn_status)
    Button btnStatus;
    //失效原因
    @BindView(R.id.tv_failure_causes)
    TextView tvFailureCauses;
    //失效时间
    @BindView(R.id.tv_failure_time)
    TextView tvFailureTime;
    @BindView(R.id.lay_failure)
    RelativeLayout layFailure;
    /**
     * Quantity taken from the detail response and multiplied by the typed unit price; it is 0
     * until that response arrives, so a price typed earlier gives a total of 0.00.
     */
    private int num;

    /**
     * Values are kept only in fields, not in a Bundle; the class-level ValidFragment suppression
     * is what lets a fragment with this constructor pass lint.
     */
    public AttachListFragment(int invitationItemId, int id) {
        this.invitationItemId = invitationItemId;
        this.id = id;
    }

    /**
     * One handler for all action buttons: save and submit send the typed quote for
     * invitationItemId, while the status button and withdraw act on treasureId, which is 0 until
     * the detail response has set it.
     */
    @OnClick({R.id.btn_save, R.id.btn_collection, R.id.btn_submit, R.id.btn_status, R.id.btn_supplier})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.btn_save:
                save(invitationItemId);
                break;
            case R.id.btn_collection:
                addCollection();
                break;
            case R.id.btn_submit:
                submit(invitationItemId);
                break;
            case R.id.btn_status:
                complete(treasureId);
                break;
            case R.id.btn_supplier:
              // Withdrawal asks for confirmation first, and only the positive button calls
              // withdrawModify; the negative listener adds nothing of its own.
              new AlertDialog(getActivity()).init()
                      .setNegativeButtonColor(getResources().getColor(R.color.yellow))
                      .settPositiveButtonColor(getResources().getColor(R.color.green))
                      .setMsg("确认撤回？")
                      .setPositiveButton("确认", new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              withdrawModify(treasureId);
                          }
                      }).setNegativeButton("取消", new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {

                  }
              }).show();
                break;
            default:
                break;
        }
    }



    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, and ButterKnife then binds every @BindView field
        // against this view.
        View view = inflater.inflate(R.layout.fragment_attch_list, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Starts the detail request and then the attachment request straight away without chaining
     * them, so the two responses may arrive in either order.
     */
    @Override
    protected void initData() {
        //对接口获取数据
        ApiClient.getApi().getTreasureDetail(invitationItemId,id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<TreasureBean>(loading) {
                    @Override
                    protected void MyCallBack(TreasureBean treasureBean) {
                        // Stored for the complete and withdraw requests, which key on the bid item
                        // id rather than invitationItemId.
                        treasureId = treasureBean.getBidItem().getId();
                        // Kept so the price watcher can recompute the tax-inclusive total from the
                        // quantity.
                        num = treasureBean.getBidItem().getProduct().getQuantity();
                        tvNum.setText("数量：" + treasureBean.getBidItem().getProduct().getQuantity());
                        // A total of -1.0 is shown as empty text; any other value is appended as
                        // is, so 1250.5 displays as "含税总金额（元）：1250.5".
                        tvTotalPrice.setText("含税总金额（元）：" + (treasureBean.getBidItem().getProduct().getTotalPriceWithTax() == -1.0 ? "" : treasureBean.getBidItem().getProduct().getTotalPriceWithTax()));
                        // The status value picks which panel becomes visible. 0 shows editable
                        // date and price fields filled with the current quote; 1 shows a read-only
                        // quote with the withdraw button; 2 shows the unsigned contract panel; 3
                        // and 4 show the failure panel with their reasons; 5 shows a signed
                        // contract with an enabled completion button; 6 shows it disabled. Any
                        // other value changes nothing.
                        switch (treasureBean.getBidItem().getStatus().getValue()){
                            case 0:
                                //待报价
                                layWaitQuoted.setVisibility(View.VISIBLE);
                                etDate.setVisibility(View.VISIBLE);
                                etPrice.setVisibility(View.VISIBLE);
                                // Negative delivery days render as empty, so the field opens
                                // blank; otherwise the leading "" turns the number into text, so
                                // 15 becomes "15". The price line below does the same.
                                etDate.setText((treasureBean.getBidItem().getDeliveryDays() < 0 ? "" : "" +treasureBean.getBidItem().getDeliveryDays()));
                                etPrice.setText((treasureBean.getBidItem().getProduct().getUnitPriceWithTax() < 0 ? "" : "" +treasureBean.getBidItem().getProduct().getUnitPriceWithTax()));
                                break;
                            case 1:
                                btnSupplier.setVisibility(View.VISIBLE);
                                tvDate.setVisibility(View.VISIBLE);
                                tvPrice.setVisibility(View.VISIBLE);
                                tvDate.setText((treasureBean.getBidItem().getDeliveryDays() < 0 ? "" : "" +treasureBean.getBidItem().getDeliveryDays()));
                                tvPrice.setText((treasureBean.getBidItem().getProduct().getUnitPriceWithTax() < 0 ? "" : "" +treasureBean.getBidItem().getProduct().getUnitPriceWithTax()));
                                break;
                            case 2:
                                //未签约
                                layContract.setVisibility(View.VISIBLE);
                                tvContract.setText("未签约");
                                tvDate.setVisibility(View.VISIBLE);
                                tvPrice.setVisibility(View.VISIBLE);
                                // The unsigned state has no signing time or completion action, so
                                // both views are hidden.
                                tvContractTime.setVisibility(View.GONE);
                                btnStatus.setVisibility(View.GONE);
                                tvDate.setText((treasureBean.getBidItem().getDeliveryDays() < 0 ? "" : "" +treasureBean.getBidItem().getDeliveryDays()));
                                tvPrice.setText((treasureBean.getBidItem().getProduct().getUnitPriceWithTax() < 0 ? "" : "" +treasureBean.getBidItem().getProduct().getUnitPriceWithTax()));
                                break;
                            case 3:
                                //已过截止日期
                                layFailure.setVisibility(View.VISIBLE);
                                tvDate.setVisibility(View.VISIBLE);
                                tvPrice.setVisibility(View.VISIBLE);
                                // The failure time comes from getOutOfDate, formatted by
                                // UIUtils.getStringDate; case 4 differs only in the reason text.
                                tvFailureTime.setText("失效时间：" + UIUtils.getStringDate(treasureBean.getBidItem().getOutOfDate()));
                                tvFailureCauses.setText("失效原因：已过截止日期");
                                tvDate.setText((treasureBean.getBidItem().getDeliveryDays() < 0 ? "" : "" +treasureBean.getBidItem().getDeliveryDays()));
                                tvPrice.setText((treasureBean.getBidItem().getProduct().getUnitPriceWithTax() < 0 ? "" : "" +treasureBean.getBidItem().getProduct().getUnitPriceWithTax()));
                                break;
                            case 4:
                                //招标单已关闭
                                layFailure.setVisibility(View.VISIBLE);
                                tvDate.setVisibility(View.VISIBLE);
                                tvPrice.setVisibility(View.VISIBLE);
                                tvFailureTime.setText("失效时间：" + UIUtils.getStringDate(treasureBean.getBidItem().getOutOfDate()));
                                tvFailureCauses.setText("失效原因：招标单已关闭");
                                tvDate.setText((treasureBean.getBidItem().getDeliveryDays() < 0 ? "" : "" +treasureBean.getBidItem().getDeliveryDays()));
                                tvPrice.setText((treasureBean.getBidItem().getProduct().getUnitPriceWithTax() < 0 ? "" : "" +treasureBean.getBidItem().getProduct().getUnitPriceWithTax()));
                                break;
                            case 5:
                                //已签约–加工中
                                layContract.setVisibility(View.VISIBLE);
                                tvContract.setBackgroundResource(R.mipmap.ic_signed);
                                tvDate.setVisibility(View.VISIBLE);
                                tvPrice.setVisibility(View.VISIBLE);
                                btnStatus.setText("加工完成");
                                btnStatus.setEnabled(true);
                                // The signing-time label is filled from getOutOfDate, the same
                                // field the failure panel uses.
                                tvContractTime.setText("签约时间：" + UIUtils.getStringDate(treasureBean.getBidItem().getOutOfDate()));
                                tvDate.setText((treasureBean.getBidItem().getDeliveryDays() < 0 ? "" : "" +treasureBean.getBidItem().getDeliveryDays()));
                                tvPrice.setText((treasureBean.getBidItem().getProduct().getUnitPriceWithTax() < 0 ? "" : "" +treasureBean.getBidItem().getProduct().getUnitPriceWithTax()));
                                break;
                            case 6:
                                //加工完成
                                layContract.setVisibility(View.VISIBLE);
                                tvContract.setBackgroundResource(R.mipmap.ic_signed);
                                tvDate.setVisibility(View.VISIBLE);
                                tvPrice.setVisibility(View.VISIBLE);
                                btnStatus.setText("已完成");
                                btnStatus.setEnabled(false);
                                tvContractTime.setText("签约时间：" + UIUtils.getStringDate(treasureBean.getBidItem().getOutOfDate()));
                                tvDate.setText((treasureBean.getBidItem().getDeliveryDays() < 0 ? "" : "" +treasureBean.getBidItem().getDeliveryDays()));
                                tvPrice.setText((treasureBean.getBidItem().getProduct().getUnitPriceWithTax() < 0 ? "" : "" +treasureBean.getBidItem().getProduct().getUnitPriceWithTax()));
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
        // Runs right after the detail request is subscribed, not in its callback, so the
        // attachment list does not wait on the detail.
        getAttachList();
    }

    //获取附件的列表数据
    private void getAttachList() {
        // Attachments are fetched by invitationItemId alone; this same method serves the first
        // load, pull-to-refresh and retry.
        ApiClient.getApi().getAttachList(invitationItemId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<AttachListBean>(loading) {
                    @Override
                    protected void MyCallBack(AttachListBean attachListBean) {
                        //刷新ui
                        loading.showContent();
                        // The field is pointed at the new list and setNewData swaps the adapter's
                        // data, so items and the adapter keep sharing one list after each load.
                        items = attachListBean.getAttachments();
                        adapter.setNewData(items);
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Views are wired here, once ButterKnife has bound them in initView.
        super.onViewCreated(view, savedInstanceState);
        //初始化view
        initViews();

    }

    /**
     * Sets up the list, the empty view, refresh and retry handling, the clicks on attachment rows
     * and the live total-price watcher.
     */
    private void initViews(){
        adapter = new AttachAdapter(R.layout.item_view_attach, items);
        rvData.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.bindToRecyclerView(rvData);
        // The layout-id overload of setEmptyView inflates against the RecyclerView the adapter is
        // bound to, so it has to come after bindToRecyclerView.
        adapter.setEmptyView(R.layout.view_empty);
        refreshLayout.setOnRefreshListener(this);
        //loading的点击事件
        loading.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击重新加载数据
                loading.showLoading();
                // Retry re-runs both the detail and the attachment request, not just the one that
                // failed.
                initData();
            }
        });

        //列表的item点击事件
        rvData.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(final BaseQuickAdapter adapter, View view, final int position) {
                switch (view.getId()){
                    //点击文件名
                    case R.id.tv_name:
                        // The double-brace map carries the tapped attachment under the key "item"
                        // to the download screen.
                        ActivityUtils.startActivity(getActivity(), DownloadActivity.class, new HashMap<String, Object>(){
                            {
                                put("item", adapter.getItem(position));
                            }
                        });
                        break;
                    //点击分享图标
                    case R.id.img_share:
                        showShareDialog((AttachListBean.Attachment) adapter.getItem(position));
                        break;
                    default:
                        break;
                }

            }
        });

        etPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                // Caps the typed price at two decimals and then refreshes the total shown.
                String temp = edt.toString();
                // A dot at index 0 fails the posDot > 0 test, so input such as ".123" is not
                // trimmed here.
                int posDot = temp.indexOf(".");
                //最多保留两位小数
                if (posDot > 0 && temp.length() - posDot - 1 > 2)
                {
                    // Deletes one character past the second decimal. Changing the Editable calls
                    // this watcher again, so pasted "1.23456" loses a character per pass, going to
                    // "1.2356", then "1.236", then "1.23".
                    edt.delete(posDot + 3, posDot + 4);
                }
                // Empty text or a lone decimal point counts as a price of 0, so clearing the field
                // shows a total of 0.00.
                float price = 0;
                if (!edt.toString().isEmpty() && !edt.toString().equals(".")){
                    price = Float.valueOf(edt.toString());
                }
                // The "##0.00" pattern always prints two decimals and at least one integer digit.
                // For example, num 3 with price 12.5 shows 37.50, and num 1 with price 0.5 shows
                // 0.50.
                DecimalFormat format = new DecimalFormat("##0.00");//格式化小数

                // The result overwrites the server-supplied total set in the detail callback.
                tvTotalPrice.setText("含税总金额（元）：" + format.format( num * price));
            }
        });
    }

    /**
     * Each row shows only the file name; the row actions are handled by the child-click listener
     * set in initViews.
     */
    private class AttachAdapter extends BaseQuickAdapter<AttachListBean.Attachment, BaseViewHolder>{

        public AttachAdapter(int layoutResId, List<AttachListBean.Attachment> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, AttachListBean.Attachment item) {
            // Registers the share icon and file name as clickable children; without this the item
            // child listener in initViews never fires for them.
            holder.addOnClickListener(R.id.img_share);
            holder.addOnClickListener(R.id.tv_name);
            holder.setText(R.id.tv_name, item.getFileName());
        }
    }


    /**
     * Reloads only the attachment list, not the detail panel, and stops the spinner at once
     * instead of waiting for the response.
     */
    @Override
    public void onRefresh() {
        getAttachList();
        refreshLayout.setRefreshing(false);
    }

    //保存招标单
    private void save(int invitationItemId){
        // Validates the typed quote, then sends it with action 1, which marks a save as opposed to
        // a submit.
        JSONObject params = new JSONObject();
        String date = etDate.getText().toString().trim();
        String price = etPrice.getText().toString().trim();
        if (date.isEmpty()){
            UIUtils.makeToast("请输入交期");
        }else if (price.isEmpty() || price.equals(".")){
            UIUtils.makeToast("请输入含税单价");
        }else {
            // Text that passes the empty checks is parsed here, and the value checks follow.
            int dateNum = Integer.parseInt(date);
            double priceNum = Double.valueOf(price);
            // A delivery of "0" days fails the dateNum < 1 test and gets the same prompt as an
            // empty field; prices of 0 or less are rejected the same way.
            if (dateNum < 1){
                UIUtils.makeToast("请输入交期");
            }else if (priceNum <= 0){
                UIUtils.makeToast("请输入含税单价");
            }else {
                try {
                    params.put("invitationItemId", invitationItemId);
                    params.put("unitPriceWithTax", priceNum);
                    params.put("deliveryDays", dateNum);
                    params.put("action", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The quote is sent as a JSON body with a UTF-8 content type; save and submit
                // share this endpoint and differ only in the action value.
                ApiClient.getApi().saveSubmit(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new MySubcriber<SaveSubmitBean>(loading) {
                            @Override
                            protected void MyCallBack(SaveSubmitBean saveSubmitBean) {
                                // The screen may have been left before the answer came.
                                if (getActivity() == null) {
                                    return;
                                }
                                // Success is judged by the status code inside the response body,
                                // not by the transport.
                                if (saveSubmitBean.getStatusCode() == 200){
                                    //成功
                                    new AlertDialog(getActivity()).initToast()
                                            .setToastMessage(saveSubmitBean.getMessage()).showToast();
                                    //返回刷新数据
                                    Intent intent = new Intent();
                                    // setResult alone does not close the screen, so the SAVED type
                                    // reaches the caller only when the activity later finishes.
                                    intent.putExtra("type", Constant.TreasureType.SAVED);
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                }else {
                                    //失败
                                    if (saveSubmitBean.getErrors() != null && saveSubmitBean.getErrors().get(0).getMessage() != null){
                                        new AlertDialog(getActivity()).initToast()
                                                .setToastMessage(saveSubmitBean.getErrors().get(0).getMessage()).showToast();
                                    }
                                }
                            }

                            @Override
                            protected void ErrorCallBack(Throwable e) {

                            }
                        });
            }
        }
    }

    //提交招标单
    private void submit(int invitationItemId){
        // Uses the same checks as save, but sends action 0 and closes the activity on success.
        String date = etDate.getText().toString().trim();
        String price = etPrice.getText().toString().trim();
        if (date.isEmpty()){
            UIUtils.makeToast("请输入交期");
        }else if (price.isEmpty() || price.equals(".")){
            UIUtils.makeToast("请输入含税单价");
        }else {
            int dateNum = Integer.parseInt(date);
            double priceNum = Double.valueOf(price);
            if (dateNum < 1){
                UIUtils.makeToast("请输入交期");
            }else if (priceNum <= 0){
                UIUtils.makeToast("请输入含税单价");
            }else {

                JSONObject params = new JSONObject();
                try {
                    params.put("invitationItemId", invitationItemId);
                    params.put("unitPriceWithTax", priceNum);
                    params.put("deliveryDays", dateNum);
                    params.put("action", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ApiClient.getApi().saveSubmit(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new MySubcriber<SaveSubmitBean>(loading) {
                            @Override
                            protected void MyCallBack(SaveSubmitBean saveSubmitBean) {
                                // The screen may have been left before the answer came.
                                if (getActivity() == null) {
                                    return;
                                }
                                if (saveSubmitBean.getStatusCode() == 200){
                                    //成功
                                    //返回刷新数据
                                    Intent intent = new Intent();
                                    intent.putExtra("type", Constant.TreasureType.WAITQUOTED);
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    // Closes the screen after a successful submit, so the caller
                                    // receives WAITQUOTED straight away.
                                    getActivity().finish();
                                }else {
                                    //失败
                                    if (saveSubmitBean.getErrors() != null && saveSubmitBean.getErrors().get(0).getMessage() != null){
                                        new AlertDialog(getActivity()).initToast()
                                                .setToastMessage(saveSubmitBean.getErrors().get(0).getMessage()).showToast();
                                    }
                                }
                            }

                            @Override
                            protected void ErrorCallBack(Throwable e) {

                            }
                        });
            }
        }
    }

    //添加收藏
    private void addCollection(){
        // Adds invitationItemId to the favourites. On success a dialog offers to open the
        // favourites screen or to stay here.
        ApiClient.getApi().addCollection(invitationItemId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<AddCollectionBean>(loading) {
                    @Override
                    protected void MyCallBack(AddCollectionBean addCollectionBean) {
                        // The screen may have been left before the answer came.
                        if (getActivity() == null) {
                            return;
                        }
                        if (addCollectionBean.getStatusCode() == 200){
                            //成功
                            new AlertDialog(getActivity()).init()
                                    .setNegativeButtonColor(getResources().getColor(R.color.yellow))
                                    .settPositiveButtonColor(getResources().getColor(R.color.green))
                                    .setMsg("收藏成功")
                                    .setPositiveButton("查看收藏夹", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Opens the favourites screen, passing true as the
                                            // third argument to ActivityUtils.startActivity.
                                            ActivityUtils.startActivity(getActivity(), MyCollectionActivity.class, true);
                                        }
                                    }).setNegativeButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                        }else {
                            //失败
                            if (addCollectionBean.getErrors() != null && addCollectionBean.getErrors().get(0).getMessage() != null){
                                new AlertDialog(getActivity()).initToast()
                                        .setToastMessage(addCollectionBean.getErrors().get(0).getMessage())
                                        .showToast();
                            }
                        }
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
    }

    //状态改为完成
    private void complete(int treasureId){
        // Unlike the other requests, this subscriber gets no loading layout. The button is
        // switched to its completed state locally, without reloading the detail.
        ApiClient.getApi().sendComplete(treasureId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<CompleteBean>() {
                    @Override
                    protected void MyCallBack(CompleteBean completeBean) {
                        // The screen may have been left before the answer came.
                        if (getActivity() == null) {
                            return;
                        }
                        // Both the status code and the isSuccessfully flag must hold; otherwise
                        // nothing visible happens.
                        if (completeBean.getStatusCode() == 200 && completeBean.isSuccessfully()){
                            btnStatus.setEnabled(false);
                            btnStatus.setText("已完成");
                            new AlertDialog(getActivity()).initToast()
                                    .setToastMessage("已完成").showToast();
                        }
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
    }

    //撤回修改
    private void withdrawModify(int treasureId){
        // Withdraws the quote for treasureId; on success it returns QUOTED to the caller and
        // closes the screen.
        ApiClient.getApi().withdrawModify(treasureId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<WithdrawModifyBean>(loading) {
                    @Override
                    protected void MyCallBack(WithdrawModifyBean withdrawModifyBean) {
                        // The screen may have been left before the answer came.
                        if (getActivity() == null) {
                            return;
                        }
                        if (withdrawModifyBean.getStatusCode() == 200){
                            //成功
                            Intent intent = new Intent();
                            intent.putExtra("type", Constant.TreasureType.QUOTED);
                            intent.putExtra("message", withdrawModifyBean.getMessage());
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }else {
                            //失败
                            if (withdrawModifyBean.getErrors() != null && withdrawModifyBean.getErrors().get(0).getMessage() != null){
                                new AlertDialog(getActivity()).initToast()
                                        .setToastMessage(withdrawModifyBean.getErrors().get(0).getMessage()).showToast();
                            }
                        }
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
    }


    //分享的事件
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Each share outcome is reported as a toast that starts with the platform value's
            // text.
            UIUtils.makeToast(platform + " 分享成功啦");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            UIUtils.makeToast(platform + " 分享失败啦");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            UIUtils.makeToast(platform + " 分享取消了");
        }
    };

    /**
     * Shows a share sheet for one attachment at the bottom of the screen. The decor padding is
     * zeroed so the MATCH_PARENT width reaches both screen edges.
     */
    private void showShareDialog(final AttachListBean.Attachment item){
        //显示分享台
        View view = View.inflate(getActivity(), R.layout.view_custom_share_board, null);
        TextView tvShareTitle = view.findViewById(R.id.tv_share_title);
        tvShareTitle.setText("分享当前附件：请选择要分享的平台");
        final Dialog dialog = new Dialog(getActivity(), R.style.common_dialog);
        dialog.setContentView(view);
        dialog.show();
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every choice, cancel included, falls through to dismiss; the QQ entry only shows
                // an "under construction" toast.
                switch (v.getId()){
                    case R.id.lay_qq_share:
                        UIUtils.makeToast("功能建设中");
                        break;
                    case R.id.lay_weixin_share:
                        share(SHARE_MEDIA.WEIXIN, item);
                        break;
                    case R.id.lay_email_share:
                        //邮件分享
                        ArrayList<AttachListBean.Attachment> attachList = new ArrayList<AttachListBean.Attachment>();
                        attachList.add(item);
                        Intent intent = new Intent();
                        // The email screen receives a one-element ArrayList under "attachList", so
                        // it can use the same extra when there are several attachments.
                        intent.putExtra("attachList", attachList);
                        intent.setClass(getActivity(), EmailShareActivity.class);
                        getActivity().startActivity(intent);
                        break;
                    case R.id.btn_cancel_share:
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        };
        view.findViewById(R.id.lay_qq_share).setOnClickListener(listener);
        view.findViewById(R.id.lay_weixin_share).setOnClickListener(listener);
        view.findViewById(R.id.lay_email_share).setOnClickListener(listener);
        view.findViewById(R.id.btn_cancel_share).setOnClickListener(listener);
    }

    /**
     * Shares the attachment as a web link to its URL, with the file name as both title and
     * description and the app icon as thumbnail; the outcome goes to umShareListener.
     */
    private void share(SHARE_MEDIA platform , AttachListBean.Attachment item){
        //附件的分享
        UMWeb web = new UMWeb(item.getUrl());
        web.setTitle(item.getFileName());//标题
        web.setThumb(new UMImage(getActivity(), R.mipmap.ic_launcher));  //缩略图
        web.setDescription(item.getFileName());//描述
        new ShareAction(getActivity()).setPlatform(platform)
                .withMedia(web)
                .setCallback(umShareListener)
                .share();
    }
}
