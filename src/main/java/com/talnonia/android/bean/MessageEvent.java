/*
 * Immutable message with a type from EventType, an untyped payload and a sender string, all fixed
 * at construction.
 */
package com.talnonia.android.bean;

/**
 * EventBus 消息：类型、数据和发送方
 */
public class MessageEvent {

    public enum EventType {
        hotReload, showFlashSaleBadge, showAccountBadge, showCartBadge, navigationSkin, navigationButtonText
    }

    private final EventType eventType;
    /**
     * Typed as Object, so its shape depends on eventType.
     */
    private final Object data;
    private final String from;

    public MessageEvent(EventType eventType, Object data, String from) {
        this.eventType = eventType;
        this.data = data;
        this.from = from;
    }

    public EventType getEventType() {
        return eventType;
    }

    public Object getData() {
        return data;
    }

    public String getFrom() {
        return from;
    }
}
