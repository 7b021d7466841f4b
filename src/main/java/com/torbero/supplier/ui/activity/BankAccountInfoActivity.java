/*
 * Shows the stored bank account (card number, holder name, bank) and lets the user edit and save
 * it. On creation it requests the current account and the list of banks; both answers arrive on
 * the main thread, one filling the form and the other the banks field. The selectedBank field is
 * shared: it is seeded from the stored account, replaced by a pick from BankPicker, and read by
 * saveBankAccount for the bank id. Saving checks the three fields, posts them as JSON, and on
 * status 200 returns RESULT_OK with the server message to the activity that started this one.
 */
package com.torbero.supplier.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.adorkable.iosdialog.AlertDialog;
import com.torbero.supplier.R;
import com.torbero.supplier.api.ApiClient;
import com.torbero.supplier.base.BaseActivity;
import com.torbero.supplier.base.BaseBean;
import com.torbero.supplier.bean.Bank;
import com.torbero.supplier.bean.BankInfoBean;
import com.torbero.supplier.bean.GetBankBean;
import com.torbero.supplier.bean.ModifyBankAccountBean;
import com.torbero.supplier.observer.MySubcriber;
import com.torbero.supplier.utils.UIUtils;
import com.torbero.supplier.view.picker.BankPicker;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BankAccountInfoActivity extends BaseActivity {

    @BindView(R.id.title)
    TextView tvTitle;
    @BindView(R.id.back)
    TextView tvBack;
    @BindView(R.id.et_account_name)
    EditText etAccountName;
    @BindView(R.id.et_bank_account)
    EditText etBankAccount;
    @BindView(R.id.tv_bank_name)
    TextView tvBankName;
    /**
     * Bank list from getBanks; it stays null until that request succeeds, and while it is null a
     * tap on the bank row offers a retry instead of the picker.
     */
    private List<Bank> banks;
    /**
     * Bank whose id is saved; it is null until the stored account brings a bank or the user picks
     * one, and saving is refused while it is null.
     */
    private Bank selectedBank;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_account_info);
        // Binding has to come before initViews and initData, since both write into the bound
        // views.
        ButterKnife.bind(this);
        initViews();
        initData();
    }

    private void initViews () {
        tvTitle.setText("银行账号信息");
        tvBack.setVisibility(View.VISIBLE);
    }

    private void initData () {
        // The request runs on the IO scheduler and its result is delivered on the main thread,
        // because the callback writes to views.
        ApiClient.getApi().getBankAccount()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<BankInfoBean>() {
                    @Override
                    protected void MyCallBack (BankInfoBean bankInfoBean) {
                        // With no stored account the form stays empty and selectedBank stays null,
                        // so the user must pick a bank before saving.
                        if (bankInfoBean.getAccount() != null) {
                            etBankAccount.setText(bankInfoBean.getAccount().getCardNumber() == null ? "" : bankInfoBean.getAccount().getCardNumber());
                            etAccountName.setText(bankInfoBean.getAccount().getUserName() == null ? "" : bankInfoBean.getAccount().getUserName());
                            // An account without a bank, or a bank without a name, shows no bank
                            // name.
                            tvBankName.setText(bankInfoBean.getAccount().getBank() == null || bankInfoBean.getAccount().getBank().getName() == null ? "" : bankInfoBean.getAccount().getBank().getName());
                            // Keeping the stored bank lets the user save without reopening the
                            // picker; it may still be null, which saveBankAccount rejects.
                            selectedBank = bankInfoBean.getAccount().getBank();
                        }
                    }

                    @Override
                    protected void ErrorCallBack (Throwable e) {

                    }
                });

        // The bank list is requested at once, without waiting for the account answer; the two
        // callbacks write to different fields, so their order does not matter.
        getBanks();
    }

    private void getBanks () {
        ApiClient.getApi().getBanks()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<GetBankBean>() {
                    @Override
                    protected void MyCallBack (GetBankBean getBankBean) {
                        // Replaces any earlier list; if the answer carries no list, banks stays
                        // null and the next tap on the bank row shows the retry dialog again.
                        banks = getBankBean.getBanks();
                    }

                    @Override
                    protected void ErrorCallBack (Throwable e) {

                    }
                });
    }

    @OnClick({R.id.back, R.id.bt_save, R.id.lay_bank_name})
    public void onClick (View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.bt_save:
                saveBankAccount();
                break;
            case R.id.lay_bank_name:
                // A null list means the bank request has not succeeded yet; confirming only starts
                // the request again, and the picker opens on a later tap once the list has
                // arrived.
                if (banks == null) {
                    new AlertDialog(this).init().setNegativeButtonColor(getResources().getColor(R.color.yellow))
                            .settPositiveButtonColor(getResources().getColor(R.color.green))
                            .setMsg("是否重新获取银行列表")
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick (View v) {
                                    getBanks();
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick (View v) {

                                }
                            }).show();
                    return;
                }
                // A new picker is built on each tap from the current list.
                BankPicker bankPicker = new BankPicker(this, banks);
                bankPicker.setAnimationStyle(R.style.ActionSheetAnimation);
                bankPicker.setOnOptionPickListener(new BankPicker.OnOptionPickListener() {
                    @Override
                    public void onOptionPicked (BaseBean item) {
                        // The picker hands back a BaseBean; the cast holds because the picker was
                        // built from the Bank list.
                        selectedBank = (Bank) item;
                        tvBankName.setText(selectedBank.getName());
                    }
                });
                bankPicker.show();
                break;
        }
    }

    private void saveBankAccount () {
        // Both values are trimmed, so input made only of spaces counts as empty.
        final String cardNumber = etBankAccount.getText().toString().trim();
        final String userName = etAccountName.getText().toString().trim();
        // Checks run in order and only the first failing one shows a toast; nothing is sent until
        // all three pass.
        if (cardNumber.isEmpty()) {
            UIUtils.makeToast("请输入银行账号");
        } else if (userName.isEmpty()) {
            UIUtils.makeToast("请输入账号名称");
        } else if (selectedBank == null) {
            UIUtils.makeToast("请选择银行名称");
        } else {
            final int bankId = selectedBank.getId();
            // With bank id 3 the body becomes a JSON string with "bankId":3 plus the trimmed
            // "cardNumber" and "userName" values.
            JSONObject params = new JSONObject();
            try {
                params.put("bankId", bankId);
                params.put("cardNumber", cardNumber);
                params.put("userName", userName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiClient.getApi()
                    .modifyBankAccount(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString()))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MySubcriber<ModifyBankAccountBean>() {
                        @Override
                        protected void MyCallBack (ModifyBankAccountBean modifyBankAccountBean) {
                            // Only status 200 closes the screen; the server message goes back in
                            // the "message" extra together with RESULT_OK.
                            if (modifyBankAccountBean.getStatusCode() == 200) {
                                Intent intent = new Intent();
                                intent.putExtra("message", modifyBankAccountBean.getMessage());
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                // For any other status the first error's message is shown if
                                // present; otherwise nothing is shown and the screen stays open
                                // for another try.
                                if (modifyBankAccountBean.getErrors() != null && modifyBankAccountBean.getErrors().get(0).getMessage() != null) {
                                    new AlertDialog(BankAccountInfoActivity.this).initToast().setToastMessage(modifyBankAccountBean.getErrors().get(0).getMessage()).showToast();

                                }
                            }

                        }

                        @Override
                        protected void ErrorCallBack (Throwable e) {

                        }
                    });
        }

    }

    @Override
    public boolean dispatchTouchEvent (MotionEvent ev) {
        // On each touch-down the keyboard is hidden when UIUtils.isShouldHideInput accepts the
        // focused view and this event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (UIUtils.isShouldHideInput(view, ev)) {
                UIUtils.hideSoftInput(this, view.getWindowToken());
            }
        }
        // The event is always passed on, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent(ev);
    }
}
