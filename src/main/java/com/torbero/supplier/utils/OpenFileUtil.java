/*
 * Carries a file URI, its MIME type and a chooser title from the Builder into an instance whose
 * openBySystem hands the file to whatever app the user picks. The Builder only needs the Activity
 * up front, and each setter returns the Builder so the calls can be chained before build().
 */
package com.torbero.supplier.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a file with an app the user picks from the system chooser.
 */
public class OpenFileUtil {
    private Activity activity;
    private String contentType;
    private Uri fileUri;
    private String title;

    private OpenFileUtil(Builder builder) {
        this.activity = builder.activity;
        this.contentType = builder.contentType;
        this.fileUri = builder.fileUri;
        this.title = builder.title;
    }

    public void openBySystem() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, contentType);
        // Lets the chosen app read the URI, which matters when it is a content URI served by a
        // FileProvider.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Wrapping the intent in a chooser shows the app list with the title each time instead of
        // reusing a default app.
        activity.startActivity(Intent.createChooser(intent, title));
    }

    public static class Builder {
        private Activity activity;
        private String contentType;
        private Uri fileUri;
        private String title;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setFileUri(Uri fileUri) {
            this.fileUri = fileUri;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public OpenFileUtil build() {
            return new OpenFileUtil(this);
        }
    }
}
