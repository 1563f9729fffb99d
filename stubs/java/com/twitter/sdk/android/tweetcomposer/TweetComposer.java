/*
 * Stand-in for Twitter Kit's tweet-composer (com.twitter.sdk.android is not served): Builder.show()
 * hands the text, URL and image to an installed Twitter app, or else opens the web tweet intent.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {

    public static class Builder {
        private final Context mContext;
        private String mText;
        private URL mUrl;
        private Uri mImage;

        public Builder(Context context) {
            if (context == null) throw new IllegalArgumentException("Context must not be null.");
            mContext = context;
        }

        /**
         * Twitter Kit's text, url and image throw when given null or when called a second time;
         * this stub accepts null and lets a later call replace the earlier value.
         */
        public Builder text(String text) {
            mText = text;
            return this;
        }

        public Builder url(URL url) {
            mUrl = url;
            return this;
        }

        public Builder image(Uri image) {
            mImage = image;
            return this;
        }

        public void show() {
            String text = mText == null ? "" : mText;
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_TEXT, mUrl == null ? text : (text.isEmpty() ? "" : text + " ") + mUrl)
                    .setType(mImage == null ? "text/plain" : "image/jpeg");
            if (mImage != null) intent.putExtra(Intent.EXTRA_STREAM, mImage);
            for (ResolveInfo info : mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
                    mContext.startActivity(intent.setClassName(info.activityInfo.packageName, info.activityInfo.name));
                    return;
                }
            }
            Uri web = Uri.parse("https://twitter.com/intent/tweet").buildUpon()
                    .appendQueryParameter("text", text)
                    .appendQueryParameter("url", mUrl == null ? "" : mUrl.toString()).build();
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, web));
        }
    }
}
