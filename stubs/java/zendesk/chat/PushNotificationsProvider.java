/*
 * Stand-in for the Zendesk Chat SDK (zendesk.chat is not served): takes the push token and reads
 * chat pushes. An agent's chat message comes as the data "type" = "zd.chat.msg", "author",
 * "message" and "timestamp" (seconds); other data is not a chat push.
 */
package zendesk.chat;

import com.zendesk.logger.Logger;

import java.util.Map;

public class PushNotificationsProvider {
    PushNotificationsProvider() {
    }

    public void registerPushToken(String pushToken) {
        Logger.d("PushNotificationsProvider", "registerPushToken " + pushToken);
    }

    /** Null when the data is not a chat push. */
    public PushData processPushNotification(Map<String, String> data) {
        String type = data.get("type");
        if (!"zd.chat.msg".equals(type)) return null;
        long timestamp;
        try {
            timestamp = Long.parseLong(data.get("timestamp"));
        } catch (NumberFormatException e) {
            timestamp = System.currentTimeMillis() / 1000;
        }
        return new PushData(PushData.Type.MESSAGE, data.get("author"), data.get("message"), timestamp);
    }
}
