/*
 * Tests the me tab of the main activity, both logged out and logged in. openMe starts main, drops
 * what main started while setting up so started() reads only the intent that a tap fires, and then
 * returns the view of the fragment at pager page 3. Logged out, each of the four entries checked
 * by the loop leads to login and about opens without a login. Logged in, an avatar uploaded
 * beforehand through the API is shown as a loaded image. Each of the three shortcut entries
 * switches main to the quote tab at its own sub-page.
 */
package com.torbero.supplier.ui;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.torbero.supplier.AppTestBase;
import com.torbero.supplier.R;
import com.torbero.supplier.api.ApiClient;
import com.torbero.supplier.ui.activity.AboutActivity;
import com.torbero.supplier.ui.activity.LoginActivity;
import com.torbero.supplier.ui.activity.MainActivity;
import com.torbero.supplier.ui.activity.MyCollectionActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The me tab. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeFragmentTest extends AppTestBase {
    /**
     * Set by openMe and read by started, so openMe has to run before any call to started.
     */
    private MainActivity main;

    /** Starts the app and taps the me tab in the bottom bar. */
    private View openMe() {
        main = startMain();
        shadowOf(main).clearNextStartedActivities();
        main.tab.getChildAt(3).performClick();
        return adapter((ViewPager) main.findViewById(R.id.view_pager)).getItem(3).getView();
    }

    private static FragmentPagerAdapter adapter(ViewPager pager) {
        return (FragmentPagerAdapter) pager.getAdapter();
    }

    /**
     * Taps an entry and returns the class name of the activity main started; if the tap starts
     * nothing, the next started intent is null and this throws.
     */
    private String started(View me, int entry) {
        click(me.findViewById(entry));
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loggedOutHeaderAsksToLogInAndOnlyAboutOpensWithoutLogin() {
        View me = openMe();
        assertEquals("登录 | 注册", ((TextView) me.findViewById(R.id.name)).getText().toString());
        // Logged out, the avatar still holds the drawable created from the placeholder resource.
        assertEquals(R.mipmap.ic_placeholder, shadowOf(((ImageView) me.findViewById(R.id.head_portrait)).getDrawable()).getCreatedFromResId());
        for (int entry : new int[]{R.id.lay_user_info, R.id.tv_my_collection, R.id.tv_company_msg, R.id.tv_bank_msg}) {
            assertEquals(LoginActivity.class.getName(), started(me, entry));
        }
        assertEquals(AboutActivity.class.getName(), started(me, R.id.tv_about));
    }

    @Test
    public void loggedInHeaderShowsTheSupplierAndShortcutsOpenTheQuoteSubTabs() throws Exception {
        logIn();
        // Builds a 40×40 PNG in memory and uploads it as the head image, blocking on the first
        // answer, so the header has an image to load once the tab opens.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        ApiClient.getApi().uploadHeadImg(MultipartBody.Part.createFormData("fileName", "me.png",
                RequestBody.create(MediaType.parse("image/png"), png.toByteArray()))).toBlocking().first();
        final View me = openMe();
        waitFor("name and avatar", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) me.findViewById(R.id.name)).getText().toString().equals("张伟")
                        && ((ImageView) me.findViewById(R.id.head_portrait)).getDrawable() instanceof GlideDrawable;
            }
        });
        assertEquals(MyCollectionActivity.class.getName(), started(me, R.id.tv_my_collection));

        // The quote tab is main's page 2; its own inner pager is looked up inside that fragment's
        // view.
        ViewPager quotes = adapter((ViewPager) main.findViewById(R.id.view_pager)).getItem(2).getView().findViewById(R.id.view_pager);
        // Each pair gives an entry id and the quote sub-page it should open: quoted to 1, contract
        // to 2, collected to 0.
        int[][] shortcuts = {{R.id.tv_quoted, 1}, {R.id.tv_contract, 2}, {R.id.tv_collected, 0}};
        for (int[] s : shortcuts) {
            // The previous shortcut left main on page 2, so the me tab is selected again before
            // each tap.
            main.tab.getChildAt(3).performClick();
            click(me.findViewById(s[0]));
            assertEquals(2, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
            assertEquals(s[1], quotes.getCurrentItem());
        }
    }
}
