/*
 * Stand-in for Google Play services Plus (play-services-plus is not served): PlusShare.Builder
 * makes the send intent addressed to the Google+ app, carrying the text, type and content URL.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {
    private static final String EXTRA_CONTENT_URL = "com.google.android.apps.plus.CONTENT_URL";

    public static class Builder {
        private final Intent mIntent = new Intent(Intent.ACTION_SEND).setPackage("com.google.android.apps.plus");

        public Builder(Activity activity) {
        }

        public Builder setText(CharSequence text) {
            mIntent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Builder setType(String type) {
            mIntent.setType(type);
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            mIntent.putExtra(EXTRA_CONTENT_URL, uri == null ? null : uri.toString());
            return this;
        }

        public Intent getIntent() {
            return mIntent;
        }
    }
}
