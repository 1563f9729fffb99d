/*
 * Stand-in for the Zendesk Chat SDK (zendesk.chat is not served): the chat entry point. The chat
 * servers cannot be reached, so the providers keep what they are given on the device; providers()
 * is null until init.
 */
package zendesk.chat;

import android.content.Context;

import com.zendesk.logger.Logger;

public enum Chat {
    INSTANCE;

    private volatile Providers mProviders;

    public void init(Context context, String accountKey) {
        Logger.d("Chat", "init with account key " + accountKey);
        mProviders = new Providers();
    }

    public Providers providers() {
        return mProviders;
    }
}
