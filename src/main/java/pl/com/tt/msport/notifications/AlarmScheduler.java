/*
 * Schedules, replaces and cancels match reminders through AlarmManager. Each reminder is a
 * PendingIntent that starts NotificationService with the title, message and match time as extras.
 * The id passed in becomes the PendingIntent request code, and cancelNotification and
 * cancelAllNotifications find a reminder by that id. An alarm goes off three hours before the
 * match time, and it is set only while that moment is still in the future.
 */
package pl.com.tt.msport.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.db.dao.ScheduleDao;
import pl.com.tt.msport.ws.model.SeasonSchedule;

//scheduling alarms to show up notifications ahead of the match time
public class AlarmScheduler {

	/**
	 * Reminders fire three hours before the match.
	 */
	private static long reminderOffset = 3 * DateUtils.HOUR_IN_MILLIS;

	/**
	 * time is the match start in epoch milliseconds. It is stored as an extra so the service can
	 * show the start time, while the alarm itself goes off at time minus reminderOffset. Example:
	 * a match at 18:00 gives an alarm at 15:00, and a call made at 16:00 schedules nothing.
	 * FLAG_UPDATE_CURRENT with the same id refreshes the extras of an existing PendingIntent, and
	 * set() with that PendingIntent replaces its earlier alarm.
	 */
	public static void scheduleNotification(int id, String title,
			String message, long time) {
		
		Intent notificationIntent = new Intent(MSportsApplication.getAppContext(),
				NotificationService.class);
		notificationIntent.putExtra(NotificationService.titleExtra, title);
		notificationIntent.putExtra(NotificationService.messageExtra, message);
		notificationIntent.putExtra(NotificationService.timeExtra, time);
		long delayedTime = time - reminderOffset;
		if(delayedTime > System.currentTimeMillis()){
		PendingIntent pendingIntent = PendingIntent.getService(
				MSportsApplication.getAppContext(), id, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) MSportsApplication.getAppContext()
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP,
				delayedTime, pendingIntent);
		}
	}

	/**
	 * Works like scheduleNotification, but it explicitly cancels the alarm for this id before
	 * setting the new one.
	 */
	public static void replaceNotification(int id, String title,
			String message, long time) {
		
		Intent notificationIntent = new Intent(MSportsApplication.getAppContext(),
				NotificationService.class);
		notificationIntent.putExtra(NotificationService.titleExtra, title);
		notificationIntent.putExtra(NotificationService.messageExtra, message);
		notificationIntent.putExtra(NotificationService.timeExtra, time);
		long delayedTime = time - reminderOffset;
		if(delayedTime > System.currentTimeMillis()){
			Log.d("myApp", "notification id  "  + id );
			AlarmManager alarmManager = (AlarmManager) MSportsApplication.getAppContext()
					.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getService(
				MSportsApplication.getAppContext(), id, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		if(pendingIntent != null)
			alarmManager.cancel(pendingIntent);
		alarmManager.set(AlarmManager.RTC_WAKEUP,
				delayedTime, pendingIntent);
		}
	}

	/**
	 * Reminders are set under each stored match's number, so each is cancelled by it.
	 */
	public static void cancelAllNotifications() {
		// Only matches that ScheduleDao still returns are reached here.
		for (SeasonSchedule schedule : ScheduleDao.getSchedules()) {
			cancelNotification(schedule.matchNumber);
		}
	}

	/**
	 * Extras take no part in PendingIntent matching, so an intent that names only the service,
	 * with id as the request code, finds the reminder scheduled under that id. Both the
	 * PendingIntent and its alarm are then cancelled.
	 */
	public static void cancelNotification(int id) {
		Intent notificationIntent = new Intent(MSportsApplication.getAppContext(),
				NotificationService.class);
		PendingIntent pendingIntent = PendingIntent.getService(
				MSportsApplication.getAppContext(), id, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		pendingIntent.cancel();
		AlarmManager alarmManager = (AlarmManager) MSportsApplication.getAppContext()
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

}
