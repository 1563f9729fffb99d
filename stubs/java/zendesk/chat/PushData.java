/*
 * Stand-in for the Zendesk Chat SDK (zendesk.chat is not served): a chat push read by
 * PushNotificationsProvider.
 */
package zendesk.chat;

public class PushData {
    public enum Type {
        MESSAGE
    }

    private final Type mType;
    private final String mAuthor;
    private final String mMessage;
    private final long mTimestamp;

    PushData(Type type, String author, String message, long timestamp) {
        mType = type;
        mAuthor = author;
        mMessage = message;
        mTimestamp = timestamp;
    }

    public Type getType() {
        return mType;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public String getMessage() {
        return mMessage;
    }

    /** Seconds since the epoch. */
    public long getTimestamp() {
        return mTimestamp;
    }
}
