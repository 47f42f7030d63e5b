/*
 * Manages an app-owned calendar in the Android calendar provider for a device account and copies
 * match data into it as events. createCalendar inserts the calendar and turns on hourly automatic
 * sync, deleteCalendar reverses that, and findCalendarId looks the calendar up again by account
 * name. syncEvent takes one match row from a cursor and inserts or updates its event, keyed by the
 * match's server id stored in Events.SYNC_DATA1. The caller must position the cursor first and
 * pass the id from findCalendarId. Writes go through buildSyncUri, which marks the call as coming
 * from a sync adapter for the given account.
 */
package pl.com.tt.msport;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.Date;

import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.util.AppUtils;

public class CalendarHelper {

    private static final String LOG_TAG = CalendarHelper.class.getName();

    private Context context;
    private ContentResolver contentResolver;
    private Uri calendarsUri = CalendarContract.Calendars.CONTENT_URI;
    private Uri eventsUri = CalendarContract.Events.CONTENT_URI;

    public CalendarHelper(Context context) {
        this.context = context;
        contentResolver = context.getContentResolver();
    }

    public float createCalendar(Account account) {

        ContentValues values = new ContentValues();
        values.put(Calendars.ACCOUNT_NAME, account.name);
        values.put(Calendars.ACCOUNT_TYPE, account.type);
        values.put(Calendars.NAME, context.getResources().getString(R.string.calendar_name));
        values.put(Calendars.CALENDAR_DISPLAY_NAME,
                MSportsApplication.getAppContext().getString(R.string.matches));
        values.put(Calendars.CALENDAR_COLOR, context.getResources().getColor(R.color.main_2));
        // CAL_ACCESS_EDITOR lets the owner account edit events in this calendar.
        values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_EDITOR);
        values.put(Calendars.OWNER_ACCOUNT, account.name);
        values.put(Calendars.CALENDAR_TIME_ZONE, MSportsApplication.getAppContext().getString
                (R.string.europe_warsaw));
        values.put(Calendars.SYNC_EVENTS, 1);
        values.put(Calendars.VISIBLE, 1);

        // The calendar provider accepts calendar inserts only from a sync adapter caller. That is
        // why the insert goes through the account-scoped sync URI rather than the plain calendars
        // URI.
        Uri syncUri = buildSyncUri(calendarsUri, account.name, account.type);

        Uri calendarUri = contentResolver.insert(syncUri, values);

        long cal_id = Long.parseLong(calendarUri.getLastPathSegment());
        Log.i(LOG_TAG, "Calendar created: " + cal_id + " - " + calendarUri);

        // Marks the account as syncable for the calendar authority, enables automatic sync, and
        // adds a periodic sync every 3600 seconds, that is, hourly.
        ContentResolver.setIsSyncable(account, CalendarContract.AUTHORITY, 1);
        ContentResolver.setSyncAutomatically(account, CalendarContract.AUTHORITY, true);
        ContentResolver.addPeriodicSync(account, CalendarContract.AUTHORITY, new Bundle(),
                3600);

        return cal_id;
    }

    /**
     * Turns syncing off before the delete. The delete has no selection, so the provider decides
     * which rows go from the account name and type in the sync URI.
     */
    public void deleteCalendar(Account account) {
        ContentResolver.setIsSyncable(account, CalendarContract.AUTHORITY, 0);
        ContentResolver.setSyncAutomatically(account, CalendarContract.AUTHORITY, false);

        Uri syncUri = buildSyncUri(calendarsUri, account.name, account.type);

        contentResolver.delete(syncUri, null, null);
        Log.i(LOG_TAG, "Calendar deleted");
    }

    /**
     * Appends CALLER_IS_SYNCADAPTER=true plus the account name and type. The provider expects the
     * account parameters whenever the caller claims to be a sync adapter, and that status is what
     * permits writing sync-only columns such as SYNC_DATA1.
     */
    private Uri buildSyncUri(Uri uri, String name, String type) {
        return uri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, name)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, type)
                .build();
    }

    /**
     * Returns the _id of the first calendar whose ACCOUNT_NAME equals the account's name, or 0
     * when none matches. The account type is not compared, so a calendar of another account type
     * with the same name can match.
     */
    public int findCalendarId(Account account) {
        int calendarId = 0;

        String[] projection = new String[]{Calendars._ID, Calendars.NAME};
        Uri uri = calendarsUri;
        String selection = "((" + Calendars.ACCOUNT_NAME + " = ?))";
        String[] selectionArgs = {account.name};
        Cursor cur = contentResolver.query(uri, projection, selection, selectionArgs, null);

        if (cur.moveToNext()) {
            calendarId = cur.getInt(0);
        }

        cur.close();
        return calendarId;
    }

    public void syncEvent(Cursor data, int calendarId, Account account) {

        long calID = calendarId;
        // The cursor must have the columns server_id, match_date, team_0_name, team_1_name and
        // location; getColumnIndexOrThrow throws IllegalArgumentException if one is missing.
        long eventServerID = data.getLong(data.getColumnIndexOrThrow("server_id"));
        Date now = new Date();
        String dateString = data.getString(data.getColumnIndexOrThrow("match_date"));
        Date gameDate = AppUtils.parseDate(dateString);
        // Every event gets a fixed one-hour length.
        long hourInMilis = DateUtils.HOUR_IN_MILLIS;

        // Only matches still in the future are written; past ones leave any existing event
        // untouched. For example, a match at 18:00 becomes an event from 18:00 to 19:00.
        if (gameDate.after(now)) {
            long startMillis = gameDate.getTime();
            long endMillis = gameDate.getTime() + hourInMilis; //add one hour time
            String eventTitle = data.getString(data.getColumnIndexOrThrow("team_0_name"))
                    + " vs. " + data.getString(data.getColumnIndexOrThrow("team_1_name"));
            String location = data.getString(data.getColumnIndexOrThrow("location"));

            Cursor event = queryEvent(contentResolver, calID, eventServerID, account);

            // An existing event for this server id gets only new times and, when it is non-empty,
            // a new location; its title and description keep their first values.
            if (event.moveToFirst()) {
                ContentValues updateValues = new ContentValues();
                updateValues.put(Events.DTSTART, startMillis);
                updateValues.put(Events.DTEND, endMillis);
                if (!location.isEmpty()) {
                    updateValues.put(Events.EVENT_LOCATION, location);
                }

                long eventID = event.getLong(event.getColumnIndexOrThrow("_id"));

                Uri syncUri = buildSyncUri(eventsUri, account.name, account.type);
                Uri updateUri = ContentUris.withAppendedId(syncUri, eventID);

                contentResolver.update(updateUri, updateValues, null, null);
                Log.d(LOG_TAG, "Updated event with eventServerID: " + eventServerID +
                        " and ID: " + eventID);
            } else {
                ContentValues values = new ContentValues();

                // SYNC_DATA1 holds the server id that queryEvent matches on later. This is what
                // turns a repeated sync of the same match into an update instead of a duplicate.
                values.put(Events.SYNC_DATA1, eventServerID);
                values.put(Events.DTSTART, startMillis);
                values.put(Events.DTEND, endMillis);
                values.put(Events.TITLE, eventTitle);
                values.put(Events.DESCRIPTION, MSportsApplication.getAppContext().getString(R
                        .string.match_) + eventTitle + ".");
                if (!location.isEmpty()) {
                    values.put(Events.EVENT_LOCATION, location);
                }
                values.put(Events.CALENDAR_ID, calID);
                // The event time zone comes from the europe_warsaw string resource, the same one
                // the calendar uses.
                values.put(Events.EVENT_TIMEZONE, MSportsApplication.getAppContext().getString(R.string
                        .europe_warsaw));

                Uri syncUri = buildSyncUri(eventsUri, account.name, account.type);
                Uri uri = contentResolver.insert(syncUri, values);
                // get the event ID that is the last element in the Uri
                long eventID = Long.parseLong(uri.getLastPathSegment());

                Log.d(LOG_TAG, "Added event with eventServerID: " + eventServerID +
                        " and ID: " + eventID);
            }

            event.close();
        }
    }

    /**
     * Finds this calendar's event for a server id, passing both values as strings. The caller owns
     * the returned cursor and must close it.
     */
    private Cursor queryEvent(ContentResolver cr, long calID, long eventServerID, Account account) {

        String[] projection = {Events._ID, Events.SYNC_DATA1};
        String selection = Events.CALENDAR_ID + " = ? AND " + Events.SYNC_DATA1 + " = ?";
        String[] selectionArgs = {Long.toString(calID), Long.toString(eventServerID)};
        Uri syncUri = buildSyncUri(eventsUri, account.name, account.type);
        return cr.query(syncUri, projection, selection, selectionArgs, null);
    }

    private long findKrosnoCalendarId(ContentResolver cr) {
        long krosnoCalID = -1;
        String googleAcc = "%gmail.com";
        String[] projection = new String[]{Calendars._ID, Calendars.NAME};
        String selection = "name LIKE ?";
        String[] selectionArgs = new String[]{googleAcc};
        Cursor calCursor =
                cr.query(calendarsUri, projection, selection, selectionArgs, null);

        if (calCursor.moveToFirst()) {
            krosnoCalID = calCursor.getLong(0);
        } else {
            Log.e(LOG_TAG, "No Krosno calendar.");
        }

        calCursor.close();

        return krosnoCalID;
    }

    /**
     * Debug dump that logs every calendar visible to the resolver and, for each one, every event
     * with its id, title and start time, using one event query per calendar.
     */
    public void logCalendars() {

        String[] projection = {
                Calendars._ID,
                Calendars.NAME,
                Calendars.ACCOUNT_NAME,
                Calendars.CALENDAR_DISPLAY_NAME,
                Calendars.OWNER_ACCOUNT
        };

        Cursor cur = contentResolver.query(calendarsUri, projection, null, null, null);

        while(cur.moveToNext()) {
            long calID = cur.getLong(0);
            String name = cur.getString(1);
            String displayName = cur.getString(3);
            String accountName  = cur.getString(2);
            String ownerName = cur.getString(4);

            Log.d(LOG_TAG, "Calendar with ID: " + calID + ", name: " + name + ", display name: "
                    + displayName + ", account name: " + accountName + ", owner name: " + ownerName);

            String[] eventProjection = new String[] {
                    Events._ID,
                    Events.TITLE,
                    Events.DTSTART,
            };
            String selection = Events.CALENDAR_ID + " = ?";
            String[] selectionArgs = {Long.toString(calID)};

            Cursor events = contentResolver.query(eventsUri, eventProjection, selection, selectionArgs, null);

            while(events.moveToNext()) {
                long eventID = events.getLong(0);
                String eventName = events.getString(1);
                String eventStart  = events.getString(2);

                Log.d(LOG_TAG, "For calendar with ID: " + calID + ", event ID: " + eventID +
                        ", event name: " + eventName + ", event start: " + eventStart);

            }

            // Each per-calendar events cursor is closed inside the loop, so the cursors do not
            // pile up while the calendars are iterated.
            events.close();
        }

        cur.close();

    }
}
