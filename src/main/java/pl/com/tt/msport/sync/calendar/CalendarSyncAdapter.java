/*
 * Copies the locally stored season and play-off schedules into a device calendar that belongs to
 * the synced account. Each sync looks up the account's calendar and creates one when the lookup
 * returns 0. It then queries both schedule tables, each sorted by match date, and walks them as
 * one merged cursor, handing every row to the calendar helper together with the calendar id and
 * the account. When the network is up, it also queues a season schedule sync before the calendar
 * work begins.
 */
package pl.com.tt.msport.sync.calendar;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.util.Log;

import pl.com.tt.msport.CalendarHelper;
import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.sync.SyncHelper;
import pl.com.tt.msport.util.AppUtils;

public class CalendarSyncAdapter extends AbstractThreadedSyncAdapter {

	public static final String TAG = CalendarSyncAdapter.class.getName();

	private ContentResolver contentResolver;

	private CalendarHelper calendarHelper;

	public CalendarSyncAdapter(Context context) {
		// Passing true asks the framework to auto-initialize, so an account whose syncable state
		// is unknown is marked syncable rather than given an initialization-only call.
		super(context, true);
		this.contentResolver = context.getContentResolver();
		this.calendarHelper = new CalendarHelper(context);
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority,
			ContentProviderClient provider, SyncResult syncResult) {
		Log.v(TAG, "Beginning calendar synchronization");
		// Queues a season schedule sync alongside this one. Offline it is skipped, as requestSync
		// would toast on this sync thread, which has no Looper.
		if (AppUtils.isNetworkAvailable(getContext())) {
			SyncHelper.requestSync(SyncHelper.ServiceType.SEASON_SCHEDULE);
		}
		int calendarId = calendarHelper.findCalendarId(account);
		// A result of 0 is treated as "no calendar for this account"; createCalendar's long id is
		// narrowed to int to match findCalendarId.
		if (calendarId == 0) {
			calendarId = (int) calendarHelper.createCalendar(account);
		}
		Cursor[] cursors = {
				contentResolver.query(ProviderContract.SEASON_SCHEDULE_URI,
						DatabaseContract.SeasonScheduleTable.PROJECTION, null, null,
						"match_date ASC"),
				contentResolver.query(ProviderContract.PLAY_OFF_SCHEDULE_URI,
						DatabaseContract.SeasonScheduleTable.PROJECTION, null, null,
						"match_date ASC") };
		// The merged cursor yields every season row first and then every play-off row, so
		// match_date order holds within each part but not across the boundary.
		MergeCursor entireSchedule = new MergeCursor(cursors);
		while (entireSchedule.moveToNext()) {
			calendarHelper.syncEvent(entireSchedule, calendarId, account);
		}
		// Closing the merge cursor also closes both underlying query cursors.
		entireSchedule.close();
		Log.v(TAG, "Calendar synchronization complete");
	}
}
