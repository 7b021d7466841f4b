/*
 * Checks password reset by texted code: from the login screen through the code screen and the
 * new-password screen, then back on the same login activity the old password must fail and the new
 * one must log in. The second test walks the checks of both screens in order, each step fixing one
 * field so that the next check shows, and ends on server refusals.
 */
package com.torbero.supplier.ui;

import android.content.Intent;

import com.torbero.supplier.AppTestBase;
import com.torbero.supplier.R;
import com.torbero.supplier.application.AppConfig;
import com.torbero.supplier.ui.activity.ForgetPwdActivity;
import com.torbero.supplier.ui.activity.ForgetResetPwdActivity;
import com.torbero.supplier.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ForgetPwdActivityTest extends AppTestBase {

    @Test
    public void resetByTextedCodeThenLogInWithTheNewPassword() throws Exception {
        final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.username, MOBILE);
        click(login, R.id.forget_password);
        final ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        click(forget, R.id.btn_getCode);
        waitForToast("已发送验证码");
        type(forget, R.id.et_verification, server.lastSmsCode(MOBILE));
        // A correct code finishes the code screen and starts the reset screen, whose intent is
        // taken from the finished activity.
        click(forget, R.id.btn_next);
        waitForFinish(forget);
        final ForgetResetPwdActivity reset = Robolectric.buildActivity(ForgetResetPwdActivity.class,
                shadowOf(forget).getNextStartedActivity()).setup().get();
        type(reset, R.id.password, "abc789");
        type(reset, R.id.config, "abc789");
        click(reset, R.id.btn_config);
        waitForFinish(reset);
        // The login screen still holds the phone typed at the start; only the password is retyped.
        type(login, R.id.password, PASSWORD);
        click(login, R.id.bt_login);
        waitForToast("账号或密码错误");
        type(login, R.id.password, "abc789");
        click(login, R.id.bt_login);
        waitForFinish(login);
        assertFalse(AppConfig.getTicket().isEmpty());
    }

    @Test
    public void phoneCodeAndNewPasswordsAreChecked() throws Exception {
        ForgetPwdActivity forget = Robolectric.setupActivity(ForgetPwdActivity.class);
        // Each step taps next, expects the toast for the current input, then types the next phone:
        // empty gives the first message, the 7-digit 1380000 the second, and with the full MOBILE
        // only the code is missing; null stands for typing MOBILE again.
        String[][] steps = {{"请输入手机号码", "1380000"}, {"请输入正确的手机号码", MOBILE}, {"请输入正确的验证码", null}};
        for (String[] step : steps) {
            click(forget, R.id.btn_next);
            assertEquals(step[0], ShadowToast.getTextOfLatestToast());
            type(forget, R.id.et_phone, step[1] == null ? MOBILE : step[1]);
        }
        // With phone and code both filled, the wrong code passes the local checks and is refused
        // by the server.
        type(forget, R.id.et_verification, "000000");
        click(forget, R.id.btn_next);
        waitForToast("验证码不正确");
        assertFalse(forget.isFinishing());

        // Built directly with an unknown ticket extra, so the local checks run first and the
        // server then rejects the reset.
        ForgetResetPwdActivity reset = Robolectric.buildActivity(ForgetResetPwdActivity.class,
                new Intent().putExtra("ticket", "unknown")).setup().get();
        click(reset, R.id.btn_config);
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.password, "abc789");
        click(reset, R.id.btn_config);
        assertEquals("请输入再次确认新密码", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.config, "abc788");
        click(reset, R.id.btn_config);
        // Both fields filled but different, so the mismatch message shows and nothing is sent.
        assertEquals("确认密码不一致", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.config, "abc789");
        click(reset, R.id.btn_config);
        // With valid matching passwords the unknown ticket is refused by the server and the screen
        // stays open.
        waitForToast("重置链接已失效，请重新验证手机号");
        assertFalse(reset.isFinishing());
    }
}
