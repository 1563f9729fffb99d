/*
 * Passes calls through to the process-wide default EventBus. post wraps the type, payload and
 * source tag in one MessageEvent, which is delivered to the subscribers of that event class.
 */
package com.talnonia.android.third;

import com.talnonia.android.bean.MessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * EventBus 封装，重复注册或注销都不会出错
 */
public class EventBusUtil {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            // EventBus throws when the same subscriber registers twice, so this check turns a
            // repeat call into a no-op.
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void post(MessageEvent.EventType type, Object data, String from) {
        EventBus.getDefault().post(new MessageEvent(type, data, from));
    }
}
