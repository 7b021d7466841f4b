/*
 * Drives the sharing of quote attachments under Robolectric, from the attachments tab of
 * TreasureDetailActivity through the share board dialog, EmailShareActivity and
 * HistoryReceiverActivity, against the BackendServer held in the server field. Each test logs in
 * and sets AppConfig's user, because the email template is built from that user. The helpers chain
 * the steps: a row's share icon opens the board, the board starts the email screen, and that
 * screen is built from the next started intent and awaited until its template arrives. Results are
 * checked in three places: the ShareAction record, the server's outbox and the stored
 * ReceiverHistoryBean rows.
 */
package com.torbero.supplier.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torbero.supplier.AppTestBase;
import com.torbero.supplier.R;
import com.torbero.supplier.api.ApiClient;
import com.torbero.supplier.application.AppConfig;
import com.torbero.supplier.bean.AttachListBean;
import com.torbero.supplier.bean.GetUserInfoBean;
import com.torbero.supplier.bean.ReceiverHistoryBean;
import com.torbero.supplier.server.BackendServer;
import com.torbero.supplier.ui.activity.EmailShareActivity;
import com.torbero.supplier.ui.activity.HistoryReceiverActivity;
import com.torbero.supplier.ui.activity.TreasureDetailActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTestBase {
    /**
     * Recipient for every send in the first test, and one of the two saved history entries in the
     * third test.
     */
    private static final String TO = "buyer@example.com";

    @Test
    public void attachmentGoesByWeixinOrEmailAndAllAttachmentsByEmailRecordingTheReceiver() throws Exception {
        logIn();
        // Blocks on the API's first emission to load the logged-in user, whose name and company
        // fill the template greeting asserted further down.
        AppConfig.setUser(ApiClient.getApi().getUserInfo().toBlocking().first().getUser());
        TreasureDetailActivity d = attachmentsTab(1009);
        // Fetched straight from the API so the shared URL can be compared with the first row's
        // attachment.
        List<AttachListBean.Attachment> items = ApiClient.getApi().getAttachList(1009).toBlocking().first().getAttachments();
        // Row 0's board shares only that row's attachment, as its heading says, and offers WeChat.
        Dialog board = shareBoard(d, 0);
        assertTrue(texts(board.getWindow().getDecorView()).contains("分享当前附件：请选择要分享的平台"));
        board.findViewById(R.id.lay_weixin_share).performClick();
        waitForToast("WEIXIN 分享成功啦");
        List<ShareAction.Share> shared = ShareAction.shared();
        // The last recorded share is the one just made. Its title and description are both the
        // file name, and its thumbnail is the launcher icon.
        ShareAction.Share weixin = shared.get(shared.size() - 1);
        assertEquals(Arrays.asList(SHARE_MEDIA.WEIXIN, items.get(0).getUrl(), "drawing-A1009.png", "drawing-A1009.png", R.mipmap.ic_launcher),
                Arrays.<Object>asList(weixin.platform, weixin.url, weixin.title, weixin.description, weixin.thumbResId));

        // Row 1 holds the spec file, which is why the topic below ends with that file's name.
        shareBoard(d, 1).findViewById(R.id.lay_email_share).performClick();
        EmailShareActivity one = email(d);
        assertTrue(((TextView) one.findViewById(R.id.et_topic)).getText().toString().endsWith("spec-A1009.txt"));
        assertEquals("您好：\n张伟（深圳市精工五金制品有限公司）通过供应商平台向您分享了询价单附件，请查收。",
                ((TextView) one.findViewById(R.id.et_content)).getText().toString());
        // The mail goes to the server, the screen finishes, and the recipient is stored in the
        // receiver history.
        send(one, TO);
        // Index 0 is this test's first mail, and index 1 is the share-all mail sent later.
        BackendServer.Mail mail = server.outbox().get(0);
        assertEquals(Arrays.asList(TO), mail.to);
        assertEquals(Arrays.asList("spec-A1009.txt"), mail.attachments);
        assertEquals(((TextView) one.findViewById(R.id.et_topic)).getText().toString(), mail.subject);
        assertTrue(mail.body.startsWith("您好：\n张伟"));
        // Kept so the second send to the same recipient can be shown to refresh this entry rather
        // than add a new one.
        long first = ReceiverHistoryBean.listAll().get(0).getCreate_time();

        // Advancing the main looper clock by a second lets the later send carry a later
        // create_time than this one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, d.findViewById(R.id.right).getVisibility());
        // The title bar's right button shares all attachments; it is visible because the
        // attachments tab is selected.
        click(d, R.id.right);
        Dialog all = ShadowDialog.getLatestDialog();
        assertTrue(texts(all.getWindow().getDecorView()).containsAll(Arrays.asList("分享所有附件：请选择要分享的平台", "邮件", "取消")));
        // When all attachments are shared, only email is offered.
        assertEquals(View.GONE, all.findViewById(R.id.lay_weixin_share).getVisibility());
        all.findViewById(R.id.lay_email_share).performClick();
        EmailShareActivity both = email(d);
        // With several attachments there is no single file name to use, so the topic starts empty
        // and must be typed before sending.
        assertEquals("", ((TextView) both.findViewById(R.id.et_topic)).getText().toString());
        type(both, R.id.et_topic, "两个附件");
        send(both, TO);
        assertEquals(Arrays.asList("drawing-A1009.png", "spec-A1009.txt"), server.outbox().get(1).attachments);
        List<ReceiverHistoryBean> history = ReceiverHistoryBean.listAll();
        // Still one entry: sending to the same recipient again replaced the old time rather than
        // adding a row.
        assertEquals(1, history.size());
        assertTrue(history.get(0).getCreate_time() > first);
    }

    @Test
    public void emailScreenChecksItsFieldsFallsBackToTheMobileAndNoAttachmentsIsTold() throws Exception {
        logIn();
        // Empty name and company but a mobile number, so the greeting falls back to the mobile and
        // shows empty parentheses.
        AppConfig.setUser(new Gson().fromJson("{\"name\":\"\",\"mobile\":\"13800000000\",\"company\":{\"name\":\"\"}}",
                GetUserInfoBean.User.class));
        TreasureDetailActivity d = attachmentsTab(1001);
        shareBoard(d, 0).findViewById(R.id.lay_email_share).performClick();
        server.stop(); // the template's request meets no server, and the screen offers to try again
        // Built after the server stops, so the request for its template fails and the network
        // error text appears.
        EmailShareActivity e = Robolectric.buildActivity(EmailShareActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
        waitForText(e, "网络连接失败,请检查网络设置");
        // A fresh server replaces the stopped one in the field that later outbox checks read, and
        // the login is repeated against it.
        server = BackendServer.start(18080);
        logIn();
        // Retry requests the template again, and filled waits for it.
        click(withText(e.getWindow().getDecorView(), "重试"));
        filled(e);
        assertEquals("您好：\n13800000000（）通过供应商平台向您分享了询价单附件，请查收。", ((TextView) e.findViewById(R.id.et_content)).getText().toString());
        // Each case gives receiver, topic, content and the expected toast. Fields are checked in
        // that order, then the address format; the last case has no dot after the @.
        String[][] cases = {{"", "t", "c", "请输入收件人"}, {TO, "", "c", "请输入主题"}, {TO, "t", "", "请输入内容"},
                {"buyer@example", "t", "c", "请输入正确的邮箱"}};
        for (String[] c : cases) {
            type(e, R.id.receiver, c[0]);
            type(e, R.id.et_topic, c[1]);
            type(e, R.id.et_content, c[2]);
            click(e, R.id.right);
            waitForToast(c[3]);
        }
        // No invalid case reached the server.
        assertEquals(0, server.outbox().size());

        // Item 1002 has no attachments; page 1 of the pager is the attachments tab.
        final TreasureDetailActivity none = Robolectric.buildActivity(TreasureDetailActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), TreasureDetailActivity.class).putExtra("invitationItemId", 1002)).setup().get();
        ((ViewPager) none.findViewById(R.id.view_pager)).setCurrentItem(1);
        waitFor("no attachments", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View rows = none.findViewById(R.id.rv_data);
                return rows.isShown() && texts(rows).contains("暂无数据");
            }
        });
        // With nothing to share, the share-all button shows a toast instead of the board.
        click(none, R.id.right);
        waitForToast("没有附件");
    }

    @Test
    public void historyListsReceiversPutsThePickedOneInTheEmailAndClears() throws Exception {
        logIn();
        AppConfig.setUser(ApiClient.getApi().getUserInfo().toBlocking().first().getUser());
        TreasureDetailActivity d = attachmentsTab(1001);
        shareBoard(d, 0).findViewById(R.id.lay_email_share).performClick();
        EmailShareActivity e = email(d);
        // Opened before any entry is saved, so the list shows its empty text.
        assertTrue(texts(history(e)).contains("暂无数据"));
        for (String to : new String[]{"a@example.com", TO}) {
            ReceiverHistoryBean b = new ReceiverHistoryBean();
            b.setText(to);
            // Saved straight through the model, bypassing the email screen, so the next history
            // screen reads them from the database.
            b.save();
        }
        HistoryReceiverActivity h = history(e);
        RecyclerView rows = h.findViewById(R.id.rv_data);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Row 1 holds the second saved recipient, as the check on the receiver field shows;
        // picking it finishes the screen with a result.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.receiver).performClick();
        assertTrue(h.isFinishing());
        // Separately built activities don't exchange results, so the history screen's result is
        // handed to the email screen by hand.
        shadowOf(e).receiveResult(h.getIntent(), Activity.RESULT_OK, shadowOf(h).getResultIntent());
        assertEquals(TO, ((TextView) e.findViewById(R.id.receiver)).getText().toString());

        HistoryReceiverActivity again = history(e);
        // The title's right button clears both the list and the stored rows.
        click(again, R.id.right);
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.rv_data)).getAdapter().getItemCount());
        assertEquals(0, ReceiverHistoryBean.listAll().size());
    }

    /** The share board of the attachment row's share icon. */
    private static Dialog shareBoard(TreasureDetailActivity d, int row) {
        ((RecyclerView) d.findViewById(R.id.rv_data)).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.img_share).performClick();
        // The latest dialog is the board that the click just opened.
        return ShadowDialog.getLatestDialog();
    }

    /** The email screen the share board started, once its template is filled in. */
    private static EmailShareActivity email(TreasureDetailActivity d) throws Exception {
        return filled(Robolectric.buildActivity(EmailShareActivity.class, shadowOf(d).getNextStartedActivity()).setup().get());
    }

    /**
     * Waits until the content field is non-empty, which marks the template as loaded, and returns
     * the same screen for chaining.
     */
    private static EmailShareActivity filled(final EmailShareActivity e) throws Exception {
        waitFor("template", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) e.findViewById(R.id.et_content)).getText().length() > 0;
            }
        });
        return e;
    }

    /**
     * Types the receiver, taps send and confirms. It then expects a dialog saying the mail was
     * sent and the email screen finishing.
     */
    private void send(final EmailShareActivity e, String to) throws Exception {
        type(e, R.id.receiver, to);
        click(e, R.id.right);
        clickInDialog("确定");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("邮件已发送"));
        assertTrue(e.isFinishing());
    }

    /** The history screen opened from the email screen's history button. */
    private static HistoryReceiverActivity history(EmailShareActivity e) {
        click(e, R.id.history_receiver);
        // The history screen is started for a result, so its intent comes from the for-result
        // queue.
        return Robolectric.buildActivity(HistoryReceiverActivity.class, shadowOf(e).getNextStartedActivityForResult().intent).setup().get();
    }
}
