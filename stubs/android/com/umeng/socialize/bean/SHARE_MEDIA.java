// Stand-in for the Umeng share SDK (not served by any registry here): only the members this app calls.
package com.umeng.socialize.bean;

/** Share targets. */
public enum SHARE_MEDIA {
    WEIXIN
}
