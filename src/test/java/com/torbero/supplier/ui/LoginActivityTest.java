/*
 * Drives login with Robolectric in two ways: from the header of the me fragment inside a running
 * main activity, and directly on a login screen set up on its own. The first test pauses and stops
 * main while the login activity that main started is in front. It then restarts and resumes main
 * so the header can show the supplier once a ticket is stored. The second test walks the form's
 * checks one field at a time and then tries a wrong password, expecting no ticket and a login
 * screen that stays open.
 */
package com.torbero.supplier.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.torbero.supplier.AppTestBase;
import com.torbero.supplier.R;
import com.torbero.supplier.application.AppConfig;
import com.torbero.supplier.ui.activity.LoginActivity;
import com.torbero.supplier.ui.activity.MainActivity;
import com.torbero.supplier.ui.fragment.MeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void logInFromTheMeHeaderShowsTheSupplier() throws Exception {
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        // The me fragment is found by scanning the fragment manager rather than by pager index; if
        // none is attached, me stays null and the lookup below throws.
        View me = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) {
                me = f.getView();
            }
        }
        final TextView name = me.findViewById(R.id.name);
        assertEquals("登录 | 注册", name.getText().toString());
        click(me.findViewById(R.id.lay_user_info));
        // Main goes to the background here, as it would behind a started screen; the login
        // activity is built from the very intent main started.
        mc.pause().stop();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        type(login, R.id.username, MOBILE);
        type(login, R.id.password, PASSWORD);
        click(login, R.id.bt_login);
        waitForFinish(login);
        // A successful login finishes with RESULT_OK and leaves a non-empty ticket in AppConfig.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertFalse(AppConfig.getTicket().isEmpty());
        // The header is only expected to change after main comes back to the front, so the name is
        // polled from here on rather than asserted at once.
        mc.restart().resume();
        waitFor("supplier name", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name.getText().toString().equals("张伟");
            }
        });
    }

    @Test
    public void loginNeedsAccountAndPasswordAndShowsTheServerError() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.bt_login);
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.username, MOBILE);
        click(login, R.id.bt_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // A password other than PASSWORD for the same account gets the server's error toast.
        type(login, R.id.password, "654321");
        click(login, R.id.bt_login);
        waitForToast("账号或密码错误");
        assertTrue(AppConfig.getTicket().isEmpty());
        assertFalse(login.isFinishing());
    }
}
