/*
 * Lists the files saved under the app's external cache folder "supplierDownload" and lets the user
 * open, delete or share each one. The files are read once when the screen opens and shown by
 * FileAdapter, which registers click and long-click on the name view; those registrations are what
 * make the two item-child listeners fire. A click opens the file with ACTION_VIEW, using a
 * FileProvider content Uri from Android N on and a file Uri before. A long click offers a bottom
 * sheet to delete the file and drop its row, or to share it through onShare, which asks for
 * storage permission on Android M and later.
 */
package com.torbero.supplier.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.adorkable.iosdialog.BottomSheetDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemChildLongClickListener;
import com.torbero.supplier.R;
import com.torbero.supplier.base.BaseActivity;
import com.torbero.supplier.shareUtils.ShareContentType;
import com.torbero.supplier.shareUtils.ShareUtil;
import com.torbero.supplier.utils.FileUtil;
import com.torbero.supplier.utils.PermissionTool;
import com.torbero.supplier.utils.RuntimeRationale;
import com.torbero.supplier.utils.UIUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListActivity extends BaseActivity {

    @BindView(R.id.title)
    TextView tvTitle;
    @BindView(R.id.rv_files)
    RecyclerView rvFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        tvTitle.setText("已下载附件");
        // Only the top level of the folder is read; listFiles gives null when the folder is
        // missing or unreadable, and that null is handed to the adapter.
        List<File> files = getAllFile(getExternalCacheDir().getPath() + "/supplierDownload");
        FileAdapter adapter = new FileAdapter(R.layout.item_view_file, files);
        rvFiles.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is bound to the RecyclerView before setEmptyView, because the layout-id form
        // of setEmptyView inflates the empty view against the bound RecyclerView.
        adapter.bindToRecyclerView(rvFiles);
        adapter.setEmptyView(R.layout.view_empty);
        rvFiles.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the name view is registered in FileAdapter.convert, so tv_name is the
                // single id that reaches this switch.
                switch (view.getId()) {
                    case R.id.tv_name:
                        Intent intent = new Intent();
                        //设置intent的Action属性
                        intent.setAction(Intent.ACTION_VIEW);
                        // The MIME type comes from FileUtil so the viewer chooser is limited to
                        // apps that claim that type.
                        String type = FileUtil.getMIMEType((File) adapter.getItem(position));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //这一步很重要，给目标应用授权临时权限
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            //FileProvider 将content://uri 授权后，能够使得第三方应用能够访问的具体的Uri
                            Uri uri = FileProvider.getUriForFile(FileListActivity.this, "com.torbero.supplier.fileprovider", (File) adapter.getItem(position));
                            intent.setDataAndType(uri, type);
                        } else {
                            intent.setDataAndType(Uri.fromFile((File) adapter.getItem(position)), type);
                            // Before N a plain file Uri is used, which needs no grant; only the
                            // new-task flag is set on this path.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        startActivity(intent);     //启动另外一个activity
                        break;
                }
            }
        });
        rvFiles.addOnItemTouchListener(new OnItemChildLongClickListener() {
            @Override
            public void onSimpleItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_name:
                        // Both sheet actions use the position captured at this long click, so they
                        // act on the row that was pressed.
                        new BottomSheetDialog(FileListActivity.this)
                                .init()
                                .setCancelable(true)
                                .setCanceledOnTouchOutside(true)
                                .addSheetItem("删除", new BottomSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        ((File) adapter.getItem(position)).delete();
                                        // The row is taken out of the adapter after the file call,
                                        // keeping the list in step with the folder without
                                        // reloading it.
                                        adapter.remove(position);
                                    }
                                }).addSheetItem("分享", new BottomSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // The absolute path is passed on, and onShare builds a Uri from it
                                // according to the running Android version.
                                onShare(((File) adapter.getItem(position)).getAbsolutePath());
                            }
                        }).show();
                        break;
                }
            }
        });
    }

    private void onShare(String filePath) {
        // Three branches by version: API 23 to 25 and API 26 and later both request the storage
        // group before sharing a Uri from FileUtil.getFileUri, while below 23 the file is shared
        // at once as a file Uri, since no runtime request applies there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            AndPermission.with(this)
                    .permission(Permission.Group.STORAGE)
                    .rationale(new RuntimeRationale())
                    .onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            // API 24 and 25 refuse a file:// Uri in an intent; getFileUri gives a
                            // content Uri there.
                            Uri uri = FileUtil.getFileUri(FileListActivity.this, "*/*", new File(filePath));
                            new ShareUtil.Builder(FileListActivity.this)
                                    .setContentType(ShareContentType.FILE)
                                    .setShareFileUri(uri)
                                    .setTitle("分享文件给好友")
                                    .build()
                                    .shareBySystem();
                        }
                    })
                    .onDenied(new Action() {
                        @Override
                        public void onAction(@NonNull List<String> permissions) {
                            // Every denial shows a toast; only when AndPermission reports the
                            // permissions as always denied does PermissionTool open a dialog
                            // pointing to the system settings.
                            UIUtils.makeToast("SD卡读写权限被拒绝，请手动开启！");
                            if (AndPermission.hasAlwaysDeniedPermission(FileListActivity.this, permissions))
                                PermissionTool.showSettingDialog(FileListActivity.this, permissions);
                        }
                    })
                    .start();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AndPermission.with(this)
                    .permission(Permission.Group.STORAGE)
                    .rationale(new RuntimeRationale())
                    .onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            new ShareUtil.Builder(FileListActivity.this)
                                    .setContentType(ShareContentType.FILE)
                                    .setShareFileUri(FileUtil.getFileUri(FileListActivity.this, "*/*", new File(filePath)))
                                    .setTitle("分享文件给好友")
                                    .build()
                                    .shareBySystem();
                        }
                    })
                    .onDenied(new Action() {
                        @Override
                        public void onAction(@NonNull List<String> permissions) {
                            UIUtils.makeToast("SD卡读写权限被拒绝，请手动开启！");
                            if (AndPermission.hasAlwaysDeniedPermission(FileListActivity.this, permissions))
                                PermissionTool.showSettingDialog(FileListActivity.this, permissions);
                        }
                    })
                    .start();

        } else {
            Uri uri = Uri.parse("file://" + filePath);
            new ShareUtil.Builder(this)
                    .setContentType(ShareContentType.FILE)
                    .setShareFileUri(uri)
                    .setTitle("分享文件给好友")
                    .build()
                    .shareBySystem();
        }
    }

    @OnClick(R.id.back)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Binds each File to one row showing only its name; the child click and long-click
     * registrations in convert feed the listeners set up in initViews.
     */
    private class FileAdapter extends BaseQuickAdapter<File, BaseViewHolder> {

        public FileAdapter(@LayoutRes int layoutResId, @Nullable List<File> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, File item) {
            helper.setText(R.id.tv_name, item.getName());
            helper.addOnClickListener(R.id.tv_name);
            helper.addOnLongClickListener(R.id.tv_name);
        }
    }

    private List<File> getAllFile(String path) {
        File file = new File(path);
        File[] files = file.listFiles();
        if (files == null) {
            return null;
        } else {
            List<File> fileList = new ArrayList<>();
            for (int i = 0; i < files.length; i++) {
                // Subfolders are skipped, so the list holds plain files only and an existing but
                // empty folder gives an empty list rather than null.
                if (!files[i].isDirectory()) {
                    fileList.add(files[i]);
                }
            }
            return fileList;
        }
    }
}
