/*
 * Shares one file through the system chooser. A Builder collects the activity, MIME type, file URI
 * and chooser title, build copies them into a ShareUtil, and shareBySystem sends an ACTION_SEND
 * intent with the file as EXTRA_STREAM.
 */
package com.torbero.supplier.shareUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Sends a file to an app the user picks from the system chooser.
 */
public class ShareUtil {
    private Activity activity;
    private String contentType;
    private Uri shareFileUri;
    private String title;

    private ShareUtil(Builder builder) {
        this.activity = builder.activity;
        this.contentType = builder.contentType;
        this.shareFileUri = builder.shareFileUri;
        this.title = builder.title;
    }

    public void shareBySystem() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
        intent.setType(contentType);
        // Lets the receiving app read a content URI that it could not open on its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // createChooser shows the picker every time, even if the user has set a default app for
        // this type.
        activity.startActivity(Intent.createChooser(intent, title));
    }

    public static class Builder {
        private Activity activity;
        private String contentType;
        private Uri shareFileUri;
        private String title;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ShareUtil build() {
            return new ShareUtil(this);
        }
    }
}
