/*
 * Signs a user in with a phone number and an SMS verification code. A tap on the code button
 * checks the number, locks the button behind a 60-second countdown and asks the server to send a
 * code. A tap on login posts the number and code as JSON, and on status 200 stores the returned
 * token through AppConfig and closes with RESULT_OK. Server replies are handled on the main
 * thread, and failures are shown as a toast built from the first error message or else the
 * top-level message. The phone field is prefilled from the "account" intent extra.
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
import com.torbero.supplier.application.AppConfig;
import com.torbero.supplier.base.BaseActivity;
import com.torbero.supplier.bean.LoginBean;
import com.torbero.supplier.bean.SendVerifyCodeBean;
import com.torbero.supplier.observer.MySubcriber;
import com.torbero.supplier.utils.UIUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FastLoginActivity extends BaseActivity {

    @BindView(R.id.title)
    TextView tvTitle;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_verification)
    EditText etVerification;
    @BindView(R.id.btn_getCode)
    Button mBtnCode;
    /**
     * Built once in initViews and restarted for each accepted code request; the code button stays
     * disabled while it runs, so two countdowns never overlap.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_login);
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        tvTitle.setText("手机快捷登录");
        etPhone.setText(getIntent().getStringExtra("account"));
        // Counts 60 000 ms in 1 000 ms steps; onFinish re-enables the button and restores its
        // green style and original label.
        timer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so the first tick, at just under 60 000 ms left,
                // shows "59秒".
                mBtnCode.setText((millisUntilFinished / 1000) + "秒");
            }

            @Override
            public void onFinish() {
                mBtnCode.setEnabled(true);
                mBtnCode.setBackgroundResource(R.drawable.round_green_border);
                mBtnCode.setText("获取验证码");
            }
        };
    }

    @OnClick({R.id.btn_login, R.id.btn_getCode, R.id.back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                fastLogin();
                break;
            case R.id.btn_getCode:
                // The number is read untrimmed here, unlike in fastLogin, so isMobile sees the raw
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
                // The button is locked and the countdown started before the request is sent, so it
                // stays locked for the full minute even if sending fails.
                mBtnCode.setEnabled(false);
                mBtnCode.setBackgroundResource(R.drawable.round_gray_border);
                timer.start();
                sendVerifyCode(phone);
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    private void sendVerifyCode(String phone) {
        ApiClient.getApi().sendVerifyCode(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<SendVerifyCodeBean>() {
                    @Override
                    protected void MyCallBack(SendVerifyCodeBean sendVerifyCodeBean) {
                        // A 200 status means the code was sent; otherwise the first entry of
                        // getErrors is shown when it carries a message, falling back to the
                        // top-level message.
                        if (sendVerifyCodeBean.getStatusCode() == 200) {
                            new AlertDialog(FastLoginActivity.this).initToast().
                                    setToastMessage("已发送验证码").showToast();
                        } else if (sendVerifyCodeBean.getErrors() != null && sendVerifyCodeBean.getErrors().get(0).getMessage() != null) {
                            new AlertDialog(FastLoginActivity.this).initToast().
                                    setToastMessage(sendVerifyCodeBean.getErrors().get(0).getMessage()).showToast();
                        } else {
                            new AlertDialog(FastLoginActivity.this).initToast().
                                    setToastMessage(sendVerifyCodeBean.getMessage()).showToast();
                        }                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
    }

    private void fastLogin() {
        // Both values are trimmed; only emptiness is checked before posting, not the isMobile
        // format used when requesting a code.
        String phone = etPhone.getText().toString().trim();
        String verification = etVerification.getText().toString().trim();
        if (phone.isEmpty()) {
            UIUtils.makeToast("请输入正确的手机号码");
        } else if (verification.isEmpty()) {
            UIUtils.makeToast("请输入正确的验证码");
        } else {
            // JSONObject.put throws only for a null key or a non-finite number, so with these
            // three fixed keys and values the catch is not reached.
            JSONObject params = new JSONObject();
            try {
                params.put("mobile", phone);
                params.put("verifyCode", verification);
                params.put("loginType", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSON text travels as a UTF-8 application/json body; the call runs on the io
            // scheduler and the callback on the main thread, so views and finish can be used
            // there.
            ApiClient.getApi()
                    .fastLogin(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                            params.toString()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MySubcriber<LoginBean>() {

                        @Override
                        protected void MyCallBack(LoginBean loginBean) {
                            if (loginBean.getStatusCode() == 200) {
                                // The token is saved before setResult and finish, so the caller
                                // receiving RESULT_OK can already read it; setResult has to come
                                // before finish for the result to be delivered.
                                AppConfig.setTicket(loginBean.getToken());
                                setResult(RESULT_OK);
                                finish();
                            } else if (loginBean.getErrors() != null && loginBean.getErrors().get(0).getMessage() != null) {
                                new AlertDialog(FastLoginActivity.this).initToast().
                                        setToastMessage(loginBean.getErrors().get(0).getMessage()).showToast();
                            } else {
                                new AlertDialog(FastLoginActivity.this).initToast().
                                        setToastMessage(loginBean.getMessage()).showToast();
                            }
                        }

                        @Override
                        protected void ErrorCallBack(Throwable e) {

                        }
                    });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only a finger press is checked; when UIUtils.isShouldHideInput accepts the focused view
        // and touch, the keyboard is hidden using that view's window token, and the event is still
        // passed to super so normal click handling goes on.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (UIUtils.isShouldHideInput(v, event)) {
                UIUtils.hideSoftInput(this, v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
