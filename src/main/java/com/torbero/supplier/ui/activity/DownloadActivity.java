/*
 * Shows one attachment passed in the intent under "item", downloads it with FileDownloader into a
 * "supplierDownload" folder under the external cache directory, and opens it once it is on disk.
 * The target file is fixed once in initViews from the last path segment of the URL, and every
 * later status lookup, pause, clear and delete uses that same path together with downloadId.
 * Tapping the progress bar goes through a write-storage permission check on API 23+ before
 * onDownload, which starts, pauses or opens depending on the current task status. Leaving while a
 * download is unfinished asks first and then discards the task and its partial file. The
 * FileDownloader service is bound in initViews and unbound in onDestroy.
 */
package com.torbero.supplier.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.adorkable.iosdialog.AlertDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.torbero.supplier.R;
import com.torbero.supplier.base.BaseActivity;
import com.torbero.supplier.bean.AttachListBean;
import com.torbero.supplier.utils.ActivityUtils;
import com.torbero.supplier.utils.FileUtil;
import com.torbero.supplier.utils.OpenFileUtil;
import com.torbero.supplier.utils.PermissionTool;
import com.torbero.supplier.utils.RuntimeRationale;
import com.torbero.supplier.utils.UIUtils;
import com.torbero.supplier.view.FlikerProgressBar;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.io.File;
import java.util.List;

public class DownloadActivity extends BaseActivity {
    @BindView(R.id.round_flikerbar)
    FlikerProgressBar progressBar;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.title)
    TextView tvTitle;
    @BindView(R.id.btn_delete)
    Button btnDelete;
    /**
     * Attachment read from the "item" intent extra; its URL names the local file and its file name
     * is what the screen shows.
     */
    private AttachListBean.Attachment item;
    private String download_url;//下载链接地址
    /**
     * Id returned by start(); it keeps the int default 0 until a task has been started, and
     * status, pause and clear calls pass it along with the file path.
     */
    private int downloadId;
    /**
     * Local target, e.g. a URL ending in "/files/report.pdf" gives "supplierDownload/report.pdf";
     * it is set once in initViews and never reassigned.
     */
    private File downloadFile;
    /**
     * Cached by getDir so the folder path is built once while the folder still exists.
     */
    private File dir;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to startRequestPermission.
     */
    private int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 1;//拒绝一次后重新获取读写扫描权限
    /**
     * Matched in onActivityResult to recheck the permission after returning from goToAppSetting.
     */
    private int REQUEST_CODE_SETTING = 2;//前往系统应用设置的requestCode

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        // Binding must follow setContentView so the @BindView fields find their views, and
        // initViews reads those fields, so the three calls cannot be reordered.
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        tvTitle.setText("附件下载");
        // Requires a non-null "item" extra holding an attachment with a URL; the following lines
        // call methods on both.
        item = (AttachListBean.Attachment) getIntent().getSerializableExtra("item");
        download_url = item.getUrl();
        // Takes everything after the last "/"; if the URL has no slash, lastIndexOf gives -1 and
        // substring(0) keeps the whole URL as the name.
        downloadFile = new File(getDir(), (download_url.substring(download_url.lastIndexOf("/") + 1)));
        tvName.setText(item.getFileName());
        // An existing file from an earlier visit is treated as complete without any size check:
        // the delete button appears and the bar is shown finished.
        if (downloadFile.exists()) {
            btnDelete.setVisibility(View.VISIBLE);
            progressBar.finishLoad();
        }
        // Binding here is balanced by unBindService in onDestroy.
        FileDownloader.getImpl().bindService();
    }

    @OnClick({R.id.round_flikerbar, R.id.btn_open_dir, R.id.back, R.id.btn_delete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.round_flikerbar:
                // Runtime permission exists only on API 23+, so older devices download straight
                // away; on newer ones a missing grant first shows an explanation dialog whose
                // confirm starts the system request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //先判断有没有权限 ，没有就在这里进行权限的申请
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        //弹出说明提示框
                        showDialogTipUserRequestPermission();
                    } else {
                        onDownload();
                    }
                } else {
                    onDownload();
                }
                break;
            case R.id.btn_open_dir:
                openDirectory();
                break;
            case R.id.btn_delete:
                // Deleting is offered only for a file that exists, and only after the user
                // confirms in a dialog.
                if (downloadFile != null && downloadFile.exists()) {
                    new AlertDialog(DownloadActivity.this).init()
                            .setNegativeButtonColor(getResources().getColor(R.color.yellow))
                            .settPositiveButtonColor(getResources().getColor(R.color.green))
                            .setMsg("确认删除？").setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On a successful delete the bar, name and button return to their
                            // initial state so the next tap downloads again; if delete() fails
                            // nothing in the UI changes.
                            if (downloadFile.delete()) {
                                btnDelete.setVisibility(View.GONE);
                                progressBar.reset();
                                tvName.setText(item.getFileName());
                            }
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }
                    ).show();
                }
                break;
            case R.id.back:
                // Same rule as onBackPressed: any status other than completed or INVALID_STATUS,
                // such as progress, paused or error, counts as an unfinished download and asks
                // before leaving.
                int status = FileDownloader.getImpl().getStatus(downloadId, downloadFile.getPath());
                if (status != FileDownloadStatus.completed && status != FileDownloadStatus.INVALID_STATUS) {
                    AlertDialog alertDialog = new AlertDialog(DownloadActivity.this).init()
                            .setNegativeButtonColor(getResources().getColor(R.color.yellow))
                            .settPositiveButtonColor(getResources().getColor(R.color.green))
                            .setMsg("是否放弃本次下载？").setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The task record is cleared before the file is removed; the
                                    // screen only closes if the delete succeeds or there was no
                                    // file, so a failed delete leaves the user here.
                                    FileDownloader.getImpl().clear(downloadId, downloadFile.getPath());
                                    if (downloadFile != null && downloadFile.exists()) {
                                        if (downloadFile.delete()) {
                                            finish();
                                        }
                                    } else {
                                        finish();
                                    }
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }
                    );
                    alertDialog.show();
                } else {
                    finish();
                }
                break;
        }
    }

    private void openDirectory() {
        // Opens FileListActivity with no extras.
        ActivityUtils.startActivity(this, FileListActivity.class);
    }

    /**
     * The current status chooses the action, so repeated taps toggle between starting and pausing
     * and, once complete, open the file; statuses not listed do nothing.
     */
    private void onDownload() {
        int status = FileDownloader.getImpl().getStatus(downloadId, downloadFile.getAbsolutePath());
        switch (status) {
            // start() returns the id of the new task, which replaces downloadId so later pause and
            // status calls refer to it.
            case FileDownloadStatus.pending:
            case FileDownloadStatus.paused:
            case FileDownloadStatus.error:
            // Pending, paused and failed all start a new task for the same url and file.
            case FileDownloadStatus.INVALID_STATUS:
                //从未下载或暂停中
                downloadId = createDownloadTask().start();
                break;
            // Pausing moves the task to paused, so the next tap lands in the start branch above.
            case FileDownloadStatus.progress:
                //下载中，点击暂停该下载任务
                FileDownloader.getImpl().pause(downloadId);
                break;
            // The MIME type from FileUtil decides which apps the system offers in openFile.
            case FileDownloadStatus.completed:
                //打开下载的文件
                String type = FileUtil.getMIMEType(downloadFile);
                openFile(type);
                break;
        }
    }

    /*
    * 获取下载目录，不存在则创建
    */
    private File getDir() {
        // Returns the cached folder while it still exists; otherwise rebuilds it under the
        // external cache directory and creates it, so a folder removed in the meantime is
        // recreated on the next call.
        if (dir != null && dir.exists()) {
            return dir;
        } else {
            dir = new File(getExternalCacheDir(), "supplierDownload");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir;
        }
    }

    @Override
    public void onBackPressed() {
        // Completed or never-started downloads leave normally through super.onBackPressed; every
        // other status goes through the same confirm, clear and delete steps as the back button.
        int status = FileDownloader.getImpl().getStatus(downloadId, downloadFile.getPath());
        if (status != FileDownloadStatus.completed && status != FileDownloadStatus.INVALID_STATUS) {
            AlertDialog alertDialog = new AlertDialog(DownloadActivity.this).init()
                    .setNegativeButtonColor(getResources().getColor(R.color.yellow))
                    .settPositiveButtonColor(getResources().getColor(R.color.green))
                    .setMsg("是否放弃本次下载？").setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FileDownloader.getImpl().clear(downloadId, downloadFile.getPath());
                            if (downloadFile != null && downloadFile.exists()) {
                                if (downloadFile.delete()) {
                                    finish();
                                }
                            } else {
                                finish();
                            }
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }
            );
            alertDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the service bound in initViews.
        FileDownloader.getImpl().unBindService();
    }

    /*
    * 创建下载任务
    * */
    private BaseDownloadTask createDownloadTask() {
        // Builds an unstarted task writing to downloadFile; false marks the path as a file rather
        // than a folder, progress is reported up to 300 times over the download, speed is
        // recalculated at most every 400 ms, and the bar is stored as the tag.
        return FileDownloader.getImpl().create(download_url)
                .setPath(downloadFile.getPath(), false)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setTag(progressBar)
                .setListener(new FileDownloadSampleListener() {

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        // A totalBytes of -1 means the length is unknown, so no percentage can be
                        // shown and the bar is stopped instead.
                        if (totalBytes == -1) {
                            progressBar.setStop(true);
                        } else {
                            // Divides as double to avoid integer division, which would stay 0
                            // until the end; e.g. 1536 of 4096 bytes gives 0.375 * 100 = 37.5,
                            // cast to 37.
                            int progress = (int) (((double) soFarBytes / totalBytes) * 100);
                            progressBar.setProgress(progress);
                        }
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        // Only a toast; the bar keeps its last value and the status becomes error,
                        // so the next tap starts a new task.
                        UIUtils.makeToast("提示：无法获取文件信息");
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                    }


                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        // Puts the screen in the same finished state initViews shows for an
                        // existing file, then opens the file without another tap.
                        progressBar.finishLoad();
                        btnDelete.setVisibility(View.VISIBLE);
                        tvName.setText(item.getFileName());
                        String type = FileUtil.getMIMEType(downloadFile);
                        openFile(type);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        super.warn(task);
                    }

                });
    }

    private void openFile(final String type) {
        // API 23 to 25 and API 26+ run the same AndPermission flow for the storage group; only
        // below 23 is the file opened directly with a file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            AndPermission.with(this)
                    .permission(Permission.Group.STORAGE)
                    .rationale(new RuntimeRationale())
                    .onGranted(new Action() {

                        @Override
                        public void onAction(List<String> permissions) {
                            Uri uri;
                            // Images get a content Uri from FileUtil, all other files a
                            // FileProvider Uri under the app's own authority, and the chooser is
                            // built with the type passed in.
                            boolean isImage = FileUtil.isImage(downloadFile);
                            if (isImage) {
                                uri = FileUtil.getImageContentUri(DownloadActivity.this, downloadFile);
                            } else {
                                uri = FileProvider.getUriForFile(
                                        DownloadActivity.this, "com.torbero.supplier.fileprovider",
                                        downloadFile);
                            }
                            OpenFileUtil opener = new OpenFileUtil.Builder(DownloadActivity.this)
                                    .setContentType(type).setFileUri(uri).setTitle("选择打开文件方式")
                                    .build();
                            opener.openBySystem();
                        }
                    })
                    .onDenied(new Action() {
                        @Override
                        public void onAction(@NonNull List<String> permissions) {
                            // Every denial shows the toast, but the settings dialog appears only
                            // when the user has chosen never to be asked again.
                            UIUtils.makeToast("SD卡读写权限被拒绝，请手动开启！");
                            if (AndPermission.hasAlwaysDeniedPermission(DownloadActivity.this,
                                    permissions)) {
                                PermissionTool.showSettingDialog(DownloadActivity.this, permissions);
                            }
                        }
                    })
                    .start();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Same flow as the API 23 to 25 branch above.
            AndPermission.with(this)
                    .permission(Permission.Group.STORAGE)
                    .rationale(new RuntimeRationale())
                    .onGranted(new Action() {

                        @Override
                        public void onAction(List<String> permissions) {
                            Uri uri;
                            boolean isImage = FileUtil.isImage(downloadFile);
                            if (isImage) {
                                uri = FileUtil.getImageContentUri(DownloadActivity.this, downloadFile);
                            } else {
                                uri = FileProvider.getUriForFile(
                                        DownloadActivity.this, "com.torbero.supplier.fileprovider",
                                        downloadFile);
                            }
                            OpenFileUtil opener = new OpenFileUtil.Builder(DownloadActivity.this)
                                    .setContentType(type).setFileUri(uri).setTitle("选择打开文件方式")
                                    .build();
                            opener.openBySystem();
                        }
                    })
                    .onDenied(new Action() {
                        @Override
                        public void onAction(@NonNull List<String> permissions) {
                            UIUtils.makeToast("SD卡读写权限被拒绝，请手动开启！");
                            if (AndPermission.hasAlwaysDeniedPermission(DownloadActivity.this,
                                    permissions)) {
                                PermissionTool.showSettingDialog(DownloadActivity.this, permissions);
                            }
                        }
                    })
                    .start();
        } else {
            // Without runtime permissions a plain file Uri is passed to ACTION_VIEW; NEW_TASK lets
            // the viewer start in its own task.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(downloadFile);
            intent.setDataAndType(uri, type);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * 提示用户该请求权限的弹出框
     */
    private void showDialogTipUserRequestPermission() {
        // Confirm hands over to the system permission request; cancel does nothing, so the
        // original tap is simply dropped.
        AlertDialog alertDialog = new AlertDialog(DownloadActivity.this).init()
                .setNegativeButtonColor(getResources().getColor(R.color.yellow))
                .settPositiveButtonColor(getResources().getColor(R.color.green))
                .setTitle("获取权限").setMsg("由于下载需要读写权限\n否则，您将无法正常使用下载功能")
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startRequestPermission();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        alertDialog.show();
    }

    /**
     * 开始提交请求权限
     */
    private void startRequestPermission() {
        // The answer arrives in onRequestPermissionsResult under
        // REQUEST_CODE_WRITE_EXTERNAL_STORAGE.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 用户权限 申请 的回调方法
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_WRITE_EXTERNAL_STORAGE && Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.M) {
            // A grant resumes the tap that asked for it by calling onDownload; a plain denial does
            // nothing, and only when the system will no longer show the request is the user sent
            // toward settings.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onDownload();
            } else {
                if (!this.shouldShowRequestPermissionRationale(permissions[0])) {
                    //如果 选择“不再提醒”
                    showDialogTipUserGoToAppSetting("存储权限不可用",
                            "请在-应用设置-权限-中，允许该应用使用获取存储权限来进行下载");
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from settings says nothing about the choice, so the permission is checked
        // again; success only shows a toast and the user must tap the bar to download.
        if (requestCode == REQUEST_CODE_SETTING && Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.M) {
            //由于不知道是否选择了允许所以需要再次判断
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                showDialogTipUserGoToAppSetting("存储权限不可用",
                        "请在-应用设置-权限-中，允许该应用使用获取存储权限来进行下载处理");
            } else {
                UIUtils.makeToast("权限获取成功，可以正常进行下载");
            }
        }
    }

    /**
     * 提示用户去应用设置界面手动开启权限
     */
    private void showDialogTipUserGoToAppSetting(String title, String msg) {
        // Confirm opens the app's settings page; cancel just closes the dialog.
        AlertDialog alertDialog = new AlertDialog(DownloadActivity.this).init()
                .setNegativeButtonColor(getResources().getColor(R.color.yellow))
                .settPositiveButtonColor(getResources().getColor(R.color.green)).setTitle(title)
                .setMsg(msg).setPositiveButton("立即开启", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToAppSetting();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        alertDialog.show();
    }

    /**
     * 跳转到当前应用的设置界面
     */
    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Opened for a result so onActivityResult can recheck the permission under
        // REQUEST_CODE_SETTING.
        startActivityForResult(intent, REQUEST_CODE_SETTING);
    }
}
