/*
 * Downloads the current play-off schedule and reconciles the local play-off table with it, keeping
 * match reminder alarms in step. The downloaded schedules are keyed by server id. A stored row
 * whose server_id is found is updated and its reminder replaced; any other row is deleted and its
 * reminder cancelled by match number. Downloaded schedules that matched no row are inserted with
 * new reminders. All table changes go through one batch, a batch failure is flagged as a database
 * error, and observers are notified regardless.
 */
package pl.com.tt.msport.sync.commands;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.notifications.AlarmScheduler;
import pl.com.tt.msport.util.JsonParser;
import pl.com.tt.msport.ws.model.PlayOffSchedule;

public class GetCurrentPlayOffScheduleCommand extends AbstractSyncCommand {

	private static final String TAG = GetCurrentPlayOffScheduleCommand.class
			.getName();

	private static final String SPEC = "CurrentPlayOffSchedule.php";

	@Override
	protected boolean isUploadNeeded() {
		return false;
	}

	@Override
	protected void performDownload(InputStream is,
			ContentProviderClient providerClient, SyncResult syncResult)
			throws UnsupportedEncodingException {
		ContentProvider provider = providerClient.getLocalContentProvider();
		TypeToken<List<PlayOffSchedule>> schedulesListType = new TypeToken<List<PlayOffSchedule>>() {
		};
		List<PlayOffSchedule> playOffSchedules = JsonParser.getInstance().parse(is,
				schedulesListType);
		Log.d(TAG, "performDownload: playOffSchedules: " + playOffSchedules.size());
		// The parsed list's size sets the map's capacity; a server id that appears twice keeps
		// only the later schedule.
		Map<Long, PlayOffSchedule> poSchedulesMap = new HashMap<Long, PlayOffSchedule>(
				playOffSchedules.size());
		for (PlayOffSchedule schedule : playOffSchedules) {
			poSchedulesMap.put(schedule.serverId, schedule);
		}
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		Cursor poScheduleInDb = provider.query(
				ProviderContract.PLAY_OFF_SCHEDULE_URI,
				DatabaseContract.PlayOffScheduleTable.PROJECTION, null, null, null);
		while (poScheduleInDb.moveToNext()) {
			// Every stored row counts as one entry, whether it ends up updated or deleted.
			syncResult.stats.numEntries++;
			long existingServerId = poScheduleInDb
					.getLong(poScheduleInDb
							.getColumnIndexOrThrow("server_id"));
			long existingId = poScheduleInDb.getLong(poScheduleInDb
					.getColumnIndexOrThrow("_id"));
			// The stored match number is read so the reminder for a deleted row can be cancelled
			// by that number.
			long matchInDbId = poScheduleInDb.getLong(poScheduleInDb.getColumnIndexOrThrow("match_number"));
			

			// The row's _id is appended to the play-off URI, so each operation addresses one row.
			Uri existingUri = ProviderContract.PLAY_OFF_SCHEDULE_URI
					.buildUpon().appendPath(String.valueOf(existingId))
					.build();
			PlayOffSchedule updatedSchedule = poSchedulesMap
					.get(existingServerId);
			if (updatedSchedule != null) {
				// Removing the matched schedule leaves in the map only schedules with no stored
				// row, which the loop below inserts.
				poSchedulesMap.remove(existingServerId);
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newUpdate(existingUri);
				builder.withValues(updatedSchedule.asContentValues());
				// The reminder is keyed by match number, uses the match_reminder text as its title
				// and "team0 + vs + team1" as its message, and fires at the match date in
				// milliseconds; replacing it means a moved match keeps one alarm at its new time.
				AlarmScheduler.replaceNotification(updatedSchedule.matchNumber, MSportsApplication.getAppContext().getResources().getString(R.string.match_reminder), updatedSchedule.team0Name + MSportsApplication.getAppContext().getResources().getString(R.string.vs) + updatedSchedule.team1Name, updatedSchedule.matchDate.getTime());
				batch.add(builder.build());
				syncResult.stats.numUpdates++;
			} else {
				batch.add(ContentProviderOperation.newDelete(existingUri)
						.build());
				// The alarm is cancelled now, before the batch runs, so alarm changes stand even
				// if applyBatch later fails.
				AlarmScheduler.cancelNotification((int)matchInDbId);
				syncResult.stats.numDeletes++;
			}
		}
		poScheduleInDb.close();
		// What remains in the map is new to the table; each new schedule gets an insert and a
		// freshly scheduled reminder.
		for (Map.Entry<Long, PlayOffSchedule> poSchedule : poSchedulesMap
				.entrySet()) {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(ProviderContract.PLAY_OFF_SCHEDULE_URI);
			builder.withValues(poSchedule.getValue().asContentValues());
			batch.add(builder.build());
			syncResult.stats.numInserts++;
			AlarmScheduler.replaceNotification(poSchedule.getValue().matchNumber, MSportsApplication.getAppContext().getResources().getString(R.string.match_reminder), poSchedule.getValue().team0Name + MSportsApplication.getAppContext().getResources().getString(R.string.vs) + poSchedule.getValue().team1Name, poSchedule.getValue().matchDate.getTime());
		}
		try {
			// Updates, deletes and inserts are applied together in the order they were queued.
			provider.applyBatch(batch);
		} catch (OperationApplicationException e) {
			Log.e(TAG, "performDownload()", e);
			syncResult.databaseError = true;
		}
		provider.getContext()
				.getContentResolver()
				.notifyChange(ProviderContract.PLAY_OFF_SCHEDULE_URI, null,
						false);
	}

	@Override
	protected String getRequestMethod() {
		return REQUEST_METHOD_GET;
	}

	@Override
	protected URL getURL() {
		try {
			// SPEC resolves against the base URL in the same way as in the other commands, so the
			// base's trailing slash decides whether the file name is appended or replaces the last
			// segment.
			return new URL(AbstractSyncCommand.API_BASE_URL, SPEC);
		} catch (MalformedURLException e) {
			throw new IllegalStateException(MSportsApplication.getAppContext()
					.getString(R.string.incorrect_url_to_service)
					+ SPEC);
		}
	}
}
