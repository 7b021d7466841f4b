/*
 * Exercises TreasureDetailActivity, whose two tabs, BasicInfoFragment and AttachListFragment, each
 * carry the quote form and the status panel. The tests cover saving a draft, submitting, input
 * validation, the panel shown for each quote status, collecting, withdrawing, marking processing
 * done and recreation. Each detail comes from an intent holding an invitation item id and a bid
 * id, built by detail. open builds the activity and loaded waits until both tabs hold data. view
 * and find locate a fragment's view by searching nested fragment managers, and edit fills days and
 * unit price on either tab. Results for MainActivity are fed in by hand, then checked through its
 * tabs and toasts.
 */
package com.torbero.supplier.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torbero.supplier.AppTestBase;
import com.torbero.supplier.R;
import com.torbero.supplier.api.ApiClient;
import com.torbero.supplier.constant.Constant;
import com.torbero.supplier.ui.activity.MainActivity;
import com.torbero.supplier.ui.activity.MyCollectionActivity;
import com.torbero.supplier.ui.activity.TreasureDetailActivity;
import com.torbero.supplier.ui.fragment.AttachListFragment;
import com.torbero.supplier.ui.fragment.BasicInfoFragment;
import com.torbero.supplier.ui.fragment.ListFragment;
import com.torbero.supplier.ui.fragment.TreasureFragment;
import com.torbero.supplier.ui.fragment.WaitQuoteFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TreasureDetailActivityTest extends AppTestBase {
    /**
     * Checks are looped over both tabs, since each shows the same form and panel.
     */
    private static final Class[] TABS = {BasicInfoFragment.class, AttachListFragment.class};

    @Test
    public void waitQuoteRowOpensTheDetailWhereSaveKeepsADraftAndSubmitGoesToTheQuotedTab() throws Exception {
        logIn();
        final MainActivity main = startMain();
        ((ViewGroup) main.findViewById(R.id.tab)).getChildAt(2).performClick();
        final RecyclerView rows = view(main, WaitQuoteFragment.class).findViewById(R.id.rv_data);
        waitFor("待报价 rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The holder check matters too: the click below needs row 0 laid out, not just
                // counted.
                return rows.getAdapter().getItemCount() == 4 && rows.findViewHolderForAdapterPosition(0) != null;
            }
        });
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lay_content).performClick();
        ShadowActivity.IntentForResult start = shadowOf(main).getNextStartedActivityForResult();
        // Request code 2 is how MainActivity recognises the detail's answer.
        assertEquals(2, start.requestCode);
        final TreasureDetailActivity d = open(start.intent);
        View basic = view(d, BasicInfoFragment.class);
        assertTrue(texts(basic).contains("数量：10000"));
        // 30 days at 2.5 each: the total is the quantity times the unit price, 10000 × 2.5 =
        // 25000.00.
        edit(basic, "30", "2.5");
        assertEquals("含税总金额（元）：25000.00", ((TextView) basic.findViewById(R.id.tv_total_price)).getText().toString());

        basic.findViewById(R.id.btn_save).performClick();
        waitForToast("报价已保存");
        assertFalse(d.isFinishing());
        // The draft is stored on the server: reading bid 504 back gives the saved price, while the
        // screen stays open.
        assertEquals(2.5, ApiClient.getApi().getTreasureDetail(1012, 504).toBlocking().first().getBidItem().getProduct().getUnitPriceWithTax(), 0);
        assertEquals(Constant.TreasureType.SAVED, shadowOf(d).getResultIntent().getSerializableExtra("type"));
        final RecyclerView list = view(main, ListFragment.class).findViewById(R.id.rv_data);
        // Handing the SAVED result to main reloads its bid list, which then holds 30 rows.
        shadowOf(main).receiveResult(start.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        waitFor("bid list reloaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 30;
            }
        });

        // Submitting finishes the detail and sets the server status of bid 504 to 1.
        basic.findViewById(R.id.btn_submit).performClick();
        waitForFinish(d);
        assertEquals(1, server.bidItemStatus(504));
        // This result makes main show the submit toast and jump to tab 2, sub-tab 1.
        shadowOf(main).receiveResult(start.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        waitForToast("提交成功");
        assertEquals(2, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(1, ((ViewPager) view(main, TreasureFragment.class).findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void quoteNeedsDaysAndPriceAboveZeroAndKeepsTwoDecimalsOnBothTabs() throws Exception {
        logIn();
        TreasureDetailActivity d = open(detail(1010, 502));
        // Each case gives days, price and the expected toast. Days are checked first, zero counts
        // as missing, and a price of 0 or a lone dot counts as missing.
        String[][] cases = {{"", "", "请输入交期"}, {"5", "", "请输入含税单价"}, {"0", "3", "请输入交期"}, {"5", "0", "请输入含税单价"}, {"5", ".", "请输入含税单价"}};
        for (Class tab : TABS) {
            View v = view(d, tab);
            for (String[] c : cases) {
                for (int button : new int[]{R.id.btn_save, R.id.btn_submit}) {
                    edit(v, c[0], c[1]);
                    // Cleared so the latest toast can only come from this click.
                    ShadowToast.reset();
                    v.findViewById(button).performClick();
                    // Idled so the toast from the click is posted before it is read.
                    shadowOf(Looper.getMainLooper()).idle();
                    assertEquals(tab.getSimpleName() + " " + c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
                }
            }
            // The price keeps two decimals by cutting, not rounding: 1.239 becomes 1.23. The total
            // 1476.00 is 1.23 times item 1010's quantity of 1200.
            edit(v, "5", "1.239");
            assertEquals("1.23", ((EditText) v.findViewById(R.id.et_price)).getText().toString());
            assertTrue(texts(v).contains("含税总金额（元）：1476.00"));
        }
        // No failed check finishes the screen.
        assertFalse(d.isFinishing());
    }

    private String day(int invitationItemId) {
        // The first ten characters of the server's deadline, the form the panels show after their
        // time labels.
        return server.deadline(invitationItemId).substring(0, 10);
    }

    @Test
    public void eachStatusShowsItsPanelOnBothTabsAndShareOnlyOnTheAttachmentTab() throws Exception {
        logIn();
        // Pairs of {bid id, invitation item id}, one per status. panels[s] is the text found only
        // on status s, and data[s] is a value that status shows.
        int[][] quotes = {{501, 1009}, {505, 1013}, {509, 1017}, {512, 1001}, {514, 1005}, {516, 1020}, {519, 1023}};
        String[] panels = {"提交", "撤回", "未签约", "失效原因：已过截止日期", "失效原因：招标单已关闭", "加工完成", "已完成"};
        String[] data = {"含税总金额（元）：62500.00", "860.0", "210.0", "失效时间：" + day(1001),
                "失效时间：" + day(1005), "签约时间：" + day(1020), "签约时间：" + day(1023)};
        for (int s = 0; s < quotes.length; s++) {
            TreasureDetailActivity d = open(detail(quotes[s][1], quotes[s][0]));
            for (Class tab : TABS) {
                View v = view(d, tab);
                List<String> shown = texts(v);
                for (int p = 0; p < panels.length; p++) {
                    // Exactly one panel text appears: the one whose index equals the status.
                    assertEquals(tab.getSimpleName() + " status " + s + ": " + shown, s == p, shown.contains(panels[p]));
                }
                assertTrue(tab.getSimpleName() + " status " + s + ": " + shown, shown.contains(data[s]));
                if (s >= 5) {
                    // The last two statuses share btn_status: it is enabled for processing done
                    // and disabled once completed.
                    assertEquals(s == 5, v.findViewById(R.id.btn_status).isEnabled());
                }
            }
            assertTrue(texts(view(d, BasicInfoFragment.class)).contains("询价单号：XJ2026" + quotes[s][1]));
        }
        TreasureDetailActivity d = open(detail(1009, 501));
        // Item 1009 has two attachments.
        assertEquals(2, ((RecyclerView) view(d, AttachListFragment.class).findViewById(R.id.rv_data)).getAdapter().getItemCount());
        View share = d.findViewById(R.id.right);
        ViewGroup titles = (ViewGroup) ((ViewGroup) d.findViewById(R.id.tabLayout)).getChildAt(0);
        // The share button in the title shows only while the attachments tab is selected.
        assertEquals(View.GONE, share.getVisibility());
        titles.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, share.getVisibility());
        titles.getChildAt(0).performClick();
        assertEquals(View.GONE, share.getVisibility());
    }

    @Test
    public void collectWithdrawAndCompleteActOnTheStandIn() throws Exception {
        logIn();
        View basic = view(open(detail(1009, 501)), BasicInfoFragment.class);
        basic.findViewById(R.id.btn_collection).performClick();
        clickInDialog("确定");
        basic.findViewById(R.id.btn_collection).performClick();
        // The second tap is refused because the first confirm already collected it.
        waitForToast("已收藏过该宝贝");
        TreasureDetailActivity d = open(detail(1010, 502));
        view(d, AttachListFragment.class).findViewById(R.id.btn_collection).performClick();
        // Choosing to view the collection opens MyCollectionActivity and closes the detail.
        clickInDialog("查看收藏夹");
        assertEquals(MyCollectionActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        assertTrue(d.isFinishing());

        MainActivity main = startMain();
        for (Class tab : TABS) {
            // Bid 505 is withdrawn from the basic tab and 506 from the attachments tab; each item
            // id is the bid id plus 508, so 505→1013 and 506→1014.
            int quote = tab == BasicInfoFragment.class ? 505 : 506;
            main.startActivityForResult(detail(quote + 508, quote), 2);
            ShadowActivity.IntentForResult start = shadowOf(main).getNextStartedActivityForResult();
            final TreasureDetailActivity w = open(start.intent);
            view(w, tab).findViewById(R.id.btn_supplier).performClick();
            clickInDialog("确认");
            waitForFinish(w);
            // Withdrawal sets the server status back to 0.
            assertEquals(0, server.bidItemStatus(quote));
            ShadowToast.reset();
            // Moves main off its quote page first, so the checks below show that the result itself
            // selects tab 2 and sub-tab 0.
            main.setCurrentTab(0, 1);
            shadowOf(main).receiveResult(start.intent, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
            waitForToast("撤回成功");
            assertEquals(2, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
            assertEquals(0, ((ViewPager) view(main, TreasureFragment.class).findViewById(R.id.view_pager)).getCurrentItem());
        }

        final View done = view(open(detail(1020, 516)), BasicInfoFragment.class).findViewById(R.id.btn_status);
        done.performClick();
        clickInDialog("确认");
        waitForToast("已确认加工完成");
        // On the attachments tab, bid 517 is marked done too; the test waits until the button
        // disables itself.
        final View attachDone = view(open(detail(1021, 517)), AttachListFragment.class).findViewById(R.id.btn_status);
        attachDone.performClick();
        waitFor("completed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !attachDone.isEnabled();
            }
        });
        assertFalse(done.isEnabled());
        assertEquals("已完成", ((TextView) attachDone).getText().toString());
        // Both bids end at server status 6 after being marked done.
        assertEquals(6, server.bidItemStatus(516));
        assertEquals(6, server.bidItemStatus(517));
    }

    @Test
    public void recreatedDetailShowsItsBidAndAnAnswerAfterLeavingShowsNothing() throws Exception {
        logIn();
        ActivityController<TreasureDetailActivity> c = Robolectric.buildActivity(TreasureDetailActivity.class, detail(1011, 503)).setup();
        // Waits for the first instance to load before recreating, then waits again because the
        // recreated instance loads anew.
        loaded(c.get());
        c.recreate();
        View basic = view(loaded(c.get()), BasicInfoFragment.class);
        assertTrue(texts(basic).contains("询价单号：XJ20261011"));
        edit(basic, "5", "2");
        ShadowToast.reset();
        basic.findViewById(R.id.btn_submit).performClick();
        // Destroyed right after tapping submit, so the answer arrives after the screen is gone.
        c.pause().stop().destroy();
        waitFor("quote submitted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.bidItemStatus(503) == 1;
            }
        });
        // 25 × 20 ms gives the answer about half a second to arrive while the main looper runs.
        for (int i = 0; i < 25; i++) { // time for the answer to come back
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An answer arriving after the screen is gone shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /**
     * invitationItemId selects the inquiry item and id the bid; the detail reads both extras.
     */
    private static Intent detail(int invitationItemId, int id) {
        return new Intent(RuntimeEnvironment.getApplication(), TreasureDetailActivity.class)
                .putExtra("invitationItemId", invitationItemId).putExtra("id", id);
    }

    /** Starts the detail and waits until both tabs show the bid and the attachments have arrived. */
    private static TreasureDetailActivity open(Intent intent) throws Exception {
        return loaded(Robolectric.buildActivity(TreasureDetailActivity.class, intent).setup().get());
    }

    /**
     * The bare labels are absent once their values are appended. Together with the attachments'
     * swipe layout being visible, that marks both tabs as filled.
     */
    private static TreasureDetailActivity loaded(final TreasureDetailActivity d) throws Exception {
        waitFor("detail loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View basic = view(d, BasicInfoFragment.class), attach = view(d, AttachListFragment.class);
                return basic != null && attach != null && !texts(basic).contains("询价单号：")
                        && !texts(attach).contains("数量：") && attach.findViewById(R.id.swipe).getVisibility() == View.VISIBLE;
            }
        });
        return d;
    }

    private static void edit(View v, String days, String price) {
        ((EditText) v.findViewById(R.id.et_date)).setText(days);
        ((EditText) v.findViewById(R.id.et_price)).setText(price);
    }

    /**
     * Returns null while the fragment is not yet added or has no view, which loaded's check
     * tolerates.
     */
    private static View view(FragmentActivity a, Class<?> type) {
        Fragment f = find(a.getSupportFragmentManager(), type);
        return f == null ? null : f.getView();
    }

    /**
     * Depth-first search through each fragment's child manager; it returns the first fragment of
     * the given type, or null.
     */
    private static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            Fragment found = type.isInstance(f) ? f : find(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
