/*
 * Stand-in for the Airship (Urban Airship) SDK (com.urbanairship.android is not served): the action
 * button pressed on a notification. The stand-in posts notifications without buttons.
 */
package com.urbanairship.push;

public class NotificationActionButtonInfo {
    private NotificationActionButtonInfo() {
    }
}
