/*
 * Opens the about screen from MainActivity's fourth tab and plants files of known size in the
 * external download folder, the cache dir and the files dir. It then checks the version and the
 * total size shown. Finally it clears the caches through the confirm dialog and checks that all
 * three files and the download folder are gone.
 */
package com.torbero.supplier.ui;

import android.view.ViewGroup;
import android.widget.TextView;

import com.torbero.supplier.AppTestBase;
import com.torbero.supplier.R;
import com.torbero.supplier.ui.activity.AboutActivity;
import com.torbero.supplier.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class AboutActivityTest extends AppTestBase {

    @Test
    public void aboutShowsVersionAndCacheSizeAndClearsTheCaches() throws Exception {
        MainActivity main = startMain();
        ((ViewGroup) main.findViewById(R.id.tab)).getChildAt(3).performClick();
        click(main, R.id.tv_about);
        // Megabytes, so that what the image loader may cache meanwhile does not change the figure shown.
        File download = new File(main.getExternalCacheDir(), "supplierDownload/drawing-A1001.png");
        File cache = new File(main.getCacheDir(), "c");
        File files = new File(main.getFilesDir(), "f");
        download.getParentFile().mkdirs();
        // 2 << 20 bytes is 2 MB, 1 << 20 is 1 MB and 1 << 19 is 0.5 MB, so the shown total is 2 +
        // 1 + 0.5 = 3.5MB.
        Files.write(download.toPath(), new byte[2 << 20]);
        Files.write(cache.toPath(), new byte[1 << 20]);
        Files.write(files.toPath(), new byte[1 << 19]);
        // The files are written before AboutActivity is set up, so the size it shows on start
        // already counts them.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        assertEquals("3.5MB", ((TextView) about.findViewById(R.id.cache)).getText().toString());
        click(about, R.id.clear_cache);
        clickInDialog("确认");
        waitForToast("清除成功！");
        assertEquals("0KB", ((TextView) about.findViewById(R.id.cache)).getText().toString());
        assertFalse(download.exists() || download.getParentFile().exists() || cache.exists() || files.exists());
    }
}
