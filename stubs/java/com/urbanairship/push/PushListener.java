/*
 * Stand-in for the Airship (Urban Airship) SDK (com.urbanairship.android is not served): told of
 * each Airship push received, and whether a notification was posted for it.
 */
package com.urbanairship.push;

public interface PushListener {
    void onPushReceived(PushMessage message, boolean notificationPosted);
}
