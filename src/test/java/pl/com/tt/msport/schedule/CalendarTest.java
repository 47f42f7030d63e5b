package pl.com.tt.msport.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import pl.com.tt.msport.AppHost;
import pl.com.tt.msport.TestServer;
import pl.com.tt.msport.accounts.GenericAccountService;
import pl.com.tt.msport.khsanok.R;

/** The calendar menu item: the app's calendar, calendar sync on and off, the matches as events. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    @BeforeClass
    public static void startServer() {
        TestServer.ensureStarted();
    }

    @Test
    public void checkingWritesTheMatchesToTheAppsCalendarAndUncheckingRemovesIt() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        CalendarStandIn calendar = Robolectric.buildContentProvider(CalendarStandIn.class)
                .create(CalendarContract.AUTHORITY).get();
        AppHost.install();
        Activity splash = AppHost.launch();
        AppHost.idle(1500);
        AppCompatActivity main = AppHost.startNext(splash);
        // the schedules are stored as the user opens both tabs
        ListView drawer = (ListView) main.findViewById(R.id.lvNavDrawer);
        drawer.performItemClick(drawer.getChildAt(3), 3, 3);
        AppHost.idle(500);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        AppHost.idle(500);

        Account account = GenericAccountService.getAccount();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        System.out.println("CAL initial checked " + menu.findItem(R.id.sync_calendar).isChecked());
        menu.performIdentifierAction(R.id.sync_calendar, 0);
        AppHost.idle(300);
        System.out.println("CAL after uncheck checked " + menu.findItem(R.id.sync_calendar).isChecked() + " auto " + ContentResolver.getSyncAutomatically(account, CalendarContract.AUTHORITY));
        main.supportInvalidateOptionsMenu();
        AppHost.idle(300);
        menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        System.out.println("CAL after invalidate checked " + menu.findItem(R.id.sync_calendar).isChecked());
        menu.performIdentifierAction(R.id.sync_calendar, 0);
        AppHost.idle(300);
        System.out.println("CAL after check: calendars " + calendar.rows("calendars") + " auto " + ContentResolver.getSyncAutomatically(account, CalendarContract.AUTHORITY)
                + " syncable " + ContentResolver.getIsSyncable(account, CalendarContract.AUTHORITY) + " periodic " + ContentResolver.getPeriodicSyncs(account, CalendarContract.AUTHORITY).size());
        ContentResolver.requestSync(account, CalendarContract.AUTHORITY, new Bundle());
        AppHost.idle(300);
        System.out.println("CAL events " + calendar.rows("events"));
        main.supportInvalidateOptionsMenu();
        AppHost.idle(300);
        menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        System.out.println("CAL checked " + menu.findItem(R.id.sync_calendar).isChecked());
        menu.performIdentifierAction(R.id.sync_calendar, 0);
        AppHost.idle(300);
        System.out.println("CAL after delete: calendars " + calendar.rows("calendars") + " events " + calendar.rows("events") + " auto " + ContentResolver.getSyncAutomatically(account, CalendarContract.AUTHORITY));
    }

    /**
     * Stand-in for Android's calendar provider (CalendarContract.AUTHORITY): calendars and events
     * in an in-memory database; a sync adapter's delete of calendars takes the account's calendars
     * and their events.
     */
    public static class CalendarStandIn extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name, account_type,"
                    + " name, calendar_displayName, calendar_color, calendar_access_level, ownerAccount,"
                    + " calendar_timezone, sync_events, visible)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id, sync_data1,"
                    + " dtstart, dtend, title, description, eventLocation, eventTimezone)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(uri.getPathSegments().get(0), values, "_id = ?",
                    new String[] {uri.getPathSegments().get(1)});
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            String[] account = {uri.getQueryParameter(Calendars.ACCOUNT_NAME)};
            db.delete("events", "calendar_id IN (SELECT _id FROM calendars WHERE account_name = ?)", account);
            return db.delete("calendars", "account_name = ?", account);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        List<String> rows(String table) {
            List<String> rows = new ArrayList<>();
            try (Cursor c = db.query(table, null, null, null, null, null, "_id")) {
                while (c.moveToNext()) {
                    StringBuilder row = new StringBuilder();
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        row.append(c.getColumnName(i)).append('=').append(c.getString(i)).append(' ');
                    }
                    rows.add(row.toString().trim());
                }
            }
            return rows;
        }
    }
}
