/*
 * Covers the quotes tab in MainActivity and its inner pager of four status sub-tabs: waiting,
 * quoted, contracted and invalid. openQuotes stores the main activity and the quotes page, and the
 * page, subTab and row helpers reach the inner pages and their rows from them. waitIds polls until
 * a page's adapter holds exactly the given bid ids in order, which is how the tests see reloads.
 * Actions such as withdrawing, reminding and marking done are checked against the server's state
 * and against the lists of the other sub-tabs.
 */
package com.torbero.supplier.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torbero.supplier.AppTestBase;
import com.torbero.supplier.R;
import com.torbero.supplier.api.ApiClient;
import com.torbero.supplier.bean.GetAlreadyBean;
import com.torbero.supplier.ui.activity.LoginActivity;
import com.torbero.supplier.ui.activity.MainActivity;
import com.torbero.supplier.ui.activity.TreasureDetailActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The quotes tab (我的报价) with its four status sub-tabs and the row actions. */
public class TreasureFragmentTest extends AppTestBase {
    /**
     * The activity under test, set by openQuotes and read by started.
     */
    private MainActivity main;
    /**
     * View of the quotes page, the parent of the inner pager that page reads.
     */
    private View treasure;

    /** Starts the app and taps the quotes tab in the bottom bar. */
    private void openQuotes() {
        openQuotes(startMain());
    }

    /**
     * Clearing started activities means started reads only activities launched after this point.
     */
    private void openQuotes(MainActivity app) {
        main = app;
        shadowOf(main).clearNextStartedActivities();
        main.tab.getChildAt(2).performClick();
        treasure = ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter()).getItem(2).getView();
    }

    /**
     * Page i of the inner status pager, without selecting it.
     */
    private View page(int i) {
        return ((FragmentPagerAdapter) ((ViewPager) treasure.findViewById(R.id.view_pager)).getAdapter()).getItem(i).getView();
    }

    /** Taps the sub-tab's title and returns its page. */
    private View subTab(int i) {
        ((ViewGroup) ((ViewGroup) treasure.findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(i).performClick();
        return page(i);
    }

    /**
     * Row order matters: the comparison is on the list, so the ids are given newest first.
     */
    private static void waitIds(final View page, Integer... ids) throws Exception {
        final List<Integer> want = Arrays.asList(ids);
        waitFor("rows " + want, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Integer> got = new ArrayList<>();
                for (Object row : ((BaseQuickAdapter) ((RecyclerView) page.findViewById(R.id.rv_data)).getAdapter()).getData()) {
                    got.add(((GetAlreadyBean.Row) row).getId());
                }
                return got.equals(want);
            }
        });
    }

    /** The row's view, scrolled into sight. */
    private static View row(View page, int position) {
        RecyclerView rv = page.findViewById(R.id.rv_data);
        rv.scrollToPosition(position);
        // Idling lays out the row scrolled to, so its holder exists.
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Consumes the next started intent, so each call sees a new launch.
     */
    private String started() {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loggedOutEverySubTabAsksToLogIn() {
        openQuotes();
        // Each sub-tab shows its own login prompt, and each tap starts LoginActivity.
        for (int i = 0; i < 4; i++) {
            View page = subTab(i);
            assertEquals(View.VISIBLE, page.findViewById(R.id.lay_no_login).getVisibility());
            assertEquals(View.GONE, page.findViewById(R.id.rv_data).getVisibility());
            click(page.findViewById(R.id.tv_login));
            assertEquals(LoginActivity.class.getName(), started());
        }
    }

    @Test
    public void subTabsListTheQuotesOfTheirStatusesReloadWhenSelectedOrPulledAndOpenTheDetail() throws Exception {
        logIn();
        openQuotes();
        // Sub-tab 0 waits for quotes, 1 holds quoted bids, 2 contracted ones and 3 invalid ones.
        waitIds(page(0), 504, 503, 502, 501);
        waitIds(subTab(3), 515, 514, 513, 512);
        waitIds(subTab(2), 520, 519, 518, 517, 516, 511, 510, 509);
        waitIds(subTab(1), 508, 507, 506, 505);
        // Withdrawn through the API directly, so only a reload can show 505 among the waiting
        // rows.
        ApiClient.getApi().withdrawModify(505).toBlocking().first(); // behind the lists' backs
        // Selecting the sub-tab reloads it, putting 505 first.
        View wait = subTab(0);
        waitIds(wait, 505, 504, 503, 502, 501);
        ApiClient.getApi().withdrawModify(506).toBlocking().first();
        // A pull to refresh reloads it as well.
        pullToRefresh((SwipeRefreshLayout) wait.findViewById(R.id.swipe));
        waitIds(wait, 506, 505, 504, 503, 502, 501);

        // Row 0 is now 506, whose item is 1014, and it opens the detail for a result with request
        // code 2.
        row(wait, 0).findViewById(R.id.lay_content).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TreasureDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(2, detail.requestCode);
        assertEquals(506, detail.intent.getIntExtra("id", 0));
        assertEquals(1014, detail.intent.getIntExtra("invitationItemId", 0));
    }

    @Test
    public void recreatedAppShowsItsTabAndTheQuoteSubTabsStillReloadEachOther() throws Exception {
        logIn();
        ActivityController<MainActivity> app = launchMain();
        // Tab 1 is picked before recreation, and the check below shows it is restored.
        click(app.get().tab.getChildAt(1));
        app.recreate();
        main = app.get();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        waitFor("bid list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the bid list title with its count to show that tab has reloaded.
                return texts(main).toString().matches(".*宝贝列表\\(\\d+\\).*");
            }
        });
        openQuotes(main);
        View quoted = subTab(1);
        waitIds(quoted, 508, 507, 506, 505);
        // Withdrawing from the quoted sub-tab reloads both it and the waiting sub-tab, even in the
        // recreated activity.
        row(quoted, 0).findViewById(R.id.btn_withdraw).performClick();
        clickInDialog("确认");
        waitIds(quoted, 507, 506, 505);
        waitIds(page(0), 508, 504, 503, 502, 501);
    }

    @Test
    public void quotedRowRemindsTheBuyerAndWithdrawsOnlyAfterConfirming() throws Exception {
        logIn();
        openQuotes();
        View quoted = subTab(1);
        waitIds(quoted, 508, 507, 506, 505);
        row(quoted, 0).findViewById(R.id.btn_remind).performClick();
        waitForToast("提醒已经发出，请耐心等待");
        // Exactly one reminder is recorded for bid 508.
        assertEquals(1, server.reminders(508));

        row(quoted, 0).findViewById(R.id.btn_withdraw).performClick();
        // Cancel leaves the bid alone: row 0 is still 508 for the confirmed withdraw below.
        clickInDialog("取消");
        row(quoted, 0).findViewById(R.id.btn_withdraw).performClick();
        clickInDialog("确认");
        waitForToast("撤回成功");
        assertEquals(0, server.bidItemStatus(508));
        waitIds(quoted, 507, 506, 505);
        waitIds(page(0), 508, 504, 503, 502, 501);

        // A refusal from the server shows its reason: 507 was withdrawn elsewhere meanwhile.
        ApiClient.getApi().withdrawModify(507).toBlocking().first();
        // After 508 left, row 0 is 507, which the server no longer counts as quoted.
        row(quoted, 0).findViewById(R.id.btn_remind).performClick();
        waitForToast("只有已报价的宝贝可以提醒评标");
        // The refused reminder is not recorded.
        assertEquals(0, server.reminders(507));
    }

    @Test
    public void contractRowMarksProcessingDoneAndKeepsItAfterARebind() throws Exception {
        logIn();
        openQuotes();
        View contract = subTab(2);
        waitIds(contract, 520, 519, 518, 517, 516, 511, 510, 509);
        // Row 0 is bid 520, already completed, so its button is disabled.
        TextView done = row(contract, 0).findViewById(R.id.btn_status);
        assertEquals("已完成", done.getText().toString());
        assertFalse(done.isEnabled());
        // Row 7 is bid 509, whose status area is hidden.
        assertEquals(View.INVISIBLE, row(contract, 7).findViewById(R.id.lay_status).getVisibility());

        // Row 2 is bid 518, still waiting to be marked done.
        TextView btn = row(contract, 2).findViewById(R.id.btn_status);
        assertEquals("加工完成", btn.getText().toString());
        btn.performClick();
        clickInDialog("确认");
        waitForToast("已确认加工完成");
        assertEquals(6, server.bidItemStatus(518));
        ((RecyclerView) contract.findViewById(R.id.rv_data)).getAdapter().notifyDataSetChanged();
        btn = row(contract, 2).findViewById(R.id.btn_status);
        assertEquals("已完成", btn.getText().toString());
        assertFalse(btn.isEnabled());
        // A completed button also turns gray.
        assertEquals(btn.getResources().getColor(R.color.gray), ((ColorDrawable) btn.getBackground().getCurrent()).getColor());
    }
}
