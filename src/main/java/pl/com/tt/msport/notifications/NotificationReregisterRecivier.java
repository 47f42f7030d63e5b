/*
 * Sets a reminder again for every stored match when its broadcast arrives. Each reminder uses the
 * match number as id, a fixed reminder title, the two team names joined by the vs string as
 * message, and the match date as time. Matches whose reminder moment has already passed are
 * skipped inside AlarmScheduler.scheduleNotification.
 */
package pl.com.tt.msport.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.db.dao.ScheduleDao;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.ws.model.SeasonSchedule;

//BroadcastReceiver to reregister app reminders.
public class NotificationReregisterRecivier extends BroadcastReceiver {
	public NotificationReregisterRecivier() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		ArrayList<SeasonSchedule> schedules =  ScheduleDao.getSchedules();
		for(int i=0;i< schedules.size();i++){
			AlarmScheduler.scheduleNotification(
					schedules.get(i).matchNumber,
					MSportsApplication.getAppContext().getResources().getString(R.string.match_reminder),
			schedules.get(i).team0Name + MSportsApplication.getAppContext().getResources().getString(R.string.vs) + schedules.get(i).team1Name,
			
			schedules.get(i).matchDate.getTime());
		}
	
	}

}
