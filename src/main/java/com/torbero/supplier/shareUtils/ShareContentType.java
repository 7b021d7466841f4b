/*
 * MIME type strings for share content. With SOURCE retention the annotation itself is dropped at
 * compile time, but the constants stay usable.
 */
package com.torbero.supplier.shareUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ShareContentType {
    String TEXT = "text/plain";
    String IMAGE = "image/*";
    String AUDIO = "audio/*";
    String VIDEO = "video/*";
    String FILE = "*/*";
}
