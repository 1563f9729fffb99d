/*
 * Stand-in for the Zendesk Messaging SDK (zendesk.messaging is not served): the chat screen. With
 * no chat server to reach, it shows the messages the visitor has sent through the chat provider.
 */
package zendesk.messaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import zendesk.chat.Chat;
import zendesk.chat.Providers;
import zendesk.configurations.Configuration;

public class MessagingActivity extends Activity {

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView messages = new TextView(this);
        Providers providers = Chat.INSTANCE.providers();
        messages.setText(providers == null ? "" : TextUtils.join("\n", providers.chatProvider().getSentMessages()));
        setContentView(messages);
    }

    public static class Builder {
        public Builder withEngines(Engine... engines) {
            return this;
        }

        public Intent intent(Context context, Configuration... configurations) {
            return new Intent(context, MessagingActivity.class);
        }
    }
}
