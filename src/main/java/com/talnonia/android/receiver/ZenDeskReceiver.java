/*
 * Reacts to any broadcast it receives by logging and opening the chat view through ZenDeskUtil
 * with a null second argument; the intent's contents are ignored.
 */
package com.talnonia.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talnonia.android.util.L;
import com.talnonia.android.util.ZenDeskUtil;

public class ZenDeskReceiver extends BroadcastReceiver {
    private static final String TAG = ZenDeskReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        L.v(TAG, "onReceive");
        ZenDeskUtil.showChatView(context, null);
    }
}
