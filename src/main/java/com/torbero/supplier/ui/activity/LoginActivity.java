/*
 * Signs a user in with account and password. On a reply with status 200, it stores the returned
 * token through AppConfig.setTicket and returns RESULT_OK. Links open register, fast-login and
 * forgot-password screens, each given the trimmed account text. onActivityResult handles the
 * results from register and fast login. Touches outside the focused field hide the soft keyboard.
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
import com.torbero.supplier.application.AppConfig;
import com.torbero.supplier.base.BaseActivity;
import com.torbero.supplier.bean.LoginBean;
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

public class LoginActivity extends BaseActivity {

	@BindView(R.id.username)
	EditText etUserName;
	@BindView(R.id.password)
	EditText etPassword;
	@BindView(R.id.title)
	TextView tvTitle;
	/**
	 * These codes tell the results apart in onActivityResult. Forgot-password is started without a
	 * request code, so no result comes back from it.
	 */
	private int REQUEST_REGISTER = 1;
	private int REQUEST_FAST_LOGIN = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		ButterKnife.bind(this);

		initViews();

	}

	private void initViews() {
		tvTitle.setText("登录");
	}

	@OnClick({R.id.back, R.id.bt_login, R.id.register, R.id.quick_login, R.id.forget_password})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.bt_login:
				login();
				break;
			case R.id.register:
				// The anonymous HashMap subclass fills its single "account" entry in an instance
				// initializer, reading the field at the moment of the click.
				ActivityUtils.startActivity(this, RegisterActivity.class, new HashMap<String, Object>() {
					{
						put("account", etUserName.getText().toString().trim());
					}
				}, REQUEST_REGISTER);
				break;
			case R.id.quick_login:
				ActivityUtils.startActivity(this, FastLoginActivity.class, new HashMap<String, Object>() {
					{
						put("account", etUserName.getText().toString().trim());
					}
				}, REQUEST_FAST_LOGIN);
				break;
			case R.id.forget_password:
				ActivityUtils.startActivity(this, ForgetPwdActivity.class, new HashMap<String, Object>() {
					{
						put("account", etUserName.getText().toString().trim());
					}
				});
				break;
		}
	}

	private void login() {
		String userName = etUserName.getText().toString().trim();
		String password = etPassword.getText().toString().trim();
		// Account is checked before password, and only the first missing field is reported.
		if (userName.isEmpty()) {
			UIUtils.makeToast("请输入账号");
		} else if (password.isEmpty()) {
			UIUtils.makeToast("请输入密码");
		} else {
			JSONObject params = new JSONObject();
			try {
				params.put("account", userName);
				params.put("password", password);
				params.put("loginType", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
			ApiClient.getApi()
					.login(body)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new MySubcriber<LoginBean>() {
						@Override
						protected void MyCallBack(LoginBean loginBean) {
							// The token is stored before setResult and finish, so the caller
							// already finds it saved when it handles RESULT_OK.
							if (loginBean.getStatusCode() == 200) {
								AppConfig.setTicket(loginBean.getToken());
								setResult(RESULT_OK);
								finish();
							} else {
								// The first entry of the errors list is shown when it has a
								// message; otherwise the top-level message is shown.
								if (loginBean.getErrors() != null && loginBean.getErrors().get(0).getMessage() != null) {
									new AlertDialog(LoginActivity.this).initToast().setToastMessage(loginBean.getErrors().get(0).getMessage()).showToast();
								} else {
									new AlertDialog(LoginActivity.this).initToast().setToastMessage(loginBean.getMessage()).showToast();
								}
							}
						}

						// HTTP error answers are ignored here; the user stays on the form.
						@Override
						protected void ErrorCallBack(Throwable e) {

						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a registration, the returned account fills the name field and a toast appears; the
		// user stays here to log in.
		if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
			etUserName.setText(data.getStringExtra("account"));
			new AlertDialog(this).initToast().setToastMessage("注册成功").showToast();
		}
		// A fast-login success closes this screen as well. No result is set here.
		if (requestCode == REQUEST_FAST_LOGIN && resultCode == RESULT_OK) {
			finish();
		}
	}

	/**
	 * On ACTION_DOWN, the soft keyboard is hidden when UIUtils judges the touch to be outside the
	 * focused view; the event always continues to super.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (UIUtils.isShouldHideInput(v, ev)) {
				UIUtils.hideSoftInput(this, v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
