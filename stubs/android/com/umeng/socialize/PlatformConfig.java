// Stand-in for the Umeng share SDK (not served by any registry here): only the members this app calls.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/** App keys per platform; a share records the key it was sent with. */
public class PlatformConfig {
    static final Map<SHARE_MEDIA, String[]> keys = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        keys.put(SHARE_MEDIA.WEIXIN, new String[]{appId, appSecret});
    }
}
