/*
 * Static helpers over the shared Airship instance; each one does nothing, or returns null, while
 * Airship has not taken off.
 */
package com.talnonia.android.third.push;

import android.text.TextUtils;

import com.urbanairship.UAirship;
import com.urbanairship.contacts.Contact;

import java.util.Objects;

public class LBPushManager {

    /**
     * Identifies the contact only when its current named user is empty or different. For example,
     * a current user "u1" with userId "u1" makes no call, while "u2" calls identify("u2").
     */
    public static void bindUserWithUA(String userId) {
        if(!UAirship.isFlying()) return;
        Contact contact = UAirship.shared().getContact();
        String uaUserId = contact.getNamedUserId();
        if (TextUtils.isEmpty(uaUserId) || !Objects.equals(uaUserId, userId)) {
            contact.identify(userId);
        }
    }

    public static String getPushChannelId() {
        if(!UAirship.isFlying()) return null;
        return UAirship.shared().getChannel().getId();
    }

    public static String getPushToken() {
        if(!UAirship.isFlying()) return null;
        return UAirship.shared().getPushManager().getPushToken();
    }
}
