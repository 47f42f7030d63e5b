/*
 * Tests the toolbar's calendar menu item and the calendar sync that it switches. CalendarStandIn
 * registers under the system calendar authority, so the app's calendar writes land in an in-memory
 * SQLite database that the test reads back as space-joined rows. The first test switches the item
 * off, on and off again. It checks the sync flags on the app's account, the single calendar row,
 * the events that a requested sync writes, and that switching off deletes both. The second test
 * stores the season schedule, drops the network and checks that the calendar sync still writes
 * events.
 */
package pl.com.tt.msport.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import pl.com.tt.msport.AppHost;
import pl.com.tt.msport.NavDrawerItem;
import pl.com.tt.msport.SyncHost;
import pl.com.tt.msport.TestServer;
import pl.com.tt.msport.accounts.GenericAccountService;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.sync.SyncHelper;

/** The calendar menu item: the app's calendar, calendar sync on and off, the matches as events. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    @BeforeClass
    public static void startServer() {
        // The expected events are read from the server through TestServer.json, so the server must
        // be running before any test.
        TestServer.ensureStarted();
    }

    @Test
    public void checkingWritesTheComingMatchesToTheAppsCalendarAndUncheckingDeletesIt() throws Exception {
        // Built before the activity opens, so each calendar call the app makes reaches this
        // provider.
        CalendarStandIn calendar = Robolectric.buildContentProvider(CalendarStandIn.class)
                .create(CalendarContract.AUTHORITY).get();
        AppCompatActivity main = AppHost.openFromDrawer(NavDrawerItem.SCHEDULE); // both tabs store their matches
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Gives the play-off tab time to store its matches, since its coming matches become events
        // too.
        AppHost.idle(500);
        Account account = GenericAccountService.getAccount();
        assertTrue(calendarItem(main).isChecked()); // the account's set-up turned calendar sync on

        // Switching off must clear the account's automatic calendar sync.
        toggle(main);
        assertFalse(calendarItem(main).isChecked());
        assertFalse(ContentResolver.getSyncAutomatically(account, CalendarContract.AUTHORITY));

        toggle(main);
        assertTrue(calendarItem(main).isChecked());
        assertTrue(ContentResolver.getSyncAutomatically(account, CalendarContract.AUTHORITY));
        assertEquals(1, ContentResolver.getIsSyncable(account, CalendarContract.AUTHORITY));
        // The _id of 1 shows this is the first calendar ever inserted into this provider, since
        // AUTOINCREMENT never reuses ids. The fields are id, account name, calendar name and
        // display name.
        assertEquals(Arrays.asList("1 " + account.name + " " + main.getString(R.string.calendar_name) + " "
                + main.getString(R.string.matches)), calendar.rows("calendars", "_id, account_name, name, calendar_displayName"));

        ContentResolver.requestSync(account, CalendarContract.AUTHORITY, new Bundle()); // the sync manager's run
        // Lets the requested sync run to completion before the events are read.
        AppHost.idle(0);
        List<String> coming = new ArrayList<>();
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (String script : new String[] {"CurrentSeasonSchedule.php", "CurrentPlayOffSchedule.php"}) {
            for (JsonElement element : TestServer.json(script).getAsJsonArray()) {
                JsonObject match = element.getAsJsonObject();
                Date date = iso.parse(match.get("matchDate").getAsString());
                // Unlike the reminders, a match counts here as soon as its start is after now.
                // Events must appear in the server's order, season first, with calendar_id 1, "A
                // vs. B" as title, start in milliseconds and the location.
                if (date.after(new Date())) {
                    coming.add("1 " + match.get("team0Name").getAsString() + " vs. " + match.get("team1Name").getAsString()
                            + " " + date.getTime() + " " + match.get("location").getAsString());
                }
            }
        }
        assertEquals(coming, calendar.rows("events", "calendar_id, title, dtstart, eventLocation"));

        toggle(main);
        assertFalse(calendarItem(main).isChecked());
        assertFalse(ContentResolver.getSyncAutomatically(account, CalendarContract.AUTHORITY));
        assertEquals(0, calendar.rows("calendars", "_id").size());
        assertEquals(0, calendar.rows("events", "_id").size());
    }

    @Test
    public void offlineTheCalendarSyncStillWritesTheStoredMatches() throws Exception {
        CalendarStandIn calendar = Robolectric.buildContentProvider(CalendarStandIn.class)
                .create(CalendarContract.AUTHORITY).get();
        // Stores the season matches while the network is still up.
        SyncHost.sync(SyncHelper.ServiceType.SEASON_SCHEDULE, null);
        // A null active network makes the device look offline to the app.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ContentResolver.requestSync(GenericAccountService.getAccount(), CalendarContract.AUTHORITY, new Bundle());
        // The calendar sync must now work from the stored matches alone, so events still appear.
        SyncHost.runRequestedSyncs();
        assertFalse(calendar.rows("events", "_id").isEmpty());
    }

    private static MenuItem calendarItem(AppCompatActivity main) {
        // The item's checked state mirrors whether calendar sync is on for the account.
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.sync_calendar);
    }

    private static void toggle(AppCompatActivity main) throws Exception {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.sync_calendar, 0);
        AppHost.idle(100);
    }

    /**
     * Stand-in for Android's calendar provider (CalendarContract.AUTHORITY): calendars and events
     * in an in-memory database; a sync adapter's delete of calendars takes the account's calendars
     * and their events.
     */
    public static class CalendarStandIn extends ContentProvider {
        /**
         * Created in onCreate, which Robolectric calls when the provider is built; each instance
         * holds its own database.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes an in-memory database that exists only as long as this provider
            // does.
            db = SQLiteDatabase.create(null);
            // Columns have no types, so SQLite keeps whatever values the app writes; an insert
            // naming a column not listed here fails.
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name, account_type,"
                    + " name, calendar_displayName, calendar_color, calendar_access_level, ownerAccount,"
                    + " calendar_timezone, sync_events, visible)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id, sync_data1,"
                    + " dtstart, dtend, title, description, eventLocation, eventTimezone)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The table is the first path segment, so a URI ending in /events queries the events
            // table; no grouping is used.
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the table URI with the new row id appended, for example calendars/1, which
            // the app can later pass to update.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // The given selection is ignored: only the row whose id is the second path segment is
            // updated, so callers must pass an item URI such as events/5.
            return db.update(uri.getPathSegments().get(0), values, "_id = ?",
                    new String[] {uri.getPathSegments().get(1)});
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Path and selection are ignored; the delete is keyed only on the account_name query
            // parameter that sync adapters put on the URI.
            String[] account = {uri.getQueryParameter(Calendars.ACCOUNT_NAME)};
            // Events go first because their subquery finds the account's calendars, which must
            // still exist at that point.
            db.delete("events", "calendar_id IN (SELECT _id FROM calendars WHERE account_name = ?)", account);
            // The returned count covers only the deleted calendars, not their events.
            return db.delete("calendars", "account_name = ?", account);
        }

        @Override
        public String getType(Uri uri) {
            // No MIME types are reported for any URI.
            return null;
        }

        List<String> rows(String table, String columns) {
            List<String> rows = new ArrayList<>();
            // Rows are ordered by _id, so the lists keep insertion order and can be compared with
            // the server's order.
            try (Cursor c = db.rawQuery("SELECT " + columns + " FROM " + table + " ORDER BY _id", null)) {
                while (c.moveToNext()) {
                    // The first column starts the string and each later column is added after one
                    // space, for example "1 account Matches".
                    StringBuilder row = new StringBuilder(c.getString(0));
                    for (int i = 1; i < c.getColumnCount(); i++) {
                        row.append(' ').append(c.getString(i));
                    }
                    rows.add(row.toString());
                }
            }
            return rows;
        }
    }
}
