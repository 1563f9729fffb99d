/*
 * Stand-in for the Airship (Urban Airship) SDK (com.urbanairship.android is not served): a posted
 * notification and its push.
 */
package com.urbanairship.push;

public class NotificationInfo {
    private final PushMessage mMessage;
    private final int mNotificationId;

    NotificationInfo(PushMessage message, int notificationId) {
        mMessage = message;
        mNotificationId = notificationId;
    }

    public PushMessage getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "NotificationInfo{id=" + mNotificationId + ", message=" + mMessage + "}";
    }
}
