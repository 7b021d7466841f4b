/*
 * Checks the main activity's tab bar and pager, the home list of bids, the storage permission
 * request made at launch, the search drawer on the second tab and the back key. Robolectric
 * neither draws frames nor moves its clock by itself. The helpers here therefore idle the main
 * looper for set times and draw the decor view, so the drawer's slide and the two-second exit
 * window can play out. The search test keeps the unfiltered title as a snapshot and compares
 * against it after each clear or reset.
 */
package com.torbero.supplier.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torbero.supplier.AppTestBase;
import com.torbero.supplier.R;
import com.torbero.supplier.bean.TreasureListBean;
import com.torbero.supplier.ui.activity.MainActivity;
import com.yinglan.alphatabs.AlphaTabsIndicator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    /** Robolectric draws no frames by itself; drawing lets the drawer's slide run to its end. */
    private static void settle(Activity a) {
        View decor = a.getWindow().getDecorView();
        // The bitmap has the decor's size, so each draw covers the whole window; ten rounds of 80
        // ms move the clock 800 ms in all.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
            decor.draw(canvas);
        }
    }

    /**
     * Sends a whole press, a down event then an up event, to the activity, the same pair a
     * hardware key gives.
     */
    private static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void launcherShowsFourTabsAndTheLatestOpenBids() throws Exception {
        final MainActivity main = startMain();
        AlphaTabsIndicator tab = main.findViewById(R.id.tab);
        // The tab bar and the pager must agree: four tabs and four pages.
        assertEquals(4, tab.getChildCount());
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        final RecyclerView rv = main.findViewById(R.id.rv_tree);
        waitFor("home bids", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Home is ready when the list has exactly the three bids the server returns.
                return rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3;
            }
        });
        assertTrue(texts(main).toString(), texts(main).contains("首页"));
        // The permission request is started on the application rather than on main, so the intent
        // is read from the application's shadow; the requested permissions travel under the
        // KEY_INPUT_PERMISSIONS extra.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.yanzhenjie.permission.PermissionActivity", asked.getComponent().getClassName());
        assertTrue(Arrays.asList(asked.getStringArrayExtra("KEY_INPUT_PERMISSIONS")).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Tapping the fourth tab selects page 3; dragging left to right from x=20 to width−20 then
        // brings in the previous page, 2, and the tab bar follows by selecting child 2.
        tab.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        drag(pager, 20, 200, pager.getWidth() - 20, 200);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tab.getChildAt(2).isSelected());
    }

    @Test
    public void searchDrawerFiltersTheBidListByProductName() throws Exception {
        final MainActivity main = startMain();
        ((AlphaTabsIndicator) main.findViewById(R.id.tab)).getChildAt(1).performClick();
        View search = main.findViewById(R.id.img_search);
        // The title is taken from the search icon's parent, so it is the one in the same header as
        // the icon.
        final TextView title = ((View) search.getParent()).findViewById(R.id.title);
        final BaseQuickAdapter list = (BaseQuickAdapter) ((RecyclerView) main.findViewById(R.id.rv_data)).getAdapter();
        waitFor("all bids", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Until bids have loaded the title does not have the form 宝贝列表(n) with a count, so
                // this waits for the first full load.
                return title.getText().toString().matches("宝贝列表\\(\\d+\\)");
            }
        });
        final String all = title.getText().toString();
        search.performClick();
        settle(main);
        assertTrue(main.mDrawerLayout.isDrawerOpen(GravityCompat.END));
        // Confirming with an empty product name gives a toast instead of running a search.
        click(main, R.id.btn_config);
        waitForToast("请输入产品名称");

        EditText name = main.findViewById(R.id.et_name);
        // Holds only when every row's product name contains 不锈钢, the list is not empty and the
        // title count equals the row count; for example two matching rows need the title 宝贝列表(2).
        Callable<Boolean> filtered = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Object row : list.getData()) {
                    if (!((TreasureListBean.Row) row).getProduct().getName().contains("不锈钢")) {
                        return false;
                    }
                }
                return !list.getData().isEmpty() && title.getText().toString().equals("宝贝列表(" + list.getData().size() + ")");
            }
        };
        Callable<Boolean> unfiltered = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return title.getText().toString().equals(all);
            }
        };
        name.setText("不锈钢");
        click(main, R.id.btn_config);
        waitFor("only 不锈钢 bids", filtered);
        settle(main);
        // A search that is applied also closes the drawer.
        assertFalse(main.mDrawerLayout.isDrawerOpen(GravityCompat.END));

        // Clearing the field with no confirm tap must bring back the full list.
        name.setText("");
        waitFor("all bids after clearing the name", unfiltered);

        name.setText("不锈钢");
        click(main, R.id.btn_config);
        waitFor("only 不锈钢 bids again", filtered);
        // Reset loads all bids twice (it empties the field, whose watcher reloads too), so it
        // comes last: no later search can race those two answers.
        click(main, R.id.btn_reset);
        waitFor("all bids after reset", unfiltered);
        // Reset also empties the name field.
        assertEquals("", name.getText().toString());
    }

    @Test
    public void backClosesTheDrawerFirstThenLeavesOnASecondPressWithinTwoSeconds() throws Exception {
        MainActivity main = startMain();
        ((AlphaTabsIndicator) main.findViewById(R.id.tab)).getChildAt(1).performClick();
        main.findViewById(R.id.img_search).performClick();
        settle(main);
        // With the drawer open, the first press only closes it and shows no toast.
        back(main);
        settle(main);
        assertFalse(main.mDrawerLayout.isDrawerOpen(GravityCompat.END));
        assertEquals(0, ShadowToast.shownToastCount());

        // With the drawer closed, the first press shows the exit hint; 2100 ms later the window
        // has passed, so the next press counts as a first press again and gives a second toast
        // instead of leaving.
        back(main);
        waitForToast("再按一次退出程序");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        back(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        // This press falls within two seconds of the previous one and finishes main.
        back(main);
        assertTrue(main.isFinishing());
    }
}
