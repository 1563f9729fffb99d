/*
 * Plain holder for one calendar event's title, description, time span and reminder settings, set
 * and read through getters and setters with no checks.
 */
package com.talnonia.android.bean;

/**
 * 日历事件：时间为毫秒时间戳，reminderTime 为提前提醒的分钟数
 */
public class CalendarInfo {
    private String title;
    private String description;
    /**
     * The setters enforce no order between startTime and endTime, and no range on reminderTime.
     */
    private long startTime;
    private long endTime;
    private long reminderTime;
    /**
     * The alarm flag is kept apart from reminderTime; nothing here links the two.
     */
    private boolean hasAlarm;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(long reminderTime) {
        this.reminderTime = reminderTime;
    }

    public boolean isHasAlarm() {
        return hasAlarm;
    }

    public void setHasAlarm(boolean hasAlarm) {
        this.hasAlarm = hasAlarm;
    }
}
