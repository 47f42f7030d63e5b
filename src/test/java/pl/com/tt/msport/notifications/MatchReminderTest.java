/*
 * Tests match reminders end to end under Robolectric, against the test server's season and
 * play-off schedules. The schedule screen's two tabs sync their matches. The test compares the
 * scheduled alarms, as "teams, trigger time" strings, with the matches the server lists as coming.
 * Firing an alarm is simulated by taking the started service intent and running
 * NotificationService by hand. The test expects a dialog while the main activity is resumed and a
 * notification after it is paused. The single test then cancels the alarms, replays the boot
 * broadcast and cancels all reminders, so its steps must keep this order, because each step reads
 * the alarms the step before it left.
 */
package pl.com.tt.msport.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import pl.com.tt.msport.AppHost;
import pl.com.tt.msport.NavDrawerItem;
import pl.com.tt.msport.TestServer;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.splash.SplashActivity;

/** Match reminders: alarms from the synced schedules, the dialog or notification, the reboot, cancelling all. */
@RunWith(RobolectricTestRunner.class)
public class MatchReminderTest {

    /**
     * Reminder lead time in milliseconds: 3 × 3600 × 1000 = 10,800,000, which fits in int
     * arithmetic before it is widened to long.
     */
    private static final long THREE_HOURS = 3 * 3600 * 1000;

    @BeforeClass
    public static void startServer() {
        // The expected values are read from the server through TestServer.json, so the server must
        // be running before any test.
        TestServer.ensureStarted();
    }

    @Test
    public void comingMatchesAreRemindedThreeHoursAheadAlsoAfterAReboot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = AppHost.openFromDrawer(NavDrawerItem.SCHEDULE); // both tabs sync their matches
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Gives the second tab time to sync, since the expected list also holds the play-off
        // matches.
        AppHost.idle(500);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        List<String> expected = comingMatches();
        // List equality also checks order: the alarms, in scheduling order, must follow the season
        // matches and then the play-off ones.
        assertEquals(expected, reminders(alarms));

        // with the app visible, the reminder shows as a dialog
        ScheduledAlarm first = alarms.getScheduledAlarms().get(0);
        fire(app, alarms, first);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message(first), shadowOf(dialog).getTitle());
        // The title is the alarm's saved message, and the text is the match time that time() gets
        // by adding the three hours back to the trigger time.
        assertEquals(app.getString(R.string.match_starts_at) + " " + time(first), shadowOf(dialog).getMessage());

        // with the app left, it is a notification that opens the app
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // Read after the pause, so this reminder is expected to take the background path.
        ScheduledAlarm second = alarms.getScheduledAlarms().get(0);
        fire(app, alarms, second);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(message(second), posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.match_starts_at) + " " + time(second),
                posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        // Sending the notification's content intent must start the splash screen, so tapping it
        // opens the app from its start.
        posted.get(0).contentIntent.send();
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // a reboot drops the alarms; the boot broadcast schedules them again from the stored matches
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Emulates the reboot by cancelling every scheduled alarm through the real
            // AlarmManager.
            alarmManager.cancel(alarm.operation);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.idle(0);
        // The same list as before the reboot: rescheduling neither drops nor duplicates a match,
        // and it keeps every trigger time.
        assertEquals(expected, reminders(alarms));

        // cancelling them all takes back each match's reminder
        AlarmScheduler.cancelAllNotifications();
        assertTrue(reminders(alarms).isEmpty());
    }

    /** The alarm goes off: Android starts the service its PendingIntent names. */
    private static void fire(Application app, ShadowAlarmManager alarms, ScheduledAlarm alarm) throws Exception {
        // Robolectric only records the service start that the alarm's PendingIntent makes, so the
        // recorded intent builds NotificationService and runs onStartCommand with flags 0 and
        // start id 1. Idling then runs posted work, such as showing the dialog.
        alarms.fireAlarm(alarm);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        AppHost.idle(0);
    }

    /** "teams, reminder time = match time - 3 h" for each coming match on the server. */
    private static List<String> comingMatches() throws Exception {
        // Server dates are UTC with a literal Z, so the parser's zone must be set to UTC or the
        // times would shift by the local offset.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        String vs = RuntimeEnvironment.getApplication().getString(R.string.vs);
        List<String> coming = new ArrayList<>();
        for (String script : new String[] {"CurrentSeasonSchedule.php", "CurrentPlayOffSchedule.php"}) {
            for (JsonElement element : TestServer.json(script).getAsJsonArray()) {
                JsonObject match = element.getAsJsonObject();
                Date date = iso.parse(match.get("matchDate").getAsString());
                // Keeps only matches whose reminder time is still ahead. For example, a match at
                // 18:00 checked at 16:00 has its reminder at 15:00, so it is left out even though
                // the match itself is still to come.
                if (date.getTime() - THREE_HOURS > System.currentTimeMillis()) {
                    // Same shape that reminders() builds: both team names joined by the app's "vs"
                    // string, then ", " and the trigger time in milliseconds.
                    coming.add(match.get("team0Name").getAsString() + vs + match.get("team1Name").getAsString()
                            + ", " + (date.getTime() - THREE_HOURS));
                }
            }
        }
        return coming;
    }

    private static List<String> reminders(ShadowAlarmManager alarms) {
        List<String> reminders = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Each entry pairs the alarm's "notification_message" extra with its trigger time, so
            // it is comparable with comingMatches().
            reminders.add(message(alarm) + ", " + alarm.triggerAtTime);
        }
        return reminders;
    }

    private static String message(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getStringExtra("notification_message");
    }

    private static String time(ScheduledAlarm alarm) {
        // Uses "H:mm" in the default locale and zone. A trigger time of 15:00 gives "18:00", the
        // kickoff the app is expected to show.
        return new SimpleDateFormat("H:mm", Locale.getDefault()).format(new Date(alarm.triggerAtTime + THREE_HOURS));
    }
}
