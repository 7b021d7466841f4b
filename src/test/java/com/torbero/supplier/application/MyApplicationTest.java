/*
 * Checks that Robolectric builds MyApplication from the manifest with the local API and socket
 * URLs on ports 18080 and 18081. It also checks that ReceiverHistoryBean rows can be saved, found
 * by field, updated, deleted by field and cleared.
 */
package com.torbero.supplier.application;

import com.torbero.supplier.bean.ReceiverHistoryBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startsFromTheManifestAndReadsTheServerUrls() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals("http://127.0.0.1:18080/", MyApplication.getApiUrl());
        assertEquals("ws://127.0.0.1:18081/", MyApplication.getSocketUrl());
    }

    @Test
    public void receiverHistoryIsSavedFoundAndDeletedByTextAndCleared() {
        for (String text : new String[]{"a@b.cn", "c@d.cn"}) {
            ReceiverHistoryBean bean = new ReceiverHistoryBean();
            bean.setText(text);
            bean.setCreate_time(1);
            bean.save();
        }
        List<ReceiverHistoryBean> found = ReceiverHistoryBean.listByField("text", "c@d.cn");
        assertEquals(1, found.size());
        // Saving a found row again updates it rather than adding one: the count stays 2 and the
        // stored create_time becomes 2.
        found.get(0).setCreate_time(2);
        found.get(0).save();
        assertEquals(2, ReceiverHistoryBean.listAll().size());
        assertEquals(2, ReceiverHistoryBean.listByField("text", "c@d.cn").get(0).getCreate_time());
        ReceiverHistoryBean.deleteByField("text", "a@b.cn");
        assertEquals("c@d.cn", ReceiverHistoryBean.listAll().get(0).getText());
        assertEquals(1, ReceiverHistoryBean.listAll().size());
        ReceiverHistoryBean.clearTable();
        assertEquals(0, ReceiverHistoryBean.listAll().size());
    }
}
