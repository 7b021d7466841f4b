/*
 * Checks the bid list tab: the count in its title drives every expectation. The first page holds
 * at most 30 rows, scrolling to the last row loads the rest, and pull to refresh goes back to one
 * page. A row's button starts login while logged out, then the detail screen for a result after
 * logging in.
 */
package com.torbero.supplier.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torbero.supplier.AppTestBase;
import com.torbero.supplier.R;
import com.torbero.supplier.bean.TreasureListBean;
import com.torbero.supplier.ui.activity.LoginActivity;
import com.torbero.supplier.ui.activity.MainActivity;
import com.torbero.supplier.ui.activity.TreasureDetailActivity;
import com.yinglan.alphatabs.AlphaTabsIndicator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ListFragmentTest extends AppTestBase {

    @Test
    public void bidListLoadsThirtyAPageToTheEndRefreshesAndOpensLoginOrDetail() throws Exception {
        final MainActivity main = startMain();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ((AlphaTabsIndicator) main.findViewById(R.id.tab)).getChildAt(1).performClick();
        final RecyclerView rv = main.findViewById(R.id.rv_data);
        final BaseQuickAdapter list = (BaseQuickAdapter) rv.getAdapter();
        // The title is the one beside the search icon, found through their shared parent.
        final TextView title = ((View) main.findViewById(R.id.img_search).getParent()).findViewById(R.id.title);
        waitFor("first page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return title.getText().toString().matches("宝贝列表\\(\\d+\\)");
            }
        });
        // Strips every non-digit from the title: a title ending in (45) gives 45, a first page of
        // 30, and scrolling must then load the other 15.
        final int total = Integer.parseInt(title.getText().toString().replaceAll("\\D", ""));
        final int firstPage = Math.min(30, total);
        assertEquals(firstPage, list.getData().size());
        scrollToRow(rv, total - 1);
        // Asserted right after scrolling, so all further pages must have loaded on the way to the
        // last row.
        assertEquals(total, list.getData().size());

        scrollTo(rv, 0);
        // The list's parent is the refresh layout; refreshing must drop the extra pages.
        pullToRefresh((SwipeRefreshLayout) rv.getParent());
        waitFor("first page again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getData().size() == firstPage;
            }
        });

        // Scrolls to the top so row 0 has a view holder to tap.
        scrollTo(rv, 0);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_supplier).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        logIn();
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_supplier).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
        // The same request code 2 and item id extra as the home tab's bid list.
        assertEquals(2, detail.requestCode);
        assertEquals(TreasureDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(((TreasureListBean.Row) list.getItem(0)).getId(), detail.intent.getIntExtra("invitationItemId", 0));
    }
}
