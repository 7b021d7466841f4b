/*
 * Account screen showing the user's avatar, with entries to edit user info, open account safety
 * and sign out. Changing the avatar runs a chain of activity results. A camera or album pick leads
 * to a square system crop written into the fixed cache file user-header.jpg, and a reduced copy of
 * it is uploaded as multipart. A 200 status then triggers a user-info fetch that updates AppConfig
 * and the displayed image. The file and uri fields set in initViews are shared by the capture,
 * crop and upload steps, and request codes tell the steps apart in onActivityResult.
 */
package com.torbero.supplier.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.adorkable.iosdialog.AlertDialog;
import com.adorkable.iosdialog.BottomSheetDialog;
import com.bumptech.glide.Glide;
import com.torbero.supplier.R;
import com.torbero.supplier.api.ApiClient;
import com.torbero.supplier.application.AppConfig;
import com.torbero.supplier.application.MyApplication;
import com.torbero.supplier.base.BaseActivity;
import com.torbero.supplier.bean.GetUserInfoBean;
import com.torbero.supplier.bean.SignOutBean;
import com.torbero.supplier.bean.UploadHeadImgBean;
import com.torbero.supplier.observer.MySubcriber;
import com.torbero.supplier.utils.ActivityUtils;
import com.torbero.supplier.utils.CropUtils;
import com.torbero.supplier.utils.FileUtil;
import com.torbero.supplier.utils.PermissionUtil;
import com.torbero.supplier.utils.SharedPreferenceMark;
import com.torbero.supplier.utils.UIUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 个人中心 账户信息Activity
 */
public class AccountActivity extends BaseActivity {

    /**
     * Request codes route each returned activity result in onActivityResult; the camera permission
     * result is matched separately on code 0.
     */
    private final static int REQUEST_CODE_TAKE_PHOTO = 1;
    private final static int REQUEST_CODE_ALBUM = 2;
    private final static int REQUEST_CODE_CROP_PHOTO = 3;
    private final static int REQUEST_CODE_MODIFY_USER = 4;
    @BindView(R.id.back)
    TextView tvBack;
    @BindView(R.id.title)
    TextView tvTitle;
    @BindView(R.id.head_portrait)
    CircleImageView headPortrait;

    /**
     * uri and file name the same image file. uri is handed to the camera, and file is used for the
     * crop output and the upload.
     */
    private Uri uri;
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        tvTitle.setText("个人信息");
        tvBack.setVisibility(View.VISIBLE);
        GetUserInfoBean.User user = AppConfig.getUser();
        // The avatar is loaded only when a user is stored and its image URL is not empty;
        // otherwise the view keeps whatever image it already shows.
        if (user != null && !user.getHeadImageUrl().isEmpty()) {
            Glide.with(this)
                    .load(user.getHeadImageUrl())
                    .placeholder(R.mipmap.ic_placeholder)
                    .into(headPortrait);
        }

        // Because the file name is fixed, each new capture or crop overwrites the previous one.
        file = new File(FileUtil.getCachePath(this), "user-header.jpg");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        } else {
            uri = FileProvider.getUriForFile(MyApplication.getContext(), "com.torbero.supplier.fileprovider", file);
        }
    }

    @OnClick({
            R.id.user_pic,
            R.id.account_info,
            R.id.account_safe,
            R.id.bt_sign_off,
            R.id.back
    })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_pic:
                showSelectHeaderDialog();
                break;
            case R.id.account_info:
                // Started for a result, so returning from UserInfoActivity with any non-cancelled
                // result shows the success toast in onActivityResult.
                ActivityUtils.startActivity(this, UserInfoActivity.class, new HashMap<String, Object>(), REQUEST_CODE_MODIFY_USER);
                break;
            case R.id.account_safe:
                ActivityUtils.startActivity(this, AccountSafeActivity.class);
                break;
            case R.id.bt_sign_off:
                showSignOffDialog();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    private void showSignOffDialog() {
        new AlertDialog(this).init()
                .setTitle("提示")
                .setMsg("确定要退出?")
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        signOut();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    //退出登录
    private void signOut() {
        ApiClient.getApi().signOut()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<SignOutBean>() {
                    @Override
                    protected void MyCallBack(SignOutBean signOutBean) {
                        // Ticket and user are cleared only after the server call succeeds. On
                        // failure MySubcriber reports network errors, an HttpException reaches the
                        // empty ErrorCallBack, and the login state stays as it was.
                        AppConfig.setTicket(null);
                        AppConfig.setUser(null);
                        ActivityUtils.startActivity(AccountActivity.this, LoginActivity.class, true);
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {

                    }
                });
    }

    private void showSelectHeaderDialog() {
        new BottomSheetDialog(this).init()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("拍照", new BottomSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Without camera permission nothing is launched here. The camera is opened
                        // from onRequestPermissionsResult once a code 0 request is granted.
                        if (PermissionUtil.hasCameraPermission(AccountActivity.this)) {
                            uploadAvatarFromPhotoRequest();
                        }
                    }
                })
                .addSheetItem("选择相片", new BottomSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        uploadAvatarFromAlbumRequest();
                    }
                })
                .show();
    }


    /**
     * 拍照获取图片
     */
    private void uploadAvatarFromPhotoRequest() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
        // With EXTRA_OUTPUT set, the camera writes the full image into the file behind uri instead
        // of returning a thumbnail in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);

    }

    /**
     * 从相册获取图片
     */
    private void uploadAvatarFromAlbumRequest() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");//相片类型
        startActivityForResult(photoPickerIntent, REQUEST_CODE_ALBUM);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED is handled, so custom result codes also pass into
        // the switch.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                // 如果是直接从相册获取
                case REQUEST_CODE_ALBUM:
                    if (data != null) {
                        Uri pickedUri;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            pickedUri = Uri.parse("file:///" + CropUtils.getPath(this, data.getData()));
                        } else {
                            pickedUri = data.getData();
                        }
                        if (pickedUri != null) {
                            startPhotoZoom(pickedUri);
                        } else {
                            UIUtils.makeToast("没有得到相册图片");
                        }
                    }
                    break;
                case REQUEST_CODE_TAKE_PHOTO:
                    // The camera has written into the file behind uri, so that same image is sent
                    // to the crop step.
                    startPhotoZoom(uri);
                    break;
                // 取得裁剪后的图片
                case REQUEST_CODE_CROP_PHOTO:
                    // The crop wrote its output into file, so the upload reads the image from that
                    // path.
                    uploadAvatarFromPhoto(file.getPath());
                    break;
                case REQUEST_CODE_MODIFY_USER:
                    new AlertDialog(this).initToast()
                            .setToastMessage("修改成功")
                            .showToast();
                    break;
            }
        }
    }

    /**
     * 用系统调用小图裁剪
     */
    public void startPhotoZoom(Uri uri) {
        // Asks an external crop activity to return a 1:1 JPEG and write it into file, overwriting
        // any earlier capture there.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO);

    }

    /**
     * 从照片上传头像
     */
    private void uploadAvatarFromPhoto(String fileSrc) {

        // The request body is built from the File that FileUtil.getSmallBitmap returns for the
        // cropped path, and that file's name is sent as the part's file name.
        File mediaFile = FileUtil.getSmallBitmap(this, fileSrc);

        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), mediaFile);

        MultipartBody.Part body = MultipartBody.Part.createFormData("fileName", mediaFile.getName(), requestFile);

        ApiClient.getApi().uploadHeadImg(body)
                .subscribeOn(Schedulers.io())
                .filter(new Func1<UploadHeadImgBean, Boolean>() {
                    @Override
                    public Boolean call(UploadHeadImgBean uploadHeadImgBean) {
                        // filter runs on the io thread chosen by subscribeOn, so the error toast
                        // is posted to the main thread. A false result drops the item, so no user
                        // info is fetched and the subscriber sees only onCompleted.
                        if (uploadHeadImgBean.getStatusCode() != 200) {
                            UIUtils.postTaskSafely(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the first error's message is shown, and only when the
                                    // errors list and that message are both non-null.
                                    if (uploadHeadImgBean.getErrors() != null && uploadHeadImgBean.getErrors().get(0).getMessage() != null) {
                                        new AlertDialog(AccountActivity.this)
                                                .initToast()
                                                .setToastMessage(uploadHeadImgBean.getErrors().get(0).getMessage())
                                                .showToast();
                                    }
                                }
                            });
                        }
                        return uploadHeadImgBean.getStatusCode() == 200;
                    }
                })
                .flatMap(new Func1<UploadHeadImgBean, Observable<GetUserInfoBean>>() {
                    @Override
                    public Observable<GetUserInfoBean> call(UploadHeadImgBean uploadHeadImgBean) {
                        // Runs only for uploads that passed the 200 check, and the user-info
                        // request replaces the upload result in the stream.
                        return ApiClient.getApi().getUserInfo();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubcriber<GetUserInfoBean>() {
                    @Override
                    protected void MyCallBack(GetUserInfoBean getUserInfoBean) {
                        // If the response carries no user, the stored user and the shown avatar
                        // are left unchanged.
                        if (getUserInfoBean.getUser() != null) {
                            AppConfig.setUser(getUserInfoBean.getUser());
                            Glide.with(AccountActivity.this)
                                    .load(getUserInfoBean.getUser().getHeadImageUrl())
                                    .into(headPortrait);
                        }
                    }

                    @Override
                    protected void ErrorCallBack(Throwable e) {
                    }
                });
    }

    /**
     * 请求相机权限的回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0:
                // A grant reopens the camera. The first denial shows the settings dialog once and
                // records that in SharedPreferenceMark, and every later denial shows only a toast.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    uploadAvatarFromPhotoRequest();
                } else if (!SharedPreferenceMark.getHasShowCamera()) {
                    //如果第一次用户拒绝授权
                    SharedPreferenceMark.setHasShowCamera(true);
                    DialogPermission();
                } else {
                    UIUtils.makeToast("未获取摄像头权限");
                }
                break;
            default:
                // Any other request code goes to the base implementation.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 提示用户需要权限才能使用的弹窗
     */
    private void DialogPermission() {
        // Shown after the first camera denial; the cancel button closes the dialog and does
        // nothing more.
        new AlertDialog(this).init()
                .setNegativeButtonColor(getResources().getColor(R.color.yellow))
                .settPositiveButtonColor(getResources().getColor(R.color.green))
                .setTitle("系统提示")
                .setMsg("关闭摄像头权限影响扫描功能")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens this app's settings page, where the camera permission can be given.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }
}
