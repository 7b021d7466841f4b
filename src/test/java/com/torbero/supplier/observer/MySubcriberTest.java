/*
 * Feeds MySubcriber.onError three kinds of failure and checks where each ends up. A
 * ConnectException with a LoadingLayout shows its error text and retry button inside that layout.
 * A SocketTimeoutException without a layout shows a toast. An HTTP 500 reaches ErrorCallBack with
 * no toast. subscriber() builds a fresh anonymous subclass on each call, and all of them add to
 * the one httpErrors list.
 */
package com.torbero.supplier.observer;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import ezy.ui.layout.LoadingLayout;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

import static com.torbero.supplier.AppTestBase.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MySubcriberTest {
    private final List<Throwable> httpErrors = new ArrayList<>();

    private MySubcriber<Object> subscriber(LoadingLayout loading) {
        MySubcriber<Object> s = new MySubcriber<Object>(loading) {
            @Override
            protected void MyCallBack(Object o) {
            }

            @Override
            protected void ErrorCallBack(Throwable e) {
                httpErrors.add(e);
            }
        };
        return s;
    }

    @Test
    public void networkErrorsGoToTheLoadingLayoutOrAToastAndHttpErrorsToTheCallBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The TextView gives the activity content for LoadingLayout.wrap to take, so
        // texts(activity) then finds the error screen inside the window.
        activity.setContentView(new TextView(activity));
        LoadingLayout loading = LoadingLayout.wrap(activity);

        subscriber(loading).onError(new ConnectException());
        assertTrue(texts(activity).contains("网络连接失败,请检查网络设置"));
        assertTrue(texts(activity).contains("重试"));

        subscriber(null).onError(new SocketTimeoutException());
        assertEquals("网络连接超时,请检查网络设置", ShadowToast.getTextOfLatestToast());

        // Cleared so that the null check below shows the HTTP error raised no toast of its own,
        // rather than still seeing the earlier timeout toast.
        ShadowToast.reset();
        HttpException http = new HttpException(Response.error(500, ResponseBody.create(null, "")));
        subscriber(null).onError(http);
        assertEquals(http, httpErrors.get(0));
        assertNull(ShadowToast.getLatestToast());
    }
}
