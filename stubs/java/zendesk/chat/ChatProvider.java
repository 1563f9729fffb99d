/*
 * Stand-in for the Zendesk Chat SDK (zendesk.chat is not served): the visitor's side of the chat:
 * the messages sent, kept for the chat screen.
 */
package zendesk.chat;

import com.zendesk.logger.Logger;
import com.zendesk.service.ZendeskCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatProvider {
    private final List<String> mSentMessages = new CopyOnWriteArrayList<>();

    ChatProvider() {
    }

    public void sendMessage(String message) {
        Logger.d("ChatProvider", "sendMessage " + message);
        mSentMessages.add(message);
    }

    public void setDepartment(String departmentName, ZendeskCallback<Void> callback) {
        Logger.d("ChatProvider", "setDepartment " + departmentName);
        if (callback != null) callback.onSuccess(null);
    }

    /** The messages sent so far, oldest first. */
    public List<String> getSentMessages() {
        return mSentMessages;
    }
}
