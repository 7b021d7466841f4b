/*
 * Lets the user change the password by entering the old one and the new one twice. A tap on the
 * confirm button runs changePassword, which checks the three fields locally and posts only the old
 * and new password as JSON. On status 200 the activity returns RESULT_OK with the server message
 * and closes; other statuses show the first server error.
 */
package com.torbero.supplier.ui.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.torbero.supplier.bean.ModifyPasswordBean;
import com.torbero.supplier.observer.MySubcriber;
import com.torbero.supplier.utils.UIUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChangePwdActivity extends BaseActivity {

    @BindView(R.id.title)
    TextView tvTitle;
    @BindView(R.id.et_old_password)
    EditText etOldPwd;
    @BindView(R.id.et_new_password)
    EditText etNewPwd;
    @BindView(R.id.et_config_password)
    EditText etConfigPwd;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        ButterKnife.bind(this);
        initView();
    }

    private void initView () {
        tvTitle.setText("修改密码");
    }

    /**
     * Back closes without calling setResult, so the starting activity receives the default
     * canceled result.
     */
    @OnClick({R.id.back, R.id.btn_config})
    public void onClick (View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_config:
                changePassword();
                break;
        }
    }

    private void changePassword () {

        String oldPwd = etOldPwd.getText().toString().trim();
        // All three values are trimmed, so leading or trailing spaces are never sent.
        String newPwd = etNewPwd.getText().toString().trim();
        String configPwd = etConfigPwd.getText().toString().trim();
        // Checks run in order, and the first failure shows a toast and stops; old "a", new "b" and
        // repeat "c" pass the empty checks and fail only the match check.
        if (oldPwd.isEmpty()) {
            UIUtils.makeToast("请输入旧密码");
        } else if (newPwd.isEmpty()) {
            UIUtils.makeToast("请输入新密码");
        } else if (configPwd.isEmpty()) {
            UIUtils.makeToast("请输入确认密码");
        } else if (!newPwd.equals(configPwd)) {
            UIUtils.makeToast("确认密码不一致");
        } else {
            // The repeated password is only compared and is never sent.
            JSONObject params = new JSONObject();
            try {
                params.put("oldPassword", oldPwd);
                params.put("newPassword", newPwd);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The request runs on the IO scheduler; the callbacks run on the main thread, where
            // setResult, finish and the dialog are called.
            ApiClient.getApi()
                    .modifyPassword(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString()))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MySubcriber<ModifyPasswordBean>() {
                        @Override
                        protected void MyCallBack (ModifyPasswordBean modifyPasswordBean) {
                            // Only status 200 returns a result; the server message travels back in
                            // the "message" extra.
                            if (modifyPasswordBean.getStatusCode() == 200) {
                                Intent intent = new Intent();
                                intent.putExtra("message", modifyPasswordBean.getMessage());
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                // With no errors list, or no message in the first error, a non-200
                                // answer shows nothing and the screen stays open.
                                if (modifyPasswordBean.getErrors() != null && modifyPasswordBean.getErrors().get(0).getMessage() != null) {
                                    new AlertDialog(ChangePwdActivity.this).initToast().setToastMessage(modifyPasswordBean.getErrors().get(0).getMessage()).showToast();

                                }
                            }

                        }

                        @Override
                        protected void ErrorCallBack (Throwable e) {

                        }
                    });
        }
    }
}
