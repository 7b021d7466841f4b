/*
 * Boots MainActivity from the package's launcher intent under Robolectric, with native graphics on
 * a 360x720 dp screen and AppTestBase's server running, then waits until the bid list at rv_tree
 * has rows. It then lists every text visible in the window and draws the decor view into
 * target/first-screen.png. waitFor idles the main looper on each try, so both waits also let work
 * posted by background answers run.
 */
package com.torbero.supplier;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbero.supplier.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The start command (see README): the backend stand-in plus the app launched under Robolectric
 * through MainActivity's launcher intent; prints what the first screen shows and writes a PNG of it.
 * Not a test: surefire runs it only when named with -Dtest=AppLauncher.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class AppLauncher extends AppTestBase {

    @Test
    public void launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.torbero.supplier");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        final RecyclerView bids = main.findViewById(R.id.rv_tree);
        waitFor("the latest bids", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bids.getAdapter() != null && bids.getAdapter().getItemCount() > 0;
            }
        });
        // A real pause lets late background answers arrive. The always-true waitFor after it then
        // idles the main looper once, so what they posted is laid out before the screen is read.
        Thread.sleep(500);
        waitFor("the screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
        View root = main.getWindow().getDecorView();
        List<String> shown = new ArrayList<>();
        onScreen(root, shown);
        System.out.println("First screen shows: " + shown);
        // The bitmap takes the decor view's laid-out size, so the picture matches the configured
        // screen qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of it: target/first-screen.png");
    }

    private static void onScreen(View v, List<String> out) {
        // Unlike AppTestBase's collect, this also skips views that are shown but lie wholly
        // outside the window, since getGlobalVisibleRect returns false for them.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            onScreen(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
