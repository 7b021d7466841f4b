// Stand-in for the Umeng share SDK (not served by any registry here): only the members this app calls.
package com.umeng.socialize;

import android.content.Context;

/** The share service, one per process. */
public class UMShareAPI {
    private static UMShareAPI instance;

    public static UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }
}
