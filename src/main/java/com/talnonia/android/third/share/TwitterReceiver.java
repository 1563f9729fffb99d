/*
 * Receives broadcasts from the Twitter tweet composer and logs each action. On the upload-success
 * action it reads the tweet id from the extras. On any other action it reads the retry intent
 * instead.
 */
package com.talnonia.android.third.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talnonia.android.util.L;

public class TwitterReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        L.v("TwitterReceiver=====>"+intent.getAction());
        Long tweetId = null;
        Intent retryIntent = null;
        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
            tweetId = intent.getExtras().getLong("EXTRA_TWEET_ID");
        } else {
            retryIntent = intent.getExtras().getParcelable("EXTRA_RETRY_INTENT");
        }
        
    }
    
}
