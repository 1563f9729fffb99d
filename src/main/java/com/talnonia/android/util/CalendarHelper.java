/*
 * Writes and deletes events in the device calendar through the CalendarContract content provider.
 * Each public entry point that touches the provider first needs both READ_CALENDAR and
 * WRITE_CALENDAR and returns -1 without them. addCalendarEvent finds a calendar that accepts
 * events, creating a local calendar under this app's account when none exists, then inserts the
 * event and one alert reminder. deleteCalendarEvent scans all events and removes those whose title
 * matches. Results come back as 1 for success and -1 for failure rather than as exceptions.
 */
package com.talnonia.android.util;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import androidx.core.content.PermissionChecker;

import com.talnonia.android.bean.CalendarInfo;

import java.util.TimeZone;

public class CalendarHelper {

    private static Uri CALENDAR_URI = CalendarContract.Calendars.CONTENT_URI;
    private static Uri CALENDAR_EVENT_URI = CalendarContract.Events.CONTENT_URI;
    private static Uri CALENDAR_REMINDER_URI = CalendarContract.Reminders.CONTENT_URI;
    /**
     * These values fill the calendar that addCalendarAccount creates; the account name and type
     * also go into its insert URI.
     */
    private static String CALENDARS_NAME = "storefront";
    private static String CALENDARS_ACCOUNT_NAME = "calendar@storefront.example";
    private static String CALENDARS_ACCOUNT_TYPE = "com.storefront";
    private static String CALENDARS_DISPLAY_NAME = "storefront";

    /**
     * Both permissions are required, because the provider throws SecurityException when a query
     * lacks read access or an insert or delete lacks write access.
     */
    public static boolean checkCalendarPermission(Context context) {
        return PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 查询第一个日历账户的id
     *
     * @param context
     * @return 日历账户id，没有账户或没有权限时返回-1
     */
    private static int checkCalendarAccount(Context context) {
        if (!checkCalendarPermission(context)) return -1;
        // Only calendars that take events (contributor access or above) are returned. The first
        // row is used, whichever account owns it.
        Cursor cursor = context.getContentResolver().query(CALENDAR_URI, null,
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
                new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)}, null);
        try {
            if (cursor == null || cursor.getCount() == 0) {
                return -1;
            } else {
                cursor.moveToFirst();
                // Only the first row's _ID is read; any further qualifying calendars are ignored.
                return cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * 添加一个日历账户。传入一个context
     */
    private static long addCalendarAccount(Context context) {
        if (!checkCalendarPermission(context)) return -1;
        ContentValues value = new ContentValues();
        try {
            value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);
            // CalenderColumn.ACCOUNT_NAME是账户名
            value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
            // CalenderColumn.ACCOUNT_TYPE是账户的类型
            value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
            // CalenderColumn.CALENDAR_DISPLAY_NAME是日历账户显示的名字
            value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
            value.put(CalendarContract.Calendars.VISIBLE, 1);// 日历是否要显示
            value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);// 日历显示的颜色值
            value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
            value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);// 是否要同步这个日历到手机上
            value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
            value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
            value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);
            // The provider takes a calendar insert only from a sync adapter, named by query
            // parameters on the URI.
            Uri calendarUri = context.getContentResolver().insert(CALENDAR_URI.buildUpon()
                    .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
                    .build(), value);
            // The id is parsed from the last path segment of the returned URI, so
            // ".../calendars/7" gives 7. A null URI means no row was added, and -1 is returned.
            if (calendarUri != null) {
                return ContentUris.parseId(calendarUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 添加一个日历事件
     *
     * @param context
     * @param info
     * @return 是否插入成功
     */
    public static int addCalendarEvent(Context context, CalendarInfo info) {
        if (!checkCalendarPermission(context)) return -1;
        L.v("addCalendarEvent====>", JsonUtil.toJson(info));
        try {
            //检测是否有日历账户，如果没有就去添加一个账户
            int calId = checkCalendarAccount(context);
            if (calId < 0) {
                // The insert's result is not used; the id is read back through
                // checkCalendarAccount. The new calendar qualifies there because it was created
                // with owner access, which is above contributor.
                addCalendarAccount(context);
                calId = checkCalendarAccount(context);
            }
            if (calId < 0) {
                return -1;
            }

            // CalendarContract reads DTSTART and DTEND as milliseconds since the epoch, and the
            // provider requires EVENT_TIMEZONE on such an event, so the device default zone is
            // stored.
            TimeZone tz = TimeZone.getDefault();

            //添加事件开始
            ContentValues value = new ContentValues();
            // CalenderColumn.CALENDAR_ID是这个事件对应的日历消息在数据库表中的id
            value.put(CalendarContract.Events.CALENDAR_ID, calId);
            value.put(CalendarContract.Events.TITLE, info.getTitle());
            value.put(CalendarContract.Events.DESCRIPTION, info.getDescription());
            value.put(CalendarContract.Events.DTSTART, info.getStartTime());
            value.put(CalendarContract.Events.DTEND, info.getEndTime());
            value.put(CalendarContract.Events.EVENT_TIMEZONE, tz.getID());
            // 是否有闹钟提醒
            value.put(CalendarContract.Events.HAS_ALARM, info.isHasAlarm() ? 1 : 0);
            Uri newEvent = context.getContentResolver().insert(CALENDAR_EVENT_URI, value);
            if (newEvent == null) {
                return -1;
            }
            //添加事件结束

            //添加事件提前提醒开始
            ContentValues reminder = new ContentValues();
            // The reminder is tied to the event by the id parsed from the new event's URI. MINUTES
            // counts minutes before DTSTART, so a reminder time of 15 alerts a quarter hour before
            // the start.
            reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent));
            reminder.put(CalendarContract.Reminders.MINUTES, info.getReminderTime());
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            // The returned URI is not checked, so the method reports 1 once the event row exists
            // even if no reminder row was added. An exception here still yields -1, with the event
            // already saved.
            context.getContentResolver().insert(CALENDAR_REMINDER_URI, reminder);
            //添加事件提前提醒结束
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static int deleteCalendarEvent(Context context, String title) {
        if (!checkCalendarPermission(context)) return -1;
        // No selection is passed, so every event the provider exposes, in any calendar, is read
        // and matched in Java.
        Cursor eventCursor = context.getContentResolver().query(CALENDAR_EVENT_URI, null, null, null,
                null);
        try {
            // Returns -1 when there are no events at all, but 1 when events exist and none of them
            // matches.
            if (eventCursor == null || eventCursor.getCount() == 0)
                return -1;

            eventCursor.moveToFirst();

            while (!eventCursor.isAfterLast()) {
                String currName = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.TITLE));
                // A null or empty title matches nothing. Every match is deleted, so two events
                // titled "Sale" are both removed and the method returns 1.
                if (!TextUtils.isEmpty(title) && title.equals(currName)) {
                    int rowId = eventCursor.getInt(eventCursor.getColumnIndex(CalendarContract.Events._ID));
                    Uri deleteUri = ContentUris.withAppendedId(CALENDAR_EVENT_URI, rowId);
                    int rows = context.getContentResolver().delete(deleteUri, null, null);
                    if (rows == -1) {
                        //事件删除失败
                        return -1;
                    }
                }
                eventCursor.moveToNext();
            }
        } catch (Exception e) {
            // An exception partway through leaves earlier deletions in place and reports -1;
            // finally still closes the cursor.
            return -1;
        } finally {
            if (eventCursor != null)
                eventCursor.close();
        }
        return 1;
    }
}
