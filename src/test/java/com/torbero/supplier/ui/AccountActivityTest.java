/*
 * Drives the account screens against the BackendServer started by AppTestBase, as the seeded
 * supplier. The four flows are: a new avatar picked from the album, cropped, uploaded, then
 * signing out; the camera permission dialogs; password-change checks; and editing, picking and
 * saving personal data. openAccount is the shared entry. It logs in, opens the me tab, waits for
 * the user's name and starts AccountActivity from the header. It keeps the MainActivity controller
 * in main so a later step can pause and resume it.
 */
package com.torbero.supplier.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.torbero.supplier.AppTestBase;
import com.torbero.supplier.R;
import com.torbero.supplier.api.ApiClient;
import com.torbero.supplier.application.AppConfig;
import com.torbero.supplier.bean.GetUserInfoBean;
import com.torbero.supplier.ui.activity.AccountActivity;
import com.torbero.supplier.ui.activity.AccountSafeActivity;
import com.torbero.supplier.ui.activity.ChangePwdActivity;
import com.torbero.supplier.ui.activity.LoginActivity;
import com.torbero.supplier.ui.activity.MainActivity;
import com.torbero.supplier.ui.activity.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountActivityTest extends AppTestBase {
    /**
     * Kept so the personal-data test can pause and resume MainActivity and see it show the changed
     * name.
     */
    private ActivityController<MainActivity> main;

    /** Logged in, the me tab's header opens the account screen. */
    private AccountActivity openAccount() throws Exception {
        logIn();
        // Started only after logIn, so the ticket is already set when MainActivity loads the user.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        click(main.get().tab.getChildAt(3));
        waitForText(main.get(), "张伟");
        click(main.get(), R.id.lay_user_info);
        return started(main.get(), AccountActivity.class);
    }

    @Test
    public void newAvatarFromTheAlbumIsCroppedShrunkUploadedAndShownAndSignOutEndsTheTicket() throws Exception {
        final AccountActivity account = openAccount();
        final ImageView head = account.findViewById(R.id.head_portrait);
        assertEquals(R.mipmap.ic_placeholder, shadowOf(head.getDrawable()).getCreatedFromResId());
        click(account, R.id.user_pic);
        clickInDialog("选择相片");
        Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The album answers with a content Uri, and the next activity started must be the crop
        // request for that same Uri.
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Intent crop = shadowOf(account).getNextStartedActivityForResult().intent;
        assertEquals(photo, crop.getData());
        // The crop app writes its 1200x2000 result where it was asked to.
        ImageIO.write(new BufferedImage(1200, 2000, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The crop result carries no data; the picture exists only in the EXTRA_OUTPUT file
        // written above.
        shadowOf(account).receiveResult(crop, Activity.RESULT_OK, null);
        waitFor("new avatar shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return head.getDrawable() instanceof GlideDrawable;
            }
        });
        String url = AppConfig.getUser().getHeadImageUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "avatars/"));
        // The stored image is 600 wide against the crop's 1200, so the upload has been shrunk to
        // half the width.
        assertEquals(600, ImageIO.read(new URL(url)).getWidth());

        String ticket = AppConfig.getTicket();
        click(account, R.id.bt_sign_off);
        clickInDialog("确认");
        waitForFinish(account);
        assertEquals(LoginActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", AppConfig.getTicket());
        assertNull(AppConfig.getUser());
        // The old ticket is put back after sign-out only to ask the server with it. Getting no
        // user shows that signing out also ended the ticket on the server.
        AppConfig.setTicket(ticket);
        assertNull(ApiClient.getApi().getUserInfo().toBlocking().first().getUser());
    }

    @Test
    public void cameraAsksForItsPermissionFirstAndTheHintOpensThisAppsSettings() throws Exception {
        AccountActivity account = openAccount();
        String[] camera = {Manifest.permission.CAMERA};
        click(account, R.id.user_pic);
        clickInDialog("拍照");
        // Robolectric records the permission request with request code 0 and as a started
        // ACTION_REQUEST_PERMISSIONS activity; the result calls below reuse code 0.
        assertEquals(0, shadowOf(account).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(account).getNextStartedActivity().getAction());
        // The first denial shows a dialog whose confirm opens this app's details settings. The
        // second denial only toasts, and a grant starts the camera capture intent.
        account.onRequestPermissionsResult(0, camera, new int[]{PackageManager.PERMISSION_DENIED});
        clickInDialog("确定");
        Intent settings = shadowOf(account).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.torbero.supplier", settings.getDataString());
        account.onRequestPermissionsResult(0, camera, new int[]{PackageManager.PERMISSION_DENIED});
        waitForToast("未获取摄像头权限");
        account.onRequestPermissionsResult(0, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(account).getNextStartedActivity().getAction());
    }

    @Test
    public void passwordChangeChecksItsFieldsAndTheOldPassword() throws Exception {
        AccountActivity account = openAccount();
        click(account, R.id.account_safe);
        AccountSafeActivity safe = started(account, AccountSafeActivity.class);
        click(safe, R.id.lay_change_pwd);
        ChangePwdActivity change = started(safe, ChangePwdActivity.class);
        // Each row holds the old, new and confirm texts plus the expected toast. Rows run in
        // order, so each check sees the earlier fields filled. The last row is correct and expects
        // no toast here, because success is only checked after ChangePwdActivity returns.
        String[][] tries = {{"", "", "", "请输入旧密码"}, {"1", "", "", "请输入新密码"}, {"1", "2", "", "请输入确认密码"},
                {"1", "2", "3", "确认密码不一致"}, {"1", "654321", "654321", "原密码不正确"}, {PASSWORD, "654321", "654321", null}};
        for (String[] t : tries) {
            type(change, R.id.et_old_password, t[0]);
            type(change, R.id.et_new_password, t[1]);
            type(change, R.id.et_config_password, t[2]);
            click(change, R.id.btn_config);
            if (t[3] != null) {
                waitForToast(t[3]);
            }
        }
        backTo(safe, change);
        waitForToast("密码修改成功");
        assertNull(token(MOBILE, PASSWORD));
        assertTrue(token(MOBILE, "654321") != null);
    }

    @Test
    public void personalDataIsFilledCheckedPickedAndSaved() throws Exception {
        AccountActivity account = openAccount();
        click(account, R.id.account_info);
        UserInfoActivity info;
        synchronized (server) { // the stand-in answers nothing while the test holds it
            info = started(account, UserInfoActivity.class);
            click(info, R.id.lay_area); // the regions have not come yet: nothing to pick from
        }
        // Waits for the profession list and the address JSON the screen keeps for its pickers;
        // pick has nothing to choose from until both are set.
        waitForFields(info, "professions", "jsonAddress");
        waitForText(info, "广东省/深圳市/宝安区");
        assertTrue(texts(info).containsAll(Arrays.asList("张伟", "男", "深圳市精工五金制品有限公司", "销售经理",
                MOBILE, "zhangwei@example.com", "福永街道凤凰工业园3栋")));
        int[] fields = {R.id.tv_name, R.id.tv_sex, R.id.tv_work, R.id.tv_area, R.id.tv_address};
        for (int id : fields) {
            type(info, id, "");
        }
        String[] toasts = {"请输入姓名", "请选择性别", "请选择职业", "请选择区域", "请输入详细地址"};
        // Each press of btn_change toasts the first field still empty, and that field is then
        // filled, so the next press reaches the next field. Name and address are typed; sex,
        // profession and area are picked.
        for (int i = 0; i < fields.length; i++) {
            click(info, R.id.btn_change);
            waitForToast(toasts[i]);
            if (i == 0 || i == 4) {
                type(info, fields[i], i == 0 ? "张小伟" : "文三路88号");
            } else {
                // Entry 0 of this array is never used, because i == 0 types the name instead.
                click(info, new int[]{0, R.id.lay_sex, R.id.lay_profession, R.id.lay_area}[i]);
                // With one argument, pick checks only the first column. So the area takes province
                // row 1 and leaves the other columns as they are, which gives 浙江省/杭州市/西湖区 as
                // asserted below.
                pick(i == 2 ? 2 : 1);
            }
        }
        assertTrue(texts(info).toString(), texts(info).containsAll(Arrays.asList("女", "采购经理", "浙江省/杭州市/西湖区")));
        click(info, R.id.btn_change);
        backTo(account, info);
        waitForToast("修改成功");
        GetUserInfoBean.User user = ApiClient.getApi().getUserInfo().toBlocking().first().getUser();
        assertEquals("张小伟 女 采购经理 杭州市 文三路88号", user.getName() + " " + user.getSex() + " " + user.getProfession()
                + " " + user.getAddress().getCity().getName() + " " + user.getAddress().getName());
        // Pausing and resuming MainActivity must bring the new name onto the me tab, which the
        // wait below checks.
        main.pause().resume();
        waitForText(main.get(), "张小伟");

        // 澳门 has no cities: it is stored without city and district, and saved again as it is.
        for (String area : new String[]{"浙江省/杭州市/西湖区", "澳门特别行政区//"}) {
            click(account, R.id.account_info);
            info = started(account, UserInfoActivity.class);
            waitForFields(info, "professions", "jsonAddress");
            waitForText(info, area);
            if (area.startsWith("浙江")) {
                click(info, R.id.lay_area);
                pick(3);
            }
            // Reset so that waitForToast below cannot match the success toast left by the previous
            // save.
            ShadowToast.reset();
            click(info, R.id.btn_change);
            backTo(account, info);
            waitForToast("修改成功");
        }
        assertNull(ApiClient.getApi().getUserInfo().toBlocking().first().getUser().getAddress().getCity());
    }
}
