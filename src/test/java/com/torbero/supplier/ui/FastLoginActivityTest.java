/*
 * Checks quick login by texted code: the whole path from the login screen, and the input and
 * server checks on a screen started alone. The first test types the code read from
 * server.lastSmsCode for the number, then hands the quick-login result to the login screen by
 * hand, since the two activities are built separately and Robolectric delivers no result between
 * them.
 */
package com.torbero.supplier.ui;

import android.app.Activity;

import com.torbero.supplier.AppTestBase;
import com.torbero.supplier.R;
import com.torbero.supplier.application.AppConfig;
import com.torbero.supplier.ui.activity.FastLoginActivity;
import com.torbero.supplier.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FastLoginActivityTest extends AppTestBase {

    @Test
    public void quickLoginWithTheTextedCodeClosesLoginToo() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.username, MOBILE);
        click(login, R.id.quick_login);
        // Started for a result, which is how the login screen learns that quick login succeeded.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        final FastLoginActivity fast = Robolectric.buildActivity(FastLoginActivity.class, started.intent).setup().get();
        click(fast, R.id.btn_getCode);
        // The code button is disabled at once, before the send is confirmed by toast.
        assertFalse(fast.findViewById(R.id.btn_getCode).isEnabled());
        waitForToast("已发送验证码");
        type(fast, R.id.et_verification, server.lastSmsCode(MOBILE));
        click(fast, R.id.btn_login);
        waitForFinish(fast);
        assertEquals(Activity.RESULT_OK, shadowOf(fast).getResultCode());
        assertFalse(AppConfig.getTicket().isEmpty());
        // The RESULT_OK the quick-login screen set is fed back to the login screen, which must
        // then finish.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void quickLoginChecksPhoneAndCode() throws Exception {
        FastLoginActivity fast = Robolectric.setupActivity(FastLoginActivity.class);
        click(fast, R.id.btn_getCode);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        click(fast, R.id.btn_login);
        // With an empty phone both buttons only toast locally, one toast each, two in all.
        assertEquals(2, ShadowToast.shownToastCount());
        type(fast, R.id.et_phone, "13700000000");
        click(fast, R.id.btn_login);
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        // The number passes the local check, so the refusal comes back from the server.
        click(fast, R.id.btn_getCode);
        waitForToast("该手机号未注册");
        type(fast, R.id.et_phone, MOBILE);
        type(fast, R.id.et_verification, "000000");
        click(fast, R.id.btn_login);
        waitForToast("验证码不正确");
        // A wrong code leaves no ticket and keeps the screen open.
        assertTrue(AppConfig.getTicket().isEmpty());
        assertFalse(fast.isFinishing());
    }
}
