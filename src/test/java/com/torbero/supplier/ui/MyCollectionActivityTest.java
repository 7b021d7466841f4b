/*
 * Tests the collection screen after logging in, checking the screen against the server's state
 * through direct API calls. The first test reaches the screen from the me tab and checks the rows
 * for expired and open bids. It then removes every row and follows the empty view, whose OK result
 * makes main switch to its list tab. The second checks how the select-all box and the row boxes
 * keep each other in step and that a removal clears the remaining rows' ticks. It also checks that
 * the list loads 30 rows per page and that select-all is cleared when a later page adds unticked
 * rows.
 */
package com.torbero.supplier.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torbero.supplier.AppTestBase;
import com.torbero.supplier.R;
import com.torbero.supplier.api.ApiClient;
import com.torbero.supplier.ui.activity.MainActivity;
import com.torbero.supplier.ui.activity.MyCollectionActivity;
import com.torbero.supplier.ui.activity.TreasureDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyCollectionActivityTest extends AppTestBase {

    @Test
    public void meOpensTheCollectionWhereRowsOpenAndRemoveAndTheEmptyViewLeadsBackToTheList() throws Exception {
        logIn();
        MainActivity main = startMain();
        ((ViewGroup) main.findViewById(R.id.tab)).getChildAt(3).performClick();
        main.findViewById(R.id.tv_my_collection).performClick();
        ShadowActivity.IntentForResult start = shadowOf(main).getNextStartedActivityForResult();
        // The screen is started for a result with request code 1; the same start record is used at
        // the end to hand the result back to main.
        assertEquals(1, start.requestCode);
        final MyCollectionActivity c = Robolectric.buildActivity(MyCollectionActivity.class, start.intent).setup().get();
        final RecyclerView rv = c.findViewById(R.id.rv_data);
        waitForRows(rv, 2);
        View expired = row(rv, 0), open = row(rv, 1);
        assertTrue(texts(expired).contains("订单已失效"));
        assertFalse(texts(open).contains("订单已失效"));
        shadowOf(c).clearNextStartedActivities();
        // An expired row opens a dialog instead of the detail screen, and confirming that dialog
        // must start nothing.
        expired.performClick();
        clickInDialog("确定");
        assertNull(shadowOf(c).getNextStartedActivity());
        open.performClick();
        Intent detail = shadowOf(c).getNextStartedActivity();
        assertEquals(TreasureDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The open row's detail gets its item id, 1025, as the invitationItemId extra.
        assertEquals(1025, detail.getIntExtra("invitationItemId", 0));

        // Select-all and then delete removes every row, so the adapter shows its empty view and
        // the server's first page drops to 0 rows.
        c.findViewById(R.id.cb_choose_all).performClick();
        c.findViewById(R.id.tv_delete).performClick();
        clickInDialog("确认");
        final View empty = ((BaseQuickAdapter) rv.getAdapter()).getEmptyView();
        waitFor("empty view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.isShown();
            }
        });
        assertEquals(0, collected());
        empty.findViewById(R.id.btn_go_list).performClick();
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        // Robolectric does not pass results back by itself, so c's result code and intent are
        // delivered to main by hand; main then shows pager page 1.
        shadowOf(main).receiveResult(start.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void selectAllFollowsTheRowsARemovalForgetsItsRowsAndPagesLoadThirtyAtATime() throws Exception {
        logIn();
        MyCollectionActivity c = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        RecyclerView rv = c.findViewById(R.id.rv_data);
        waitForRows(rv, 2);
        CheckBox all = c.findViewById(R.id.cb_choose_all);
        tick(all);
        assertTrue(box(rv, 0).isChecked() && box(rv, 1).isChecked());
        tick(box(rv, 0));
        assertFalse(all.isChecked());
        assertTrue(box(rv, 1).isChecked());
        tick(box(rv, 0));
        assertTrue(all.isChecked());
        tick(all);
        assertFalse(box(rv, 0).isChecked() || box(rv, 1).isChecked());

        tick(box(rv, 0));
        c.findViewById(R.id.tv_delete).performClick();
        clickInDialog("确认");
        waitForRows(rv, 1);
        assertEquals(1, collected());
        assertFalse(box(rv, 0).isChecked());
        tick(box(rv, 0));
        assertTrue(all.isChecked());

        // Adds 31 items, 1001 to 1032 without 1025; with the row left after the removal the
        // collection holds 32, one page of 30 plus a page of 2.
        for (int item = 1001; item <= 1032; item++) {
            if (item != 1025) {
                ApiClient.getApi().addCollection(item).toBlocking().first();
            }
        }
        SwipeRefreshLayout swipe = c.findViewById(R.id.swipe);
        pullToRefresh(swipe);
        waitForRows(rv, 30);
        // Scrolling to the end loads the second page; after scrolling back up, a refresh starts
        // again from page 1 and shows 30 rows.
        scrollToRow(rv, 31);
        scrollTo(rv, 0);
        pullToRefresh(swipe);
        waitForRows(rv, 30);
        // Ticks select-all while 30 rows are shown; scrolling to row 29 then loads the last 2
        // unticked rows, so select-all must clear.
        tick(all);
        rv.scrollToPosition(29);
        waitForRows(rv, 32);
        assertFalse(all.isChecked());
    }

    private int collected() {
        // Reads only page 1 with 30 per page, so it cannot count beyond 30; it is used only where
        // 0 or 1 rows are expected.
        return ApiClient.getApi().getCollections(json("{\"page\":1,\"pageSize\":30}")).toBlocking().first().getRows().size();
    }

    private static void waitForRows(final RecyclerView rv, final int n) throws Exception {
        waitFor(n + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A matching data size is not enough, because the rows must also be laid out
                // (children present, no layout pending) before row() can find their view holders.
                return ((BaseQuickAdapter) rv.getAdapter()).getData().size() == n && rv.getChildCount() > 0 && !rv.isLayoutRequested();
            }
        });
    }

    private static View row(RecyclerView rv, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // only rows on screen can be used here.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static CheckBox box(RecyclerView rv, int position) {
        return row(rv, position).findViewById(R.id.cb_choose);
    }

    private static void tick(CheckBox box) {
        box.performClick();
        // Idling runs posted work, such as the other boxes updating after this tick, before the
        // next assertion reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
