/*
 * Mirrors the server's current-season schedule into the local season-schedule table and keeps
 * match reminder alarms in step with it. performDownload parses the JSON list and indexes it by
 * server id. It then walks the stored rows, queuing deletes or updates, and queues inserts for any
 * server entries that no stored row claimed. All changes go through one ContentProvider batch,
 * after which observers of the schedule URI are notified. getURL supplies the GET endpoint,
 * resolved against the shared base URL.
 */
package pl.com.tt.msport.sync.commands;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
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
import java.util.Map.Entry;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.notifications.AlarmScheduler;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.util.JsonParser;
import pl.com.tt.msport.ws.model.SeasonSchedule;

public class GetCurrentSeasonScheduleCommand extends AbstractSyncCommand {

	private static final String TAG = GetCurrentSeasonScheduleCommand.class.getName();
	private static final String SPEC = "CurrentSeasonSchedule.php";

	@Override
	protected boolean isUploadNeeded() {
		return false;
	}

	@Override
	protected void performDownload(InputStream jsonStream, ContentProviderClient provider, SyncResult syncResult)
			throws UnsupportedEncodingException {

		ContentProvider localProvider = provider.getLocalContentProvider();

		List<SeasonSchedule> seasonSchedules = JsonParser.getInstance().parse(jsonStream,
				new TypeToken<List<SeasonSchedule>>() {
				});

		Log.d(TAG, "performDownload: seasonSchedules: " + seasonSchedules.size());

		// If two server entries share a serverId, the later one in the list wins, so only one
		// entry per server id reaches the batch.
		Map<Long, SeasonSchedule> serverIdToSeasonSchedule = new HashMap<Long, SeasonSchedule>(seasonSchedules.size());
		for (SeasonSchedule seasonSchedule : seasonSchedules) {
			serverIdToSeasonSchedule.put(seasonSchedule.serverId, seasonSchedule);
		}

		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

		Cursor seasonScheduleInDb = localProvider.query(ProviderContract.SEASON_SCHEDULE_URI,
				DatabaseContract.SeasonScheduleTable.PROJECTION, null, null, null);
		// Example: server ids {1, 2} against stored ids {2, 3} give a delete for 3, an update for
		// 2 and, in the loop after this one, an insert for 1.
		while (seasonScheduleInDb.moveToNext()) {
			syncResult.stats.numEntries++;
			long serverId = seasonScheduleInDb.getLong(seasonScheduleInDb
					.getColumnIndexOrThrow("server_id"));
			long localId = seasonScheduleInDb.getLong(seasonScheduleInDb
					.getColumnIndexOrThrow("_id"));
			long gameId = seasonScheduleInDb.getLong(seasonScheduleInDb
					.getColumnIndexOrThrow("match_number"));
			Uri entry = ProviderContract.SEASON_SCHEDULE_URI.buildUpon().appendPath(String.valueOf(localId)).build();

			SeasonSchedule seasonSchedule = serverIdToSeasonSchedule.get(serverId);
			// A stored row with no server counterpart is deleted, and its reminder is cancelled by
			// the stored match number, narrowed to int.
			if (seasonSchedule == null) {
				batch.add(ContentProviderOperation.newDelete(entry).build());
				AlarmScheduler.cancelNotification((int) gameId);
				syncResult.stats.numDeletes++;//usuniecie z bazy
			} else {
				// Removing the matched entry leaves only unseen server entries in the map for the
				// insert loop. Matched rows are always rewritten whether or not anything changed,
				// and their reminder is replaced.
				serverIdToSeasonSchedule.remove(serverId);
				Builder update = ContentProviderOperation.newUpdate(entry);
				update.withValues(seasonSchedule.asContentValues());
				AlarmScheduler.replaceNotification(seasonSchedule.matchNumber, MSportsApplication.getAppContext()
						.getResources().getString(R.string.match_reminder),
						seasonSchedule.team0Name + MSportsApplication.getAppContext().getResources().getString(R.string.vs)
								+ seasonSchedule.team1Name, seasonSchedule.matchDate
								.getTime());
				batch.add(update.build());
				syncResult.stats.numUpdates++;
			}
		}
		seasonScheduleInDb.close();

		for (Entry<Long, SeasonSchedule> entry : serverIdToSeasonSchedule.entrySet()) {
			Builder insert = ContentProviderOperation.newInsert(ProviderContract.SEASON_SCHEDULE_URI);
			insert.withValues(entry.getValue().asContentValues());
			batch.add(insert.build());
			syncResult.stats.numInserts++;
			// Each new match gets a reminder titled from resources, with a text built from both
			// team names and the match time in milliseconds.
			AlarmScheduler.scheduleNotification(
					entry.getValue().matchNumber,
					MSportsApplication.getAppContext().getResources().getString(R.string.match_reminder),
					entry.getValue().team0Name + MSportsApplication.getAppContext().getResources().getString(R.string.vs)
							+ entry.getValue().team1Name, entry.getValue().matchDate.getTime());
		}

		// A failed batch is logged and flagged as a database error on the sync result; the change
		// notification below is still sent.
		try {
			localProvider.applyBatch(batch);
		} catch (OperationApplicationException e) {
			Log.e(TAG, "performDownload()", e);
			syncResult.databaseError = true;
		}
		localProvider.getContext().getContentResolver()
				.notifyChange(ProviderContract.SEASON_SCHEDULE_URI, null, false);

	}

	@Override
	protected String getRequestMethod() {
		return "GET";
	}

	@Override
	protected URL getURL() {
		try {
			// SPEC is resolved relative to API_BASE_URL, so it replaces the base's last path
			// segment unless the base ends with a slash. A malformed result becomes an
			// IllegalStateException naming the spec.
			return new URL(API_BASE_URL, SPEC);
		} catch (MalformedURLException e) {
			throw new IllegalStateException(MSportsApplication.getAppContext().getString(R.string.incorrect_url_to_service) + SPEC);
		}
	}

}
