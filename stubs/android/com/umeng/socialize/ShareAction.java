// Stand-in for the Umeng share SDK (not served by any registry here): only the members this app calls.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

/**
 * One share. No platform client exists here: share() records what was shared (see shared()) and
 * reports onStart then onResult to the callback on the main thread.
 */
public class ShareAction {
    /** What one share() sent. */
    public static class Share {
        public final SHARE_MEDIA platform;
        public final String appId, url, title, description;
        public final int thumbResId;

        Share(SHARE_MEDIA platform, String appId, UMWeb web) {
            this.platform = platform;
            this.appId = appId;
            this.url = web.getUrl();
            this.title = web.getTitle();
            this.description = web.getDescription();
            this.thumbResId = web.getThumb() != null ? web.getThumb().getResId() : 0;
        }
    }

    private static final List<Share> shares = new ArrayList<>();
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    /** Everything shared in this process so far, oldest first. */
    public static List<Share> shared() {
        return new ArrayList<>(shares);
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        String[] key = PlatformConfig.keys.get(platform);
        shares.add(new Share(platform, key != null ? key[0] : null, web));
        if (listener == null) return;
        final UMShareListener l = listener;
        final SHARE_MEDIA p = platform;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onStart(p);
                l.onResult(p);
            }
        });
    }
}
