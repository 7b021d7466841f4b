/*
 * Lets a user set a new password using a ticket string passed in by the launching screen. onCreate
 * binds the views, and initViews reads the ticket once. The confirm button runs resetPassword,
 * which checks the two fields, sends the ticket and new password as JSON through ApiClient on an
 * IO thread, and handles the reply on the main thread. A reply with status 200 closes the screen;
 * any other reply shows a server error message in a toast dialog.
 */
package com.torbero.supplier.ui.activity;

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
import com.torbero.supplier.bean.ResetPasswordBean;
import com.torbero.supplier.observer.MySubcriber;
import com.torbero.supplier.utils.UIUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ForgetResetPwdActivity extends BaseActivity {

	@BindView(R.id.password)
	EditText etPassword;
	@BindView(R.id.config)
	EditText etConfig;
	@BindView(R.id.title)
	TextView tvTitle;

	/**
	 * Read only in initViews from the "ticket" extra; it stays null when the intent lacks that
	 * extra, and resetPassword then refuses to send.
	 */
	private String ticket;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_reset_pwd);

		// Binding must come before initViews, which writes to tvTitle; without it the bound fields
		// are still null.
		ButterKnife.bind(this);
		initViews();
	}

	private void initViews() {
		tvTitle.setText("重置密码");
		ticket = getIntent().getStringExtra("ticket");
	}

	@OnClick({R.id.back, R.id.btn_config})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.btn_config:
				resetPassword();
				break;
		}
	}

	private void resetPassword() {
		// Both inputs are trimmed, so a field of only spaces counts as empty, and outer spaces
		// never reach the server.
		String newPwd = etPassword.getText().toString().trim();
		String configPwd = etConfig.getText().toString().trim();
		// The checks run in this order and stop at the first failure; with both fields empty, only
		// the new-password toast appears.
		if (newPwd.isEmpty()) {
			UIUtils.makeToast("请输入新密码");
		} else if (configPwd.isEmpty()) {
			UIUtils.makeToast("请输入再次确认新密码");
		} else if (ticket == null) {
			UIUtils.makeToast("Ticket不能为空");
		} else if (!newPwd.equals(configPwd)) {
			UIUtils.makeToast("确认密码不一致");
		} else {
			JSONObject params = new JSONObject();
			try {
				params.put("ticket", ticket);
				params.put("password", newPwd);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());
			// The request runs on an IO thread, and observeOn moves the callbacks to the main
			// thread, where they can show dialogs and call finish.
			ApiClient.getApi()
					.resetPassword(body)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new MySubcriber<ResetPasswordBean>() {
						@Override
						protected void MyCallBack(ResetPasswordBean resetPasswordBean) {
							// Success is read from the status code inside the parsed body; 200
							// closes the screen without setting a result.
							if (resetPasswordBean.getStatusCode() == 200) {
								finish();
							} else {
								// The first entry of the errors list is shown when it has a
								// message; otherwise the top-level message is shown.
								if (resetPasswordBean.getErrors() != null && resetPasswordBean.getErrors().get(0).getMessage() != null) {
									new AlertDialog(ForgetResetPwdActivity.this).initToast().setToastMessage(resetPasswordBean.getErrors().get(0).getMessage()).showToast();
								} else {
									new AlertDialog(ForgetResetPwdActivity.this).initToast().setToastMessage(resetPasswordBean.getMessage()).showToast();
								}
							}
						}

						// HTTP error answers reach here and are ignored, so the screen stays open
						// with no feedback.
						@Override
						protected void ErrorCallBack(Throwable e) {

						}
					});
		}
	}

	/**
	 * On each ACTION_DOWN, UIUtils decides from the focused view and the touch whether to hide the
	 * soft keyboard. The event is always passed on to super, so the touched view still receives
	 * it.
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
