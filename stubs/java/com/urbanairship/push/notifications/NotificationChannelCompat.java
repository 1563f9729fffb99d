/*
 * Stand-in for the Airship (Urban Airship) SDK (com.urbanairship.android is not served): a
 * notification channel to create.
 */
package com.urbanairship.push.notifications;

public class NotificationChannelCompat {
    final String id;
    final CharSequence name;
    final int importance;

    public NotificationChannelCompat(String id, CharSequence name, int importance) {
        this.id = id;
        this.name = name;
        this.importance = importance;
    }
}
