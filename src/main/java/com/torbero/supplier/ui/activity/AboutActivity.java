/*
 * About screen showing the app version and the combined size of the external cache, internal cache
 * and files directories. Clearing asks for confirmation first. It then deletes those locations
 * plus a supplierDownload folder in the external cache and resets the size label.
 */
package com.torbero.supplier.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.adorkable.iosdialog.AlertDialog;
import com.torbero.supplier.R;
import com.torbero.supplier.application.AppConfig;
import com.torbero.supplier.base.BaseActivity;
import com.torbero.supplier.utils.DataCleanUtils;
import com.torbero.supplier.utils.UIUtils;

import java.io.File;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity {


    @BindView(R.id.back)
    TextView tvBack;

    @BindView(R.id.cache)
    TextView cache;

    @BindView(R.id.title)
    TextView tvTitle;
    @BindView(R.id.version)
    TextView version;


    @OnClick({
            R.id.clear_cache,
            R.id.back
    })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_cache:
                clearCache();
                break;
            case R.id.back:
                finish();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);

        // Both helpers use fields bound by ButterKnife.bind, so they must come after it.
        initViews();
        initData();
    }

    private void initData() {
        long currentCacheSize = getCurrentCacheSize();
        cache.setText(DataCleanUtils.getFormatSize(currentCacheSize));
        version.setText(AppConfig.getAppVersionName(this));
    }

    private void initViews() {
        tvTitle.setText("关于蚂蚁抢单宝");
        tvBack.setVisibility(View.VISIBLE);
    }

    private long getCurrentCacheSize() {
        long fileSize = 0;
        try {
            // The sum is assigned only after all three sizes are read, so if any read throws the
            // method returns 0 rather than a partial total.
            fileSize = DataCleanUtils.getFolderSize(getExternalCacheDir()) +
                    DataCleanUtils.getFolderSize(getCacheDir())+ DataCleanUtils.getFolderSize(getFilesDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileSize;
    }

    private void clearCache() {
        new AlertDialog(this).init()
                .setTitle("提示")
                .setMsg("确定要清除缓存?")
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The three clean calls use the application context from AppConfig, while
                        // the last two deletes use this activity's own directories.
                        DataCleanUtils.cleanInternalCache(AppConfig.getContext());
                        DataCleanUtils.cleanExternalCache(AppConfig.getContext());
                        DataCleanUtils.cleanFiles(AppConfig.getContext());
                        DataCleanUtils.deleteDirectoryTree(AppConfig.getContext().getCacheDir());
                        DataCleanUtils.deleteWithFile(new File(getExternalCacheDir(), "supplierDownload"));

                        UIUtils.makeToast("清除成功！");
                        // The label is set to a fixed 0KB instead of being measured again, so any
                        // files that survive the deletes are not shown until the screen is
                        // reopened.
                        cache.setText("0KB");
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

}
