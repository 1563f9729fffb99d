/*
 * Stand-in for the Zendesk Chat SDK (zendesk.chat is not served): the engine that connects the
 * messaging screen to chat.
 */
package zendesk.chat;

import zendesk.messaging.Engine;

public class ChatEngine implements Engine {
    private ChatEngine() {
    }

    public static Engine engine() {
        return new ChatEngine();
    }
}
