/*
 * Replaces the local season statistics with those of the single season the server returns.
 * performDownload requires exactly one season in the response; otherwise it only logs a warning
 * and touches neither the database nor observers. With one season it keys the statistics by server
 * id and updates or deletes each stored row depending on whether its id is present. It then
 * inserts the remaining ones, applies everything in one batch and notifies observers of the
 * statistics URI.
 */
package pl.com.tt.msport.sync.commands;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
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
import pl.com.tt.msport.util.JsonParser;
import pl.com.tt.msport.ws.model.SeasonStatistic;

public class GetSeasonStatisticsCommand extends AbstractSyncCommand {

    private static final String TAG = GetSeasonStatisticsCommand.class.getName();

    /**
     * Target type for the parser: a season label and its list of statistics.
     */
    private class Season {
        public String seasonYears;
        public List<SeasonStatistic> seasonStatistics;
    }

    private static final String SPEC = "SeasonStatistics.php";

    @Override
    protected String getRequestMethod() {
        return "GET";
    }

    @Override
    protected boolean isUploadNeeded() {
        return false;
    }

    @Override
    protected URL getURL() {
        // Builds SeasonStatistics.php?MaxCount=1 relative to API_BASE_URL, so the server is asked
        // for a single season.
        StringBuilder spec = new StringBuilder(SPEC);
        spec.append("?");
        spec.append("MaxCount");
        spec.append("=");
        spec.append(1);

        try {
            return new URL(API_BASE_URL, spec.toString());
        } catch (MalformedURLException e) {
            throw new IllegalStateException(MSportsApplication.getAppContext().getString
                    (R.string.incorrect_url_to_service) + SPEC + ": " + spec.toString());
        }
    }

    @Override
    protected void performDownload(InputStream responseInput, ContentProviderClient provider,
                                   SyncResult syncResult) throws UnsupportedEncodingException {

        TypeToken<List<Season>> listType = new TypeToken<List<Season>>() {
        };

        List<Season> list = JsonParser.getInstance().fromJson(responseInput, listType);

        // Zero or several seasons both lead here, and then no batch is built and no change
        // notification is sent.
        if (list.size() != 1) {
            Log.w(TAG, "Powinien zostać pobrany tylko 1 sezon! Dostępnych: " + list.size());
        } else {
            ContentProvider cp = provider.getLocalContentProvider();

            Season season = list.get(0);

            Log.d(TAG, "performDownload: seasonStatistics " + season.seasonYears + ": " +
                    season.seasonStatistics.size());

            // Keyed by serverId; a repeated id keeps the last statistic in the list.
            Map<Long, SeasonStatistic> map = new HashMap<>();
            for (SeasonStatistic ss : season.seasonStatistics) {
                map.put(ss.serverId, ss);
            }

            ArrayList<ContentProviderOperation> batch = new ArrayList<>();

            Cursor seasonStatisticsInDb = cp.query(ProviderContract.SEASON_STATISTIC_URI,
                    DatabaseContract.SeasonStatisticTable.PROJECTION, null, null, null);

            while (seasonStatisticsInDb.moveToNext()) {

                // numEntries counts the stored rows examined, not the items downloaded.
                syncResult.stats.numEntries++;

                long existingServerId = seasonStatisticsInDb.getLong(seasonStatisticsInDb
                        .getColumnIndexOrThrow("server_id"));

                long existingId = seasonStatisticsInDb.getLong(seasonStatisticsInDb
                        .getColumnIndexOrThrow("_id"));

                Uri existingUri = ProviderContract.SEASON_STATISTIC_URI.buildUpon()
                        .appendPath(String.valueOf(existingId))
                        .build();

                // Matched rows are updated unconditionally with the downloaded values; there is no
                // check for an actual change.
                SeasonStatistic updated = map.get(existingServerId);

                if (updated != null) {
                    // Removing the match leaves in the map only statistics without a stored row.
                    // Example: downloaded ids 1 and 2 with stored ids 2 and 3 give an update for
                    // 2, a delete for 3 and an insert for 1.
                    map.remove(existingServerId);
                    ContentProviderOperation.Builder builder = ContentProviderOperation
                            .newUpdate(existingUri);
                    builder.withValues(updated.asContentValues());
                    batch.add(builder.build());
                    syncResult.stats.numUpdates++;
                } else {
                    batch.add(ContentProviderOperation
                            .newDelete(existingUri)
                            .build());
                    syncResult.stats.numDeletes++;
                }
            }
            seasonStatisticsInDb.close();

            // Each remaining entry becomes one insert.
            for (Map.Entry<Long, SeasonStatistic> ss : map.entrySet()) {
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newInsert(ProviderContract.SEASON_STATISTIC_URI);

                builder.withValues(ss.getValue().asContentValues());

                batch.add(builder.build());
                syncResult.stats.numInserts++;
            }

            try {
                // On OperationApplicationException the error is logged and flagged in syncResult,
                // and the notification below is still sent.
                cp.applyBatch(batch);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "performDownload()", e);
                syncResult.databaseError = true;
            }

            Context ctx = cp.getContext();
            ContentResolver contentResolver = ctx.getContentResolver();
            // With syncToNetwork false, observers reload without requesting another network sync.
            contentResolver.notifyChange(ProviderContract.SEASON_STATISTIC_URI, null, false);
        }
    }
}
