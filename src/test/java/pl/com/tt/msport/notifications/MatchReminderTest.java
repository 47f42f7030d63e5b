package pl.com.tt.msport.notifications;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.com.tt.msport.AppHost;
import pl.com.tt.msport.TestServer;
import pl.com.tt.msport.khsanok.R;

@RunWith(RobolectricTestRunner.class)
public class MatchReminderTest {

    @BeforeClass
    public static void startServer() {
        TestServer.ensureStarted();
    }

    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        AppHost.install();
        Activity splash = AppHost.launch();
        AppHost.idle(1500);
        Activity main = AppHost.startNext(splash);
        ListView drawer = (ListView) main.findViewById(R.id.lvNavDrawer);
        drawer.performItemClick(drawer.getChildAt(3), 3, 3);
        AppHost.idle(500);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        AppHost.idle(500);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        dump(alarms);
        fire(app, alarms, alarms.getScheduledAlarms().get(0));
        System.out.println("REM dialog " + ShadowAlertDialog.getLatestAlertDialog() + " " + (ShadowAlertDialog.getLatestAlertDialog() == null ? "" : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() + " / " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        fire(app, alarms, alarms.getScheduledAlarms().get(0));
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("REM notification " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT));
            n.contentIntent.send();
            System.out.println("REM opens " + shadowOf(app).getNextStartedActivity());
        }
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(a.operation);
        dump(alarms);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.idle(0);
        dump(alarms);
    }

    private void fire(Application app, ShadowAlarmManager alarms, ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        alarms.fireAlarm(alarm);
        Intent started = shadowOf(app).getNextStartedService();
        System.out.println("REM started " + started);
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        AppHost.idle(0);
    }

    private void dump(ShadowAlarmManager alarms) {
        System.out.println("REM alarms " + alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            System.out.println("REM  " + a.type + " at " + new java.util.Date(a.triggerAtTime) + " " + i.getExtras() + " match " + new java.util.Date(i.getLongExtra("notification_time", 0)));
        }
    }
}
