/*
 * Shows the account-safety screen, with a back button and a row that opens ChangePwdActivity for a
 * result. When that screen finishes with RESULT_OK, its "message" extra is shown as a toast.
 */
package com.torbero.supplier.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torbero.supplier.R;
import com.torbero.supplier.base.BaseActivity;
import com.torbero.supplier.utils.ActivityUtils;
import com.torbero.supplier.utils.UIUtils;

import java.util.HashMap;

/**
 * Account-safety screen: leads to the change-password screen and shows its result message.
 */
public class AccountSafeActivity extends BaseActivity {
    private final static int REQUEST_CODE_CHANGE_PWD = 1;

    @BindView(R.id.title)
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        // Binding must follow setContentView, because ButterKnife finds the views in the inflated
        // layout; tvTitle is null until this runs.
        ButterKnife.bind(this);
        tvTitle.setText("账户安全");
    }

    @OnClick({R.id.back, R.id.lay_change_pwd})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.lay_change_pwd:
                // The empty map sends no extras, and the request code routes the answer to
                // onActivityResult.
                ActivityUtils.startActivity(this, ChangePwdActivity.class, new HashMap<String, Object>(), REQUEST_CODE_CHANGE_PWD);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with another request code, or a cancelled change, shows nothing.
        if (requestCode == REQUEST_CODE_CHANGE_PWD && resultCode == RESULT_OK) {
            UIUtils.makeToast(data.getStringExtra("message"));
        }
    }
}
