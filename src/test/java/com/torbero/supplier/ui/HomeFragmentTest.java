/*
 * Checks the home tab of the launch activity as the login state changes. Logged out, slides, the
 * notice ticker, the bid list and partners load and a bid sends to login; pull to refresh replaces
 * the bid list. Each change of login is followed by a pause-stop-restart-resume cycle, after which
 * the tab shows the chart or the empty-data panel and the ticker moves on one page, wrapping after
 * the last. The final step sets the fragment's currMonth field by reflection so the month with
 * amounts differs from the one shown.
 */
package com.torbero.supplier.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torbero.supplier.AppTestBase;
import com.torbero.supplier.R;
import com.torbero.supplier.application.AppConfig;
import com.torbero.supplier.bean.TreasureListBean;
import com.torbero.supplier.ui.activity.LoginActivity;
import com.torbero.supplier.ui.activity.MainActivity;
import com.torbero.supplier.ui.activity.TreasureDetailActivity;
import com.torbero.supplier.ui.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends AppTestBase {
    /**
     * The ticker text of the first notification page, expected on the first load and again after
     * the ticker wraps.
     */
    private static final String NEWEST = "2027年第一季度询价计划发布";

    @Test
    public void homeShowsSlidesTickerBidsPartnersAndTheChartOrItsPanels() throws Exception {
        // Launched through the package's launch intent, as from the launcher, so MainActivity
        // starts with that intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.torbero.supplier");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        final MainActivity main = controller.get();
        // Drops intents queued during startup so later getNextStartedActivity calls return only
        // what the taps started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        final ViewPager banner = main.findViewById(R.id.banner);
        final TextView ticker = main.findViewById(R.id.view_advert);
        final RecyclerView bids = main.findViewById(R.id.rv_tree);
        final BaseQuickAdapter adapter = (BaseQuickAdapter) bids.getAdapter();
        final View noLogin = main.findViewById(R.id.no_login), chart = main.findViewById(R.id.lay_chart),
                emptyData = main.findViewById(R.id.empty_data);
        waitFor("slides, notifications and bids", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three loads must have arrived: 2 slides, the newest notice and 3 bids.
                return banner.getAdapter().getCount() == 2 && ticker.getText().toString().equals(NEWEST) && adapter.getData().size() == 3;
            }
        });
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.rv_cooperation)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, noLogin.getVisibility());
        assertEquals(View.GONE, chart.getVisibility());
        bids.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_supplier).performClick();
        // Logged out, a bid's button starts the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Lets pending work from the first load settle before the refresh; the refresh is then
        // recognised by a new list instance, since the size stays 3.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        final Object shown = adapter.getData();
        pullToRefresh((SwipeRefreshLayout) main.findViewById(R.id.swipe));
        waitFor("bids reloaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getData() != shown && adapter.getData().size() == 3;
            }
        });

        // Logged in and back on the screen: the chart with this month's amount; the ticker fetches its next page.
        logIn();
        // The full cycle makes the screen be left and shown again, after the login set just above.
        controller.pause().stop().restart().resume();
        waitFor("chart and second notification page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chart.getVisibility() == View.VISIBLE && ticker.getText().toString().equals("端午节期间询价安排");
            }
        });
        assertEquals(View.GONE, noLogin.getVisibility());
        // This month's amount for the logged-in supplier, in the label's exact format.
        assertEquals("本月抢单金额  ¥15000.0", ((TextView) main.findViewById(R.id.tv_total_month)).getText().toString());
        bids.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_supplier).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
        // Logged in, the same button starts the detail screen for a result with request code 2 and
        // the row's id as invitationItemId.
        assertEquals(2, detail.requestCode);
        assertEquals(TreasureDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(((TreasureListBean.Row) adapter.getItem(0)).getId(), detail.intent.getIntExtra("invitationItemId", 0));

        // A supplier without amounts gets the empty-data panel; after the last page the ticker starts over.
        AppConfig.setTicket(token("13900000009", "123456"));
        controller.pause().stop().restart().resume();
        waitFor("empty-data panel and first notification page again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return emptyData.getVisibility() == View.VISIBLE && ticker.getText().toString().equals(NEWEST);
            }
        });
        assertEquals(View.GONE, chart.getVisibility());
        assertEquals(View.GONE, noLogin.getVisibility());

        // Amounts only in other months than the home tab's (no seed can hold such a supplier in January):
        // this month's amount is ¥0 again, not the amount shown before.
        logIn();
        // currMonth is private, so it is set by reflection on every HomeFragment the activity
        // holds before the next return to the screen.
        Field month = HomeFragment.class.getDeclaredField("currMonth");
        month.setAccessible(true);
        for (Fragment home : main.getSupportFragmentManager().getFragments()) {
            if (home instanceof HomeFragment) {
                month.set(home, 0);
            }
        }
        controller.pause().stop().restart().resume();
        waitFor("this month's amount back to ¥0", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the visible chart and the ¥0 label are required, so the amount from before
                // does not satisfy the wait.
                return chart.getVisibility() == View.VISIBLE && ((TextView) main.findViewById(R.id.tv_total_month)).getText().toString().equals("本月抢单金额  ¥0");
            }
        });
    }
}
