package com.torbero.supplier.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.torbero.supplier.AppTestBase;
import com.torbero.supplier.R;
import com.torbero.supplier.ui.activity.MainActivity;
import com.yinglan.alphatabs.AlphaTabsIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestBase {

    @Test
    public void launcherShowsFourTabsAndTheLatestOpenBids() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.torbero.supplier");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        AlphaTabsIndicator tab = main.findViewById(R.id.tab);
        assertEquals(4, tab.getChildCount());
        assertEquals(4, ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter().getCount());
        final RecyclerView rv = main.findViewById(R.id.rv_tree);
        waitFor("home bids", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3;
            }
        });
        assertTrue(texts(main).toString(), texts(main).contains("首页"));
    }
}
