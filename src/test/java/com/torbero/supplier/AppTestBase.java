package com.torbero.supplier;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torbero.supplier.api.ApiClient;
import com.torbero.supplier.application.AppConfig;
import com.torbero.supplier.server.BackendServer;
import com.torbero.supplier.ui.activity.MainActivity;
import com.torbero.supplier.ui.activity.TreasureDetailActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in on the manifest's port for each test, and waits for answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String MOBILE = "13800000000";
    protected static final String PASSWORD = "123456";
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        // The port is the manifest's; another run on this machine may hold it for a while.
        for (long end = System.currentTimeMillis() + 300000; server == null; Thread.sleep(200)) {
            try {
                server = BackendServer.start(18080);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
    }

    /** FileProvider keeps the folders it found in a static map, while each test has folders of its own. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs the seeded supplier in through the app's own API client and keeps the ticket. */
    protected void logIn() throws Exception {
        AppConfig.setTicket(token(MOBILE, PASSWORD));
    }

    /** The ticket the stand-in gives for this account and password; null when it refuses them. */
    protected static String token(String account, String password) throws Exception {
        JSONObject o = new JSONObject();
        o.put("account", account);
        o.put("password", password);
        o.put("loginType", 0);
        return ApiClient.getApi().login(json(o.toString())).toBlocking().first().getToken();
    }

    /** Sets up the screen this activity started last, which must be of this class. */
    protected static <T extends Activity> T started(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Waits until the screen finishes and hands its result back to the screen that started it. */
    protected static void backTo(Activity caller, Activity done) throws Exception {
        waitForFinish(done);
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    protected static void waitForFinish(final Activity a) throws Exception {
        waitFor(a.getLocalClassName() + " finished", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /** Waits until these private fields of the screen are set (lists it keeps for its pickers). */
    protected static void waitForFields(final Object o, final String... names) throws Exception {
        waitFor(Arrays.toString(names), new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (String name : names) {
                    Field f = o.getClass().getDeclaredField(name);
                    f.setAccessible(true);
                    if (f.get(o) == null) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    protected static void waitForText(final Activity a, final String text) throws Exception {
        waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(a).contains(text);
            }
        });
    }

    /** Checks these rows, one per column, in the shown bottom picker and confirms; returns its first column. */
    protected static ListView pick(int... rows) throws Exception {
        ViewGroup body = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        View columns = body.getChildAt(1);
        for (int i = 0; i < rows.length; i++) {
            ListView list = (ListView) (columns instanceof ListView ? columns : ((ViewGroup) columns).getChildAt(i));
            list.performItemClick(null, rows[i], rows[i]);
        }
        clickInDialog("确定");
        return (ListView) (columns instanceof ListView ? columns : ((ViewGroup) columns).getChildAt(0));
    }

    protected static RequestBody json(String s) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), s);
    }

    /** Lets the io threads answer and runs the main looper until the condition holds (10 s at most). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** The app started from its launcher intent, as the user starts it. */
    protected static MainActivity startMain() {
        return launchMain().get();
    }

    protected static ActivityController<MainActivity> launchMain() {
        return Robolectric.buildActivity(MainActivity.class, RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.torbero.supplier")).setup();
    }

    /** Scrolls the list so the given row is laid out. */
    protected static void scrollTo(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Scrolls the list as a finger does, a screen at a time, until the row at this position is shown. */
    protected static void scrollToRow(final RecyclerView rv, final int position) throws Exception {
        waitFor("row " + position, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                rv.scrollBy(0, rv.getHeight());
                return rv.findViewHolderForAdapterPosition(position) != null;
            }
        });
    }

    /** A bid request's detail as a list row opens it, turned to its attachments tab once they are shown. */
    protected static TreasureDetailActivity attachmentsTab(int invitationItemId) throws Exception {
        final TreasureDetailActivity d = Robolectric.buildActivity(TreasureDetailActivity.class, new Intent(RuntimeEnvironment
                .getApplication(), TreasureDetailActivity.class).putExtra("invitationItemId", invitationItemId)).setup().get();
        ((ViewPager) d.findViewById(R.id.view_pager)).setCurrentItem(1);
        waitFor("attachments", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView.ViewHolder row = ((RecyclerView) d.findViewById(R.id.rv_data)).findViewHolderForAdapterPosition(0);
                return row != null && row.itemView.findViewById(R.id.tv_name) != null;
            }
        });
        return d;
    }

    /** Waits for a shown dialog with this label on a view and clicks that view. */
    protected static void clickInDialog(final String label) throws Exception {
        waitFor("dialog " + label, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && withText(d.getWindow().getDecorView(), label) != null;
            }
        });
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label).performClick();
    }

    protected static View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger drag over the view from (x0, y0) to (x1, y1), in the view's coordinates. */
    protected static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * Pulls the layout down until it starts refreshing. Robolectric plays no view animation, so the end of the
     * spinner's animation, which would tell the layout's OnRefreshListener, is stood in for by calling it.
     */
    protected static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        drag(swipe, swipe.getWidth() / 2, 10, swipe.getWidth() / 2, swipe.getHeight());
        assertTrue("refresh gesture taken", swipe.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Clicks the view, then runs what the click posted (ButterKnife's click guard opens again on the next loop). */
    protected static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Every shown text in the view tree, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    public static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }
}
