/*
 * Tests the company and bank screens opened from the me tab: each screen loads, is edited and
 * saved, then is opened again to show the saved data. open starts main only once per test and
 * reuses it, so the second open goes through the same main after the edited screen has finished.
 * The company test holds the server's lock while the screen is set up, so it can see the loading
 * state before any answer arrives. values expands every property group and maps each check box by
 * its label in view order, and checked reduces that map to the ticked labels, so the expected
 * lists follow display order.
 */
package com.torbero.supplier.ui;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.torbero.supplier.AppTestBase;
import com.torbero.supplier.R;
import com.torbero.supplier.application.AppConfig;
import com.torbero.supplier.ui.activity.BankAccountInfoActivity;
import com.torbero.supplier.ui.activity.CompanyInfoActivity;
import com.torbero.supplier.ui.activity.MainActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import ezy.ui.layout.LoadingLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileActivitiesTest extends AppTestBase {
    /**
     * Null until the first open in a test, then kept for the later opens.
     */
    private MainActivity main;

    /** Taps the entry of the me tab and sets up the screen it starts. */
    private <T extends Activity> T open(int entry, Class<T> cls) {
        if (main == null) {
            main = startMain();
            click(main.tab.getChildAt(3));
        }
        click(main, entry);
        return started(main, cls);
    }

    @Test
    public void companyDataShowsAfterLoadingAndIsSaved() throws Exception {
        logIn();
        CompanyInfoActivity company;
        final ViewGroup loading;
        synchronized (server) { // the stand-in answers nothing while the test holds it
            company = open(R.id.tv_company_msg, CompanyInfoActivity.class);
            // The first child of the content frame is a LoadingLayout wrapping the screen; while
            // loading, its child 0 (the content) is gone and child 1 is shown.
            loading = (ViewGroup) ((ViewGroup) company.findViewById(android.R.id.content)).getChildAt(0);
            assertTrue(loading instanceof LoadingLayout);
            assertEquals(View.GONE, loading.getChildAt(0).getVisibility());
            assertEquals(View.VISIBLE, loading.getChildAt(1).getVisibility());
        }
        waitFor("content", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loading.getChildAt(0).getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(texts(company).containsAll(Arrays.asList("公司名称：深圳市精工五金制品有限公司", "广东省/深圳市/宝安区", "福永街道凤凰工业园3栋")));
        Map<String, CheckBox> values = values(company);
        assertEquals("[CNC加工, 钣金加工, 表面处理, 50-200人, ISO9001]", checked(values));
        // Clicks toggle: CNC加工 is unticked, 注塑成型 is ticked and 200人以上 is ticked; after reopening,
        // 200人以上 stands in place of 50-200人, so ticking one scale value drops the other.
        for (String v : new String[]{"CNC加工", "注塑成型", "200人以上"}) {
            values.get(v).performClick();
        }
        waitForFields(company, "jsonAddress");
        click(company, R.id.lay_area);
        // Picks entry 1 in the area picker; the reopened screen shows the area this entry gives,
        // 浙江省/杭州市/西湖区.
        pick(1);
        type(company, R.id.et_address, "文三路1号");
        click(company, R.id.btn_save);
        waitForToast("公司信息已保存");
        assertTrue(company.isFinishing());

        company = open(R.id.tv_company_msg, CompanyInfoActivity.class);
        waitForText(company, "文三路1号");
        assertTrue(texts(company).contains("浙江省/杭州市/西湖区"));
        assertEquals("[钣金加工, 注塑成型, 表面处理, 200人以上, ISO9001]", checked(values(company)));
    }

    /** Taps every property group open and gives the shown value checkboxes by label. */
    private static Map<String, CheckBox> values(CompanyInfoActivity company) {
        ExpandableListView list = company.findViewById(R.id.expanded_menu);
        // Groups are opened from last to first: while every group before g is closed, g sits at
        // flat position g, so expanding it does not move the groups still to open.
        for (int g = list.getExpandableListAdapter().getGroupCount() - 1; g >= 0; g--) {
            list.performItemClick(null, g, g);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, CheckBox> out = new LinkedHashMap<>();
        boxes(list, out);
        return out;
    }

    /**
     * Walks the tree depth first; the LinkedHashMap keeps visit order, and a later box with the
     * same label replaces an earlier one.
     */
    private static void boxes(View v, Map<String, CheckBox> out) {
        if (v instanceof CheckBox) {
            out.put(((CheckBox) v).getText().toString(), (CheckBox) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            boxes(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static String checked(Map<String, CheckBox> values) {
        List<String> out = new ArrayList<>();
        for (CheckBox box : values.values()) {
            if (box.isChecked()) {
                out.add(box.getText().toString());
            }
        }
        return out.toString();
    }

    @Test
    public void bankAccountIsCheckedPickedSavedAndShownAgain() throws Exception {
        // Uses a ticket for a second account instead of the default login, so the bank screen
        // starts empty.
        AppConfig.setTicket(token("13900000009", PASSWORD)); // an account with no bank account yet
        BankAccountInfoActivity bank = open(R.id.tv_bank_msg, BankAccountInfoActivity.class);
        waitForFields(bank, "banks");
        for (int id : new int[]{R.id.et_bank_account, R.id.et_account_name, R.id.tv_bank_name}) {
            assertEquals("", ((TextView) bank.findViewById(id)).getText().toString());
        }
        String[] toasts = {"请输入银行账号", "请输入账号名称", "请选择银行名称"};
        // Each save tap gives the next missing-field toast in order; the first two rounds fill the
        // account number and then the name, and the last opens the bank picker, which must list 5
        // banks, and picks entry 4.
        for (int i = 0; i < toasts.length; i++) {
            click(bank, R.id.bt_save);
            waitForToast(toasts[i]);
            if (i < 2) {
                type(bank, i == 0 ? R.id.et_bank_account : R.id.et_account_name, i == 0 ? "6225880011223344" : "李娜");
            } else {
                click(bank, R.id.lay_bank_name);
                assertEquals(5, pick(4).getCount());
            }
        }
        click(bank, R.id.bt_save);
        // The save toast is only awaited after going back to main.
        backTo(main, bank);
        waitForToast("银行账号已保存");

        bank = open(R.id.tv_bank_msg, BankAccountInfoActivity.class);
        waitForText(bank, "招商银行");
        assertTrue(texts(bank).containsAll(Arrays.asList("6225880011223344", "李娜")));
    }
}
