/*
 * Drives the attachment download screen and the download folder list end to end under Robolectric,
 * against the file downloader running in this process. The setup wires the downloader's service
 * into the app's bind and installs a connection creator whose streams read at most 16 bytes per
 * call and, after the first read, block on the shared network latch. Tests replace or count down
 * that latch to freeze a transfer at a visible percentage, and set offline to force a failure.
 * Downloader callbacks land on the main looper, so waits go through waitRunning, and transferEnded
 * checks thread stacks to know the worker has really stopped before the next step.
 */
package com.torbero.supplier.ui;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadConnection;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.download.DownloadLaunchRunnable;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.torbero.supplier.AppTestBase;
import com.torbero.supplier.R;
import com.torbero.supplier.bean.AttachListBean;
import com.torbero.supplier.ui.activity.DownloadActivity;
import com.torbero.supplier.ui.activity.FileListActivity;
import com.torbero.supplier.ui.activity.TreasureDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadActivityTest extends AppTestBase {
    /** Holds a download after its first bytes, as a slow network would, until counted down. */
    private volatile CountDownLatch network = new CountDownLatch(1);
    /** No connection can be made while set. */
    private volatile boolean offline;

    /**
     * Robolectric starts no service on bindService: the downloader's service (in this process) is created here
     * and handed to the app's bind; the downloader checks the free space, which Robolectric reports only when
     * told; the app's connection is wrapped so that a download can be caught midway.
     */
    @Before
    public void downloadService() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers 1000 blocks, all of them free and available, for the external cache directory,
        // which is where the supplierDownload folder used by both tests lives.
        ShadowStatFs.registerStats(app.getExternalCacheDir(), 1000, 1000, 1000);
        // The binder from this service's onBind(null) is what the shadow application returns to
        // any bind for the SeparateProcessService component.
        FileDownloadService s = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), s.onBind(null));
        // Connections the downloader opens after commit come from this creator, so the offline
        // flag and the network latch govern the test's transfers.
        FileDownloader.setupOnApplicationOnCreate(app).connectionCreator(new FileDownloadHelper.ConnectionCreator() {
            @Override
            public FileDownloadConnection create(String url) throws IOException {
                // Checked when each connection is created, so setting offline only affects
                // connections opened afterwards; the thrown IOException reaches the app as a
                // failed download.
                if (offline) throw new IOException("offline");
                return new FileDownloadUrlConnection(url) {
                    @Override
                    public InputStream getInputStream() throws IOException {
                        // A new wrapper, and so a fresh started flag, per input stream: each
                        // transfer's first read passes at once and only its later reads wait.
                        return new FilterInputStream(super.getInputStream()) {
                            boolean started;

                            @Override
                            public int read(byte[] b, int off, int len) throws IOException {
                                try {
                                    // The first read passes so the bar can show a percentage; each
                                    // later read waits on whatever latch network holds at that
                                    // moment, for up to 10 seconds, after which the read goes on
                                    // anyway. Once counted down, the latch never holds again until
                                    // the field is replaced.
                                    if (started) network.await(10, TimeUnit.SECONDS);
                                } catch (InterruptedException e) {
                                    throw new IOException(e);
                                }
                                started = true;
                                // Capping reads at 16 bytes keeps a file from arriving in one
                                // read, so the transfer is caught with bytes still pending; a
                                // 100-byte file, for example, takes at least 7 reads, and all but
                                // the first wait on the latch.
                                return super.read(b, off, Math.min(len, 16));
                            }
                        };
                    }
                };
            }
        }).commit();
    }

    /**
     * Takes one attachment through the permission prompt, progress, a declined abandon, pause,
     * resume to completion, reopening, deletion, two abandoned downloads and a failure that is
     * retried; every step uses the same target file, so their order matters.
     */
    @Test
    public void attachmentDownloadsWithProgressPausesOpensDeletesAndStartsAgainAfterAFailure() throws Exception {
        logIn();
        // The intent the detail screen starts for row 1 of item 1009's attachments; its item extra
        // is the attachment whose URL is checked below.
        Intent start = attachmentTap(1009, 1);
        final DownloadActivity d = Robolectric.buildActivity(DownloadActivity.class, start).setup().get();
        final View bar = d.findViewById(R.id.round_flikerbar);
        assertEquals("下载", barText(bar));
        click(bar);
        assertTrue(dialogTexts().contains("获取权限"));
        clickInDialog("确认");
        // Robolectric shows no system permission prompt, so the test grants both storage
        // permissions on the shadow application and delivers the activity's last request result by
        // hand.
        ShadowActivity.PermissionsRequest ask = shadowOf(d).getLastRequestedPermission();
        shadowOf(d.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        d.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // A label ending in % means the first 16-byte read went through and the transfer is now
        // held on the latch.
        waitRunning("progress", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return barText(bar).endsWith("%");
            }
        });
        // Back during a running download asks first; cancelling that dialog keeps both the
        // activity and the transfer.
        d.onBackPressed();
        assertTrue(dialogTexts().contains("是否放弃本次下载？"));
        clickInDialog("取消");
        // A tap on the running bar pauses it; the downloader then reports paused for the URL and
        // target path pair, while the activity stays open and the finished file does not exist
        // yet.
        click(bar);
        AttachListBean.Attachment item = (AttachListBean.Attachment) start.getSerializableExtra("item");
        final File file = new File(d.getExternalCacheDir(), "supplierDownload/spec-A1009.txt");
        assertEquals(FileDownloadStatus.paused, FileDownloader.getImpl().getStatus(item.getUrl(), file.getPath()));
        assertFalse(d.isFinishing() || file.exists());
        // Releases the paused worker's blocked read so its thread can end; the latch stays at
        // zero, so the restart below runs straight through.
        network.countDown();
        // The paused transfer's thread marks it paused when it ends, even over a new start: the user is slower.
        waitFor("paused transfer ended", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return transferEnded();
            }
        });
        click(bar);
        // The delete button turning visible marks a finished download.
        waitRunning("done", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return d.findViewById(R.id.btn_delete).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("下载完成", barText(bar));
        // The saved bytes must hold the attachment's text intact after being read in 16-byte
        // pieces.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("询价单号：XJ20261009"));
        // On completion the activity opens the file by itself, through a chooser wrapping a view
        // intent that carries the FileProvider content URI and the text/plain type.
        Intent chooser = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.torbero.supplier.fileprovider/download/spec-A1009.txt " + "text/plain",
                view.getData() + " " + view.getType());

        // A new activity for the same item finds the file on disk and starts in the finished
        // state.
        DownloadActivity again = Robolectric.buildActivity(DownloadActivity.class, start).setup().get();
        assertEquals("下载完成", barText(again.findViewById(R.id.round_flikerbar)));
        click(again, R.id.btn_delete);
        clickInDialog("确认");
        // Confirming the delete removes the file, hides the delete button and resets the bar
        // label.
        assertFalse(file.exists());
        assertEquals(View.GONE, again.findViewById(R.id.btn_delete).getVisibility());
        assertEquals("下载", barText(again.findViewById(R.id.round_flikerbar)));

        // Abandoned midway, by the back button and by the back key: the transfer stops, leaves no file behind
        // and opens nothing later.
        for (boolean key : new boolean[]{false, true}) {
            // A new, closed latch for each round, so each transfer stops after its first read
            // again.
            network = new CountDownLatch(1);
            if (key) {
                // The first round finishes the activity built above, so the second round needs a
                // new one.
                again = Robolectric.buildActivity(DownloadActivity.class, start).setup().get();
            }
            // Drops intents queued before this round so the last assert sees only what this
            // transfer would open.
            shadowOf(again).clearNextStartedActivities();
            final View againBar = again.findViewById(R.id.round_flikerbar);
            click(againBar);
            waitRunning("progress again", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return barText(againBar).endsWith("%");
                }
            });
            if (key) {
                again.onBackPressed();
            } else {
                click(again, R.id.back);
            }
            // Confirming the abandon dialog must finish the activity.
            clickInDialog("确认");
            assertTrue(again.isFinishing());
            // Once released, the worker ends without completing: neither the target nor the .temp
            // file beside it may remain.
            network.countDown();
            waitRunning("abandoned transfer ended", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return transferEnded();
                }
            });
            assertFalse(file.exists() || new File(file.getPath() + ".temp").exists());
            // An abandoned transfer never opens the chooser.
            assertNull(shadowOf(again).getNextStartedActivity());
        }

        // A failed download starts again on the next tap.
        final DownloadActivity last = Robolectric.buildActivity(DownloadActivity.class, start).setup().get();
        // Set before the tap, so the connection creator throws and the download fails before any
        // bytes arrive.
        offline = true;
        click(last, R.id.round_flikerbar);
        waitRunning("failure", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for both the error toast and the worker's exit keeps the retry from
                // overlapping the failed task.
                return ShadowToast.showedToast("提示：无法获取文件信息") && transferEnded();
            }
        });
        offline = false;
        // With connections allowed again, one more tap on the bar restarts the download and it
        // runs to the end.
        click(last, R.id.round_flikerbar);
        waitRunning("done after the failure", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return last.findViewById(R.id.btn_delete).getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * The folder is read when the list activity is set up, so files written after the first open
     * show only in a second list activity.
     */
    @Test
    public void downloadFolderListsOpensDeletesAndSharesFiles() throws Exception {
        logIn();
        DownloadActivity d = Robolectric.buildActivity(DownloadActivity.class, attachmentTap(1009, 1)).setup().get();
        // The folder button starts the list activity; the intent is reused for both lists, and the
        // first shows the empty placeholder.
        click(d, R.id.btn_open_dir);
        Intent open = shadowOf(d).getNextStartedActivity();
        assertTrue(texts(Robolectric.buildActivity(FileListActivity.class, open).setup().get()).contains("暂无数据"));
        File dir = new File(d.getExternalCacheDir(), "supplierDownload");
        // Two files are written directly rather than downloaded; the list must show both.
        Files.write(new File(dir, "spec-A1009.txt").toPath(), "规格".getBytes("UTF-8"));
        Files.write(new File(dir, "drawing-A1009.png").toPath(), new byte[]{1});
        FileListActivity list = Robolectric.buildActivity(FileListActivity.class, open).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_files);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Row order is not assumed: the file under test is whichever name row 0 shows.
        TextView name = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name);
        File file = new File(dir, name.getText().toString());
        name.performClick();
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.torbero.supplier.fileprovider/download/" + file.getName(), view.getData().toString());
        // The view intent's flags equal the read grant alone, with no other flag set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags());

        shadowOf(list.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        name.performLongClick();
        clickInDialog("分享");
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream is the same content URI the view intent used.
        assertEquals(view.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
        name.performLongClick();
        clickInDialog("删除");
        assertFalse(file.exists());
        // Deleting removes the file and its row, leaving the other file listed.
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    /**
     * Returns false while any live thread has a DownloadLaunchRunnable frame anywhere on its
     * stack, including a thread still blocked in the latch-held read; true only once every such
     * worker has returned.
     */
    private static boolean transferEnded() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().equals(DownloadLaunchRunnable.class.getName())) return false;
            }
        }
        return true;
    }

    /** waitFor with the main looper's clock running: the downloader posts its callbacks to it 10 ms ahead. */
    private static void waitRunning(String what, final Callable<Boolean> condition) throws Exception {
        waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each poll advances the main looper's clock 10 ms and runs what came due, so the
                // downloader's delayed callbacks reach the views before the condition is checked.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                return condition.call();
            }
        });
    }

    private static List<String> dialogTexts() {
        // The prompts are matched by text under the latest dialog's decor view, so no view ids are
        // needed.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The text the download bar draws. */
    private static String barText(View bar) {
        // The bar paints its label instead of holding a text view, so it is drawn onto a shadow
        // canvas and the first text drawn is taken as the label.
        Canvas c = new Canvas();
        bar.draw(c);
        return shadowOf(c).getDrawnTextEvent(0).text;
    }

    /**
     * Taps the name in the given row of the item's attachments tab and returns the intent the
     * detail screen started; callers build DownloadActivity from it.
     */
    private static Intent attachmentTap(int invitationItemId, int row) throws Exception {
        TreasureDetailActivity detail = attachmentsTab(invitationItemId);
        ((RecyclerView) detail.findViewById(R.id.rv_data)).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_name).performClick();
        return shadowOf(detail).getNextStartedActivity();
    }
}
