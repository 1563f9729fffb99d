/*
 * Stand-in for the Zendesk Chat SDK (zendesk.chat is not served): takes the visitor's name and
 * email, which only a chat server would use.
 */
package zendesk.chat;

import com.zendesk.logger.Logger;
import com.zendesk.service.ZendeskCallback;

public class ProfileProvider {
    ProfileProvider() {
    }

    public void setVisitorInfo(VisitorInfo visitorInfo, ZendeskCallback<Void> callback) {
        Logger.d("ProfileProvider", "setVisitorInfo " + visitorInfo);
        if (callback != null) callback.onSuccess(null);
    }
}
