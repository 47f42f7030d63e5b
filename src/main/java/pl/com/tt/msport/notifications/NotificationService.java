/*
 * Runs when a reminder alarm fires. It reads the message and match time from the intent extras and
 * formats the time as hour and minute. If MSportsApplication reports the app as not visible, it
 * shows a status bar notification that opens SplashActivity; otherwise it shows a system alert
 * dialog over the app. The service stops itself after each start.
 */
package pl.com.tt.msport.notifications;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.splash.SplashActivity;

//receives message to display from AlarmManager and displays it if app is on foreground or as system notification
public class NotificationService extends Service {
	/**
	 * Extra keys shared with AlarmScheduler, which writes them into the alarm intent.
	 */
	public static String titleExtra = "notification_title";
	public static String messageExtra = "notification_message";
	public static String timeExtra = "notification_time";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle extras = intent.getExtras();
		extras.getString(titleExtra);
		String message = extras.getString(messageExtra);
		// This is the match start, not the alarm time, so the text tells when the match begins. It
		// is converted in the device's default time zone.
		long milliseconds = extras.getLong(timeExtra);
		Date dt = new Date(milliseconds);
		Calendar date = GregorianCalendar.getInstance();
		date.setTime(dt);
		int hour = date.get(Calendar.HOUR_OF_DAY);
		int minute = date.get(Calendar.MINUTE);
		// Only the minute is zero-padded: hour 18 with minute 5 gives "18:05", and hour 9 with
		// minute 30 gives "9:30".
		String time = String.valueOf(hour) + ":";
		if (minute <= 9) {
			time += "0";
		}
		time += String.valueOf(minute);

		if (!MSportsApplication.isVisible()) {
			Intent notificationIntent = new Intent(this,
					SplashActivity.class);
			// Create the TaskStackBuilder
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

			// Add the intent, which inflates the back stack
			stackBuilder.addParentStack(SplashActivity.class);
			stackBuilder.addNextIntent(notificationIntent);

			// Get the PendingIntent containing the entire back stack
			PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
					PendingIntent.FLAG_UPDATE_CURRENT);
			Notification n = new Notification.Builder(this)
					.setContentTitle( message)
					.setContentText(
							MSportsApplication.getAppContext().getResources().getString(R.string.match_starts_at)
									+ " " + time).setSmallIcon(R.drawable.logo)
					.setAutoCancel(true)
					.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
					.setContentIntent(pendingIntent)
					.setContentIntent(pendingIntent).setAutoCancel(true)
					.getNotification();

			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			// Every reminder uses notification id 0, so a new one replaces any earlier reminder
			// still in the status bar.
			notificationManager.notify(0, n);

		}else{
			Log.d("myApp", "service started but app is visible");
			
			// A Service has no activity window, so the dialog's window gets the system alert type
			// to appear on top of the foreground app.
			final Dialog dialog = new AlertDialog.Builder(new ContextThemeWrapper( this, R.style.AlertDialogTheme))
					.setTitle(message)
					.setMessage( MSportsApplication.getAppContext().getResources().getString(R.string.match_starts_at) + " " + time).create();
					
					dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					dialog.show();
		}
		// Not sticky and stopped once shown, so the system never restarts it with a null Intent.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	/**
	 * The service is only started through intents; binding is not supported.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

}
