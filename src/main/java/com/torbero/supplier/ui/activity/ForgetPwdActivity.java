/*
 * Verifies a phone number with an SMS code as the first step of resetting a forgotten password.
 * The code button checks the number, locks itself for 60 seconds and asks the server to send a
 * code; the next button posts the number and code as JSON. When the server answers 200 with a
 * ticket, ForgetResetPwdActivity is started with that ticket as the "ticket" extra. Replies are
 * handled on the main thread and shown as toasts, and the phone field is prefilled from the
 * "account" intent extra.
 */
package com.torbero.supplier.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.adorkable.iosdialog.AlertDialog;
import com.torbero.supplier.R;
import com.torbero.supplier.api.ApiClient;
import com.torbero.supplier.base.BaseActivity;
import com.torbero.supplier.bean.SendVerifyCodeBean;
import com.torbero.supplier.bean.VerifyPhoneBean;
import com.torbero.supplier.observer.MySubcriber;
import com.torbero.supplier.utils.ActivityUtils;
import com.torbero.supplier.utils.UIUtils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForgetPwdActivity extends BaseActivity {

    @BindView(R.id.title)
    TextView tvTitle;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_verification)
    EditText etVerifyCode;
    @BindView(R.id.btn_getCode)
    Button mBtnCode;
    /**
     * Built once in initViews and restarted on each accepted code request; the disabled button
     * keeps a second countdown from starting while one runs.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        tvTitle.setText("忘记密码");
        etPhone.setText(getIntent().getStringExtra("account"));
        timer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so about 59 999 ms left is shown as "59秒".
                mBtnCode.setText((millisUntilFinished / 1000) + "秒");
            }

            @Override
            public void onFinish() {
                // When the minute is over the button is enabled again with its green style and
                // original label.
                mBtnCode.setEnabled(true);
                mBtnCode.setBackgroundResource(R.drawable.round_green_border);
                mBtnCode.setText("获取验证码");
            }
        };
    }

    @OnClick({R.id.btn_next, R.id.btn_getCode, R.id.back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_getCode:
                // The number is read untrimmed for the code request, so isMobile judges the raw
                // text including any spaces.
                String phone = etPhone.getText().toString();
                if (phone.isEmpty()) {
                    UIUtils.makeToast("请输入正确的手机号码");
                    break;
                }
                if (!UIUtils.isMobile(phone)) {
                    UIUtils.makeToast("请输入正确的手机号码");
                    break;
                }
                // Locking and the countdown come before the request, so the button stays locked
                // for the whole minute whatever the server answers.
                mBtnCode.setEnabled(false);
                mBtnCode.setBackgroundResource(R.drawable.round_gray_border);
                timer.start();
                getVerifyCode(phone);
                break;
            case R.id.btn_next:
                verifyPhoneAndCode();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    private void verifyPhoneAndCode() {
        // Both fields are trimmed, then checked in order: empty number, number format through
        // isMobile, then empty code; the first failing check shows its own toast and nothing is
        // sent.
        String phone = etPhone.getText().toString().trim();
        String verifyCode = etVerifyCode.getText().toString().trim();
        if (phone.isEmpty()) {
            UIUtils.makeToast("请输入手机号码");
        } else if (!UIUtils.isMobile(phone)) {
            UIUtils.makeToast("请输入正确的手机号码");
        } else if (verifyCode.isEmpty()) {
            UIUtils.makeToast("请输入正确的验证码");
        } else {
            // JSONObject.put throws only for a null key or a non-finite number, so with these
            // string values the catch is not reached.
            JSONObject params = new JSONObject();
            try {
                params.put("mobile", phone);
                params.put("verifyCode", verifyCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The body is the JSON text sent as UTF-8 application/json; the request runs on the io
            // scheduler and the callback on the main thread.
            ApiClient.getApi().verifyPhone(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MySubcriber<VerifyPhoneBean>() {
                        @Override
                        protected void MyCallBack(VerifyPhoneBean verifyPhoneBean) {
                            if (verifyPhoneBean.getStatusCode() == 200) {
                                // A 200 reply without a ticket stops here with a toast, because
                                // the reset screen needs the ticket to continue.
                                if (verifyPhoneBean.getTicket() == null) {
                                    UIUtils.makeToast("未接收到Ticket");
                                } else {
                                    // The ticket is passed through a HashMap built by an anonymous
                                    // subclass with an instance initializer, keyed "ticket".
                                    ActivityUtils.startActivity(ForgetPwdActivity.this,
                                            ForgetResetPwdActivity.class,
                                            true,
                                            new HashMap<String, Object>() {{
                                                put("ticket", verifyPhoneBean.getTicket());
                                            }});
                                }
                            } else if (verifyPhoneBean.getErrors() != null && verifyPhoneBean.getErrors().get(0).getMessage() != null) {
                                new AlertDialog(ForgetPwdActivity.this).initToast()
                                        .setToastMessage(verifyPhoneBean.getErrors().get(0).getMessage())
                                        .showToast();
                            }
                        }

                        @Override
                        protected void ErrorCallBack(Throwable e) {

                        }
                    });
        }
    }

    private void getVerifyCode(String phone) {
        ApiClient.getApi().sendVerifyCode(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<SendVerifyCodeBean>() {
                    @Override
                    protected void MyCallBack(SendVerifyCodeBean sendVerifyCodeBean) {
                        // A 200 status means the code was sent; otherwise the first error's
                        // message is preferred, falling back to the top-level message.
                        if (sendVerifyCodeBean.getStatusCode() == 200) {
                            new AlertDialog(ForgetPwdActivity.this).initToast().
                                    setToastMessage("已发送验证码").showToast();
                        } else if (sendVerifyCodeBean.getErrors() != null && sendVerifyCodeBean.getErrors().get(0).getMessage() != null) {
                            new AlertDialog(ForgetPwdActivity.this).initToast().
                                    setToastMessage(sendVerifyCodeBean.getErrors().get(0).getMessage()).showToast();
                        } else {
                            new AlertDialog(ForgetPwdActivity.this).initToast().
                                    setToastMessage(sendVerifyCodeBean.getMessage()).showToast();
                        }
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On each finger press the keyboard is hidden when UIUtils.isShouldHideInput accepts the
        // focused view and touch; the event is still dispatched afterwards so taps on buttons keep
        // working.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (UIUtils.isShouldHideInput(v, event)) {
                UIUtils.hideSoftInput(this, v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
