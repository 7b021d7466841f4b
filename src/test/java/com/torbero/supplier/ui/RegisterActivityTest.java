/*
 * Tests registration opened from the login screen. It covers a full sign-up that hands the phone
 * number back to login, the order of the form's checks, how the property groups select, and the
 * code button's phone check and one-minute lock. open keeps the login activity and its for-result
 * start in fields so the sign-up test can pass the register screen's result back to login by hand.
 * Helpers wait for the regions and properties to arrive before using them. value expands a group
 * through a click, as a user would, and returns the check box at a given index.
 */
package com.torbero.supplier.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbero.supplier.AppTestBase;
import com.torbero.supplier.R;
import com.torbero.supplier.ui.activity.LoginActivity;
import com.torbero.supplier.ui.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends AppTestBase {
    private LoginActivity login;
    /**
     * The start record from login's register tap, used to deliver the register screen's result
     * back to login.
     */
    private ShadowActivity.IntentForResult started;

    @Test
    public void registerReturnsThePhoneToLogin() throws Exception {
        final RegisterActivity reg = open();
        fill(reg, "13712345678");
        pickArea(reg);
        assertEquals("浙江省/杭州市/西湖区", ((TextView) reg.findViewById(R.id.tv_area)).getText().toString());
        click(reg, R.id.btn_getCode);
        // The button is disabled right after the tap, before any answer arrives.
        assertFalse(reg.findViewById(R.id.btn_getCode).isEnabled());
        waitForToast("已发送验证码");
        // The code is taken from the server's record of the last SMS sent to that number.
        type(reg, R.id.et_verification, server.lastSmsCode("13712345678"));
        click(value(reg, 0, 0));
        click(value(reg, 1, 1));
        click(value(reg, 2, 0));
        click(reg, R.id.btn_register);
        waitForFinish(reg);
        // Robolectric does not pass results back by itself, so login receives the result by hand
        // and then shows the registered phone and a success toast.
        shadowOf(login).receiveResult(started.intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        assertEquals("13712345678", ((TextView) login.findViewById(R.id.username)).getText().toString());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerChecksTheFormInOrderThenTheServer() throws Exception {
        RegisterActivity reg = open();
        // Each step is the toast expected on tapping register, then the field id and the text that
        // clears it, or null text for the area picker; empty fields are reported in form order,
        // and the phone and then the email format are checked only after every field is filled.
        Object[][] steps = {{"请输入公司名称", R.id.et_company_name, "某某公司"}, {"请选择所属区域", 0, null},
                {"请输入详细地址", R.id.et_address, "文一路1号"}, {"请输入姓名", R.id.et_username, "李雷"},
                {"请输入邮箱", R.id.et_email, "lilei"}, {"请输入手机号码", R.id.et_phone, "1371234"},
                {"请输入验证码", R.id.et_verification, "000000"}, {"请输入正确的手机号码", R.id.et_phone, "13712345679"},
                {"请输入正确的邮箱地址", R.id.et_email, "lilei@example.com"}};
        for (Object[] step : steps) {
            click(reg, R.id.btn_register);
            assertEquals(step[0], ShadowToast.getTextOfLatestToast());
            if (step[2] == null) {
                pickArea(reg);
            } else {
                type(reg, (Integer) step[1], (String) step[2]);
            }
        }
        // Group 0 and then group 1 must each have a choice; group 2 is ticked too before the form
        // reaches the server.
        click(reg, R.id.btn_register);
        assertEquals("请选择加工优势属性", ShadowToast.getTextOfLatestToast());
        click(value(reg, 0, 0));
        click(reg, R.id.btn_register);
        assertEquals("请选择企业规模属性", ShadowToast.getTextOfLatestToast());
        click(value(reg, 1, 0));
        click(value(reg, 2, 0));
        click(reg, R.id.btn_register);
        // The server refuses code 000000, and with the MOBILE number it reports the phone as
        // already registered, leaving the screen open.
        waitForToast("验证码不正确");
        type(reg, R.id.et_phone, MOBILE);
        click(reg, R.id.btn_register);
        waitForToast("该手机号已注册");
        assertFalse(reg.isFinishing());
    }

    @Test
    public void propertyGroupsKeepTheirChoices() throws Exception {
        RegisterActivity reg = open();
        click(value(reg, 0, 0));
        click(value(reg, 0, 1));
        // In group 0 one value can be unticked while another stays ticked, but tapping the last
        // ticked value leaves it ticked.
        click(value(reg, 0, 0));
        assertFalse(value(reg, 0, 0).isChecked());
        click(value(reg, 0, 1));
        assertTrue("multi-select keeps its last value", value(reg, 0, 1).isChecked());
        // Group 1 is single-select: ticking value 2 unticks value 0, and tapping the ticked value
        // keeps it.
        click(value(reg, 1, 0));
        click(value(reg, 1, 2));
        assertFalse(value(reg, 1, 0).isChecked());
        click(value(reg, 1, 2));
        assertTrue("single-select keeps one value", value(reg, 1, 2).isChecked());
    }

    @Test
    public void codeRequestChecksThePhoneAndLocksTheButtonForAMinute() throws Exception {
        RegisterActivity reg = open();
        TextView button = reg.findViewById(R.id.btn_getCode);
        // An empty phone and a number starting with 2 each give the format toast; a count of 2
        // shows the second tap toasted too, and the button stays enabled.
        type(reg, R.id.et_phone, "");
        click(button);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_phone, "23712345678");
        click(button);
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(button.isEnabled());
        type(reg, R.id.et_phone, MOBILE);
        click(button);
        waitForToast("该手机号已注册");
        // With a valid number the button locks and shows 60秒 even though the server refuses the
        // number; after 60 s of looper time it is enabled again and shows its first label.
        assertFalse(button.isEnabled());
        assertEquals("60秒", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
    }

    private RegisterActivity open() throws Exception {
        login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.register);
        started = shadowOf(login).getNextStartedActivityForResult();
        final RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
        waitFor("properties", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The form is ready once the property list shows its three group rows.
                return ((ExpandableListView) reg.findViewById(R.id.expanded_menu)).getChildCount() == 3;
            }
        });
        return reg;
    }

    private static void fill(Activity a, String phone) {
        type(a, R.id.et_company_name, "杭州某某机械有限公司");
        type(a, R.id.et_address, "文一路1号");
        type(a, R.id.et_username, "李雷");
        type(a, R.id.et_email, "lilei@example.com");
        type(a, R.id.et_phone, phone);
    }

    /** Opens 所属区域 (once the regions are in) and picks 浙江省 with its first city and district. */
    private static void pickArea(final Activity a) throws Exception {
        waitFor("region picker", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each try taps the area row; if the dialog has no confirm button yet, the regions
                // are not in, so it is dismissed and the next try opens a fresh one.
                click(a, R.id.lay_area);
                Dialog d = ShadowDialog.getLatestDialog();
                if (texts(d.getWindow().getDecorView()).contains("确定")) {
                    return true;
                }
                d.dismiss();
                return false;
            }
        });
        // The picker's root is the first child of the dialog content; the first list inside its
        // child 1 is the first column, and item 1 of it is picked.
        ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        shadowOf((ListView) ((ViewGroup) root.getChildAt(1)).getChildAt(0)).performItemClick(1);
        clickInDialog("确定");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The check box of a property value, its group expanded the way a user does it. */
    private static CheckBox value(Activity a, int group, int value) {
        ExpandableListView list = a.findViewById(R.id.expanded_menu);
        // The group's flat position moves when earlier groups are open; getChildAt counts from the
        // first visible row, so this matches only while the list is not scrolled.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        if (!list.isGroupExpanded(group)) {
            list.performItemClick(list.getChildAt(flat), flat, group);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The expanded group's one child row, at flat+1, holds a RecyclerView of values; value is
        // a child index, so it must be a value that is laid out.
        RecyclerView rv = list.getChildAt(flat + 1).findViewById(R.id.rv_data);
        return rv.getChildAt(value).findViewById(R.id.cb_value);
    }
}
