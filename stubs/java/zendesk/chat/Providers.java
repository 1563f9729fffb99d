/*
 * Stand-in for the Zendesk Chat SDK (zendesk.chat is not served): the chat, profile and push
 * providers.
 */
package zendesk.chat;

public class Providers {
    private final ChatProvider mChatProvider = new ChatProvider();
    private final ProfileProvider mProfileProvider = new ProfileProvider();
    private final PushNotificationsProvider mPushNotificationsProvider = new PushNotificationsProvider();

    Providers() {
    }

    public ChatProvider chatProvider() {
        return mChatProvider;
    }

    public ProfileProvider profileProvider() {
        return mProfileProvider;
    }

    public PushNotificationsProvider pushNotificationsProvider() {
        return mPushNotificationsProvider;
    }
}
