/*
 * Shows one bid item's details to a supplier and lets them quote on it, save a draft, add it to a
 * collection, mark processing done or withdraw a quote. The constructor ids select the item, and
 * initData loads it once through ApiClient. That reply fills the labels, stores the quantity and
 * the bid item's own id in fields, and reveals only the widgets for the item's status code. The
 * price watcher multiplies the typed unit price by that stored quantity to show a live total.
 * Button clicks go through onClick to methods that post on the io scheduler, handle replies on the
 * main thread and often pass a result type back to the host activity.
 */
package com.torbero.supplier.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.adorkable.iosdialog.AlertDialog;
import com.torbero.supplier.R;
import com.torbero.supplier.api.ApiClient;
import com.torbero.supplier.base.BaseFragment;
import com.torbero.supplier.bean.AddCollectionBean;
import com.torbero.supplier.bean.CompleteBean;
import com.torbero.supplier.bean.SaveSubmitBean;
import com.torbero.supplier.bean.TreasureBean;
import com.torbero.supplier.bean.WithdrawModifyBean;
import com.torbero.supplier.constant.Constant;
import com.torbero.supplier.observer.MySubcriber;
import com.torbero.supplier.ui.activity.MyCollectionActivity;
import com.torbero.supplier.utils.ActivityUtils;
import com.torbero.supplier.utils.UIUtils;

import java.text.DecimalFormat;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Bid-detail screen for a supplier. The ValidFragment lint check is suppressed because the two ids
 * arrive through a constructor with arguments rather than a no-argument constructor plus an
 * arguments Bundle.
 */
@SuppressLint("ValidFragment")
public class BasicInfoFragment extends BaseFragment {
    /**
     * Views injected by ButterKnife.bind in initView; they hold nothing before that call, so no
     * code that touches them may run earlier. The optional wait-quoted, contract and failure
     * sections are revealed per status in initData.
     */
    @BindView(R.id.et_date)
    EditText etDate;
    @BindView(R.id.et_price)
    EditText etPrice;
    @BindView(R.id.tv_inquiry_num)
    TextView tvInquiryNum;
    @BindView(R.id.tv_ant_code)
    TextView tvAntCode;
    @BindView(R.id.tv_product_name)
    TextView tvProductName;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_materials)
    TextView tvMaterials;
    @BindView(R.id.tv_delivery_time)
    TextView tvDeliveryTime;
    @BindView(R.id.tv_contract)
    TextView tvContract;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_contract_time)
    TextView tvContractTime;
    @BindView(R.id.tv_failure_time)
    TextView tvFailureTime;
    @BindView(R.id.tv_failure_causes)
    TextView tvFailureCauses;
    @BindView(R.id.tv_remark)
    TextView tvRemark;
    @BindView(R.id.tv_total_price)
    TextView tvTotalPrice;
    @BindView(R.id.lay_wait_quoted)
    LinearLayout layWaitQuoted;
    @BindView(R.id.lay_contract)
    LinearLayout layContract;
    @BindView(R.id.lay_failure)
    RelativeLayout layFailure;
    /**
     * Acts as the processing-complete action: initData enables it only for status 5, and complete
     * disables it after a successful reply.
     */
    @BindView(R.id.btn_status)
    Button btnStatus;
    @BindView(R.id.tv_num)
    TextView tvNum;
    /**
     * Declared as a TextView although its id is a button id; initData shows it only for status 1,
     * and a click opens the withdraw confirmation.
     */
    @BindView(R.id.btn_supplier)
    TextView btnSupplier;
    /**
     * id and invitationItemId come from the constructor and select the item to load. treasureId
     * and num are filled only when the detail reply arrives, so they stay 0 until then.
     */
    private int id;
    private int treasureId;
    /**
     * Product quantity from the detail reply; the price watcher multiplies by it, so a price typed
     * before the reply arrives gives a total of 0.00.
     */
    private int num;
    private int invitationItemId;

    /**
     * Stores the two ids used by initData's request; invitationItemId is also the id that save,
     * submit and addCollection send.
     */
    public BasicInfoFragment(int invitationItemId, int id) {
        this.invitationItemId = invitationItemId;
        this.id = id;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_basic_info, container, false);
        // Binding must happen here, before onViewCreated, because initViews reads etPrice straight
        // away.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after initView has returned the bound view, so the watcher is attached to a field
        // that is already set.
        initViews();
    }

    private void initViews() {
        // Only afterTextChanged does work: each time the price text changes it trims extra
        // decimals and then refreshes the total.
        etPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                String temp = edt.toString();


                // Limit the price to two decimal places
                int posDot = temp.indexOf(".");
                // posDot greater than 0 requires at least one digit before the dot. Example:
                // "12.345" has posDot 2 and length 6, which gives 3 decimals, so delete(5, 6)
                // drops the third decimal and leaves "12.34".
                if (posDot > 0) {
                    if (temp.length() - posDot - 1 > 2) {
                        // Deleting from the Editable fires this watcher again with the shortened
                        // text, which then passes the check above.
                        edt.delete(posDot + 3, posDot + 4);
                    }
                }
                // An empty field or a lone decimal point counts as price 0, so clearing the box
                // shows a total of 0.00 instead of parsing text that is no number.
                float price = 0;
                // Reads the Editable again instead of temp, because the delete above may have
                // changed its text.
                if (!edt.toString().isEmpty() && !edt.toString().equals(".")) {
                    price = Float.valueOf(edt.toString());
                }

                // The pattern "##0.00" keeps at least one integer digit and exactly two decimals.
                // Example: num 10 and price 12.34 give 123.4, shown as 123.40; num 3 and price 0.1
                // show 0.30.
                DecimalFormat format = new DecimalFormat("##0.00");
                tvTotalPrice.setText("含税总金额（元）：" + format.format(num * price));
            }
        });
    }

    @Override
    protected void initData() {
        // Fetches the detail once for the constructor ids. The request runs on the io scheduler
        // and the callback on the main thread, so the callback may touch views directly.
        // ErrorCallBack has no body, so after a failure the labels keep their layout defaults and
        // treasureId and num stay 0.
        ApiClient.getApi()
                .getTreasureDetail(invitationItemId, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<TreasureBean>() {
                    @Override
                    protected void MyCallBack(TreasureBean treasureBean) {
                        // treasureId is the bid item's own id, which complete and withdrawModify
                        // later send; it is read from the reply, not taken from the constructor
                        // ids.
                        treasureId = treasureBean.getBidItem().getId();
                        // num must be set before the status switch below, because filling etPrice
                        // there fires the watcher, which multiplies by num.
                        num = treasureBean.getBidItem().getProduct().getQuantity();
                        tvInquiryNum.setText("询价单号：" + treasureBean.getBidItem().getEnquiryOrderNumber());
                        tvAntCode.setText("蚂蚁型号：" + treasureBean.getBidItem().getProduct().getCode());
                        tvProductName.setText("产品名称：" + treasureBean.getBidItem().getProduct().getName());
                        tvDate.setText("截止日期：" + UIUtils.getStringDate(treasureBean.getBidItem().getOutOfDate()));
                        tvMaterials.setText("材料：" + treasureBean.getBidItem().getProduct().getMaterials());
                        tvRemark.setText("备注：" + treasureBean.getBidItem().getRemark());
                        tvNum.setText("数量：" + treasureBean.getBidItem().getProduct().getQuantity());
                        // A value of -1 marks a missing amount and is shown as an empty suffix.
                        // The same -1 check is repeated below for delivery days and unit price.
                        tvTotalPrice.setText("含税总金额（元）：" + (treasureBean.getBidItem().getProduct().getTotalPriceWithTax()==-1?"":treasureBean.getBidItem().getProduct().getTotalPriceWithTax()));
                        // Each status shows only its own set of views. Any value outside 0 to 6
                        // matches no case and leaves every optional section as the layout defines
                        // it.
                        switch (treasureBean.getBidItem().getStatus().getValue()) {
                            case 0://待报价
                                layWaitQuoted.setVisibility(View.VISIBLE);
                                etDate.setVisibility(View.VISIBLE);
                                etPrice.setVisibility(View.VISIBLE);
                                // Only this status shows editable inputs. They are pre-filled from
                                // the reply unless the value is -1, and setting etPrice triggers
                                // the total recalculation.
                                etDate.setText(treasureBean.getBidItem().getDeliveryDays()==-1?"":("" + treasureBean.getBidItem().getDeliveryDays()));
                                etPrice.setText(treasureBean.getBidItem().getProduct().getUnitPriceWithTax()==-1?"":(""+treasureBean.getBidItem().getProduct().getUnitPriceWithTax()));
                                break;
                            case 1://已报价
                                // Status 1 reveals btnSupplier, the way into withdrawModify, and
                                // shows delivery days and price as read-only text.
                                btnSupplier.setVisibility(View.VISIBLE);
                                tvDeliveryTime.setVisibility(View.VISIBLE);
                                tvPrice.setVisibility(View.VISIBLE);
                                tvDeliveryTime.setText(treasureBean.getBidItem().getDeliveryDays()==-1?"":(""+treasureBean.getBidItem().getDeliveryDays()));
                                tvPrice.setText(treasureBean.getBidItem().getProduct().getUnitPriceWithTax()==-1?"":(""+treasureBean.getBidItem().getProduct().getUnitPriceWithTax()));
                                break;
                            case 2://未签约
                                layContract.setVisibility(View.VISIBLE);
                                tvContract.setText("未签约");
                                tvDeliveryTime.setVisibility(View.VISIBLE);
                                tvPrice.setVisibility(View.VISIBLE);
                                // Within the contract section this status hides the contract time
                                // and btnStatus, because it has no signing and nothing to
                                // complete.
                                tvContractTime.setVisibility(View.GONE);
                                btnStatus.setVisibility(View.GONE);
                                tvDeliveryTime.setText(treasureBean.getBidItem().getDeliveryDays()==-1?"":(""+treasureBean.getBidItem().getDeliveryDays()));
                                tvPrice.setText(treasureBean.getBidItem().getProduct().getUnitPriceWithTax()==-1?"":(""+treasureBean.getBidItem().getProduct().getUnitPriceWithTax()));
                                break;
                            case 3://已失效 过截止日期
                                // Statuses 3 and 4 differ only in the failure-cause text; both
                                // show getOutOfDate as the failure time.
                                layFailure.setVisibility(View.VISIBLE);
                                tvDeliveryTime.setVisibility(View.VISIBLE);
                                tvPrice.setVisibility(View.VISIBLE);
                                tvFailureTime.setText("失效时间：" + UIUtils.getStringDate(treasureBean.getBidItem().getOutOfDate()));
                                tvFailureCauses.setText("失效原因：已过截止日期");
                                tvDeliveryTime.setText(treasureBean.getBidItem().getDeliveryDays()==-1?"":(""+treasureBean.getBidItem().getDeliveryDays()));
                                tvPrice.setText(treasureBean.getBidItem().getProduct().getUnitPriceWithTax()==-1?"":(""+treasureBean.getBidItem().getProduct().getUnitPriceWithTax()));
                                break;
                            case 4://失效 已关闭
                                layFailure.setVisibility(View.VISIBLE);
                                tvDeliveryTime.setVisibility(View.VISIBLE);
                                tvPrice.setVisibility(View.VISIBLE);
                                tvFailureTime.setText("失效时间：" + UIUtils.getStringDate(treasureBean.getBidItem().getOutOfDate()));
                                tvFailureCauses.setText("失效原因：招标单已关闭");
                                tvDeliveryTime.setText(treasureBean.getBidItem().getDeliveryDays()==-1?"":(""+treasureBean.getBidItem().getDeliveryDays()));
                                tvPrice.setText(treasureBean.getBidItem().getProduct().getUnitPriceWithTax()==-1?"":(""+treasureBean.getBidItem().getProduct().getUnitPriceWithTax()));
                                break;
                            case 5://已签约  可完成
                                // Status 5 is the only case that enables btnStatus, so it is the
                                // only state from which complete can be triggered.
                                layContract.setVisibility(View.VISIBLE);
                                tvContract.setBackgroundResource(R.mipmap.ic_signed);
                                tvDeliveryTime.setVisibility(View.VISIBLE);
                                tvPrice.setVisibility(View.VISIBLE);
                                btnStatus.setText("加工完成");
                                btnStatus.setEnabled(true);
                                tvContractTime.setText("签约时间：" + UIUtils.getStringDate(treasureBean.getBidItem().getOutOfDate()));
                                tvDeliveryTime.setText(treasureBean.getBidItem().getDeliveryDays()==-1?"":(""+treasureBean.getBidItem().getDeliveryDays()));
                                tvPrice.setText(treasureBean.getBidItem().getProduct().getUnitPriceWithTax()==-1?"":(""+treasureBean.getBidItem().getProduct().getUnitPriceWithTax()));
                                break;
                            case 6://已完成
                                // Status 6 uses the same contract layout with btnStatus disabled
                                // and labelled as completed, the same state that complete sets
                                // after success.
                                layContract.setVisibility(View.VISIBLE);
                                tvContract.setBackgroundResource(R.mipmap.ic_signed);
                                tvDeliveryTime.setVisibility(View.VISIBLE);
                                tvPrice.setVisibility(View.VISIBLE);
                                btnStatus.setText("已完成");
                                btnStatus.setEnabled(false);
                                tvContractTime.setText("签约时间：" + UIUtils.getStringDate(treasureBean.getBidItem().getOutOfDate()));
                                tvDeliveryTime.setText(treasureBean.getBidItem().getDeliveryDays()==-1?"":(""+treasureBean.getBidItem().getDeliveryDays()));
                                tvPrice.setText(treasureBean.getBidItem().getProduct().getUnitPriceWithTax()==-1?"":(""+treasureBean.getBidItem().getProduct().getUnitPriceWithTax()));
                                break;

                        }
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
    }

    @OnClick({R.id.btn_save, R.id.btn_collection, R.id.btn_submit, R.id.btn_status, R.id.btn_supplier})
    public void onClick(View view) {
        // Dispatches the five buttons bound by @OnClick. save and submit validate the input first,
        // while complete and withdrawModify ask for confirmation in a dialog first.
        switch (view.getId()) {
            case R.id.btn_save://保存
                save(invitationItemId);
                break;
            case R.id.btn_collection://收藏
                addCollection();
                break;
            case R.id.btn_submit://提交
                submit(invitationItemId);
                break;
            case R.id.btn_status:
                // Confirming sends treasureId, so this depends on initData's reply having arrived.
                // The cancel listener has no body, so that button just closes the dialog.
                new AlertDialog(getActivity()).init()
                        .setNegativeButtonColor(getResources().getColor(R.color.yellow))
                        .settPositiveButtonColor(getResources().getColor(R.color.green))
                        .setMsg("确认加工完成？")
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                complete(treasureId);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                break;
            case R.id.btn_supplier://供方修改
                // Same dialog pattern as the completion dialog, but confirming calls
                // withdrawModify with treasureId.
                new AlertDialog(getActivity()).init()
                        .setNegativeButtonColor(getResources().getColor(R.color.yellow))
                        .settPositiveButtonColor(getResources().getColor(R.color.green))
                        .setMsg("确认撤回？")
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                withdrawModify(treasureId);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                break;
        }
    }

    /**
     * Marks the bid item treasureId as completed. Success needs both
     * status code 200 and isSuccessfully; only then does the button switch to the completed state
     * and the server message appear as a toast.
     */
    private void complete(int treasureId) {
        ApiClient.getApi()
                .sendComplete(treasureId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<CompleteBean>() {
                    @Override
                    protected void MyCallBack(CompleteBean completeBean) {
                        // The screen may have been left before the answer came.
                        if (getActivity() == null) {
                            return;
                        }
                        if (completeBean.getStatusCode() == 200 && completeBean.isSuccessfully()) {
                            btnStatus.setEnabled(false);
                            btnStatus.setText("已完成");
                            new AlertDialog(getActivity()).initToast().setToastMessage(completeBean.getMessage()).showToast();
                        }
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
    }

    /**
     * Saves a draft quote with action 1. Unlike submit, it keeps the screen open and only sets the
     * activity result to SAVED.
     */
    private void save(int invitationItemId) {
        JSONObject params = new JSONObject();
        String date = etDate.getText().toString().trim();
        String price = etPrice.getText().toString().trim();
        // Checks run in order: both fields must be non-empty, then days must be at least 1 and
        // price above 0. Any failure shows a toast and sends nothing. Example: days "0" with price
        // "5" fails the days check.
        if (date.isEmpty()) {
            UIUtils.makeToast("请输入交期");
        } else if (price.isEmpty() || price.equals(".")) {
            UIUtils.makeToast("请输入含税单价");
        } else {
            // Parsing happens only after the empty checks, so empty text or a lone point never
            // reaches parseInt or valueOf.
            int dateNum = Integer.parseInt(date);
            double priceNum = Double.valueOf(price);
            if (dateNum < 1) {
                UIUtils.makeToast("请输入交期");
            } else if (priceNum <= 0) {
                UIUtils.makeToast("请输入含税单价");
            } else {
                try {
                    params.put("invitationItemId", invitationItemId);
                    params.put("unitPriceWithTax", priceNum);
                    params.put("deliveryDays", dateNum);
                    params.put("action", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The JSON body goes to the same saveSubmit endpoint that submit uses; only the
                // action field tells the two requests apart.
                ApiClient.getApi()
                        .saveSubmit(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new MySubcriber<SaveSubmitBean>() {
                            @Override
                            protected void MyCallBack(SaveSubmitBean saveSubmitBean) {
                                // The screen may have been left before the answer came.
                                if (getActivity() == null) {
                                    return;
                                }
                                // On 200 the host activity gets RESULT_OK with type SAVED but
                                // stays open. Otherwise the first error's message is shown as a
                                // toast, if it has one.
                                if (saveSubmitBean.getStatusCode() == 200) {
                                    new AlertDialog(getActivity()).initToast().setToastMessage(saveSubmitBean.getMessage()).showToast();
                                    Intent intent = new Intent();
                                    intent.putExtra("type", Constant.TreasureType.SAVED);
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                } else if (saveSubmitBean.getErrors() != null && saveSubmitBean.getErrors().get(0).getMessage() != null) {
                                    new AlertDialog(getActivity()).initToast().setToastMessage(saveSubmitBean.getErrors().get(0).getMessage()).showToast();
                                }
                            }

                            @Override
                            protected void ErrorCallBack(Throwable e) {

                            }
                        });
            }
        }
    }


    /**
     * Same validation and request body as save except action 0. A 200 reply returns WAITQUOTED to
     * the host activity and finishes it.
     */
    private void submit(int invitationItemId) {
        String date = etDate.getText().toString().trim();
        String price = etPrice.getText().toString().trim();
        if (date.isEmpty()) {
            UIUtils.makeToast("请输入交期");
        } else if (price.isEmpty() || price.equals(".")) {
            UIUtils.makeToast("请输入含税单价");
        } else {
            int dateNum = Integer.parseInt(date);
            double priceNum = Double.valueOf(price);
            if (dateNum < 1) {
                UIUtils.makeToast("请输入交期");
            } else if (priceNum <= 0) {
                UIUtils.makeToast("请输入含税单价");
            } else {
                JSONObject params = new JSONObject();
                try {
                    params.put("invitationItemId", invitationItemId);
                    params.put("unitPriceWithTax", priceNum);
                    params.put("deliveryDays", dateNum);
                    params.put("action", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ApiClient.getApi()
                        .saveSubmit(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new MySubcriber<SaveSubmitBean>() {
                            @Override
                            protected void MyCallBack(SaveSubmitBean saveSubmitBean) {
                                // The screen may have been left before the answer came.
                                if (getActivity() == null) {
                                    return;
                                }
                                // setResult comes before finish so that the caller receives the
                                // WAITQUOTED type when this activity closes.
                                if (saveSubmitBean.getStatusCode() == 200) {
                                    Intent intent = new Intent();
                                    intent.putExtra("type", Constant.TreasureType.WAITQUOTED);
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                } else if (saveSubmitBean.getErrors() != null && saveSubmitBean.getErrors().get(0).getMessage() != null) {
                                    new AlertDialog(getActivity()).initToast().setToastMessage(saveSubmitBean.getErrors().get(0).getMessage()).showToast();
                                }
                            }

                            @Override
                            protected void ErrorCallBack(Throwable e) {

                            }
                        });
            }
        }
    }

    /**
     * Adds invitationItemId to the collection. On 200 a dialog offers to open MyCollectionActivity
     * through ActivityUtils or simply close; other replies show the first error message as a
     * toast.
     */
    private void addCollection() {
        ApiClient.getApi()
                .addCollection(invitationItemId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<AddCollectionBean>() {
                    @Override
                    protected void MyCallBack(AddCollectionBean addCollectionBean) {
                        // The screen may have been left before the answer came.
                        if (getActivity() == null) {
                            return;
                        }
                        if (addCollectionBean.getStatusCode() == 200) {
                            new AlertDialog(getActivity()).init()
                                    .setNegativeButtonColor(getResources().getColor(R.color.yellow))
                                    .settPositiveButtonColor(getResources().getColor(R.color.green))
                                    .setMsg("收藏成功")
                                    .setPositiveButton("查看收藏夹", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ActivityUtils.startActivity(getActivity(), MyCollectionActivity.class, true);
                                        }
                                    })
                                    .setNegativeButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }).show();
                        } else if (addCollectionBean.getErrors() != null && addCollectionBean.getErrors().get(0).getMessage() != null) {
                            new AlertDialog(getActivity()).initToast().setToastMessage(addCollectionBean.getErrors().get(0).getMessage()).showToast();
                        }
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
    }

    /**
     * Withdraws the quote for treasureId. A 200 reply is checked again: if isSuccessfully is true,
     * QUOTED and the server message go back to the host activity, which then finishes; otherwise
     * that message is only shown as a toast. Replies other than 200 show the first error message
     * as a toast.
     */
    private void withdrawModify(int treasureId) {
        ApiClient.getApi()
                .withdrawModify(treasureId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<WithdrawModifyBean>() {
                    @Override
                    protected void MyCallBack(WithdrawModifyBean withdrawModifyBean) {
                        // The screen may have been left before the answer came.
                        if (getActivity() == null) {
                            return;
                        }
                        if (withdrawModifyBean.getStatusCode() == 200) {
                            if (withdrawModifyBean.isSuccessfully()) {
                                Intent intent = new Intent();
                                intent.putExtra("type", Constant.TreasureType.QUOTED);
                                intent.putExtra("message", withdrawModifyBean.getMessage());
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            } else {
                                new AlertDialog(getActivity()).initToast().setToastMessage(withdrawModifyBean.getMessage()).showToast();
                            }
                        } else if (withdrawModifyBean.getErrors() != null && withdrawModifyBean.getErrors().get(0).getMessage() != null) {
                            new AlertDialog(getActivity()).initToast().setToastMessage(withdrawModifyBean.getErrors().get(0).getMessage()).showToast();
                        }
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
    }
}
