/*
 * Stand-in for the Airship (Urban Airship) SDK (com.urbanairship.android is not served): a push,
 * read from the data map it was built with: alert "com.urbanairship.push.ALERT", title
 * "com.urbanairship.title", actions the JSON object "com.urbanairship.actions" (e.g. {"^d": "<deep
 * link>"}).
 */
package com.urbanairship.push;

import android.os.Bundle;

import com.urbanairship.actions.ActionValue;
import com.urbanairship.json.JsonValue;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PushMessage {
    private final Map<String, String> mData;

    public PushMessage(Map<String, String> data) {
        mData = new HashMap<>(data);
    }

    /** Airship's own pushes carry keys under "com.urbanairship.". */
    boolean isAirshipPush() {
        for (String key : mData.keySet()) {
            if (key.startsWith("com.urbanairship.")) return true;
        }
        return false;
    }

    public Bundle getPushBundle() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : mData.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    public String getAlert() {
        return mData.get("com.urbanairship.push.ALERT");
    }

    public String getTitle() {
        return mData.get("com.urbanairship.title");
    }

    /** Empty when the push has no actions or they are not a JSON object. */
    public Map<String, ActionValue> getActions() {
        Map<String, ActionValue> actions = new HashMap<>();
        String json = mData.get("com.urbanairship.actions");
        if (json == null) return actions;
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String name = it.next();
                actions.put(name, new ActionValue(object.get(name)));
            }
        } catch (JSONException e) {
            actions.clear();
        }
        return actions;
    }

    public JsonValue toJsonValue() {
        return JsonValue.wrapOpt(new JSONObject(mData));
    }

    @Override
    public String toString() {
        return mData.toString();
    }
}
