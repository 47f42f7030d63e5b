/*
 * Synchronises the local news table with the news list the server returns for the last three
 * months. performDownload parses the response into a map keyed by server id.
 * compareNewNewsWithStored then walks every stored row: matches are taken out of the map and
 * updated when their modification date differs, and rows with no match are deleted. addNewNewsToDb
 * inserts whatever is left in the map, and one applyBatch call writes everything before observers
 * of the news URI are notified.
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.util.JsonParser;
import pl.com.tt.msport.ws.model.News;

public class GetNewsCommand extends AbstractSyncCommand {

    private static final String TAG = GetNewsCommand.class.getName();

    private static final String SPEC = "News.php";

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

        // news modified within the last three months
        Calendar startDate = Calendar.getInstance();
        // Calendar.add moves back three calendar months, clamping the day of month when the
        // earlier month is shorter.
        startDate.add(Calendar.MONTH, -3);
        Calendar endDate = Calendar.getInstance();

        StringBuilder spec = new StringBuilder(SPEC);
        spec.append("?");
        spec.append("ModifiedFrom");
        spec.append("=");
        // Both bounds are formatted with the inherited getDateFormat(), and MaxCount uses the
        // shared default from SyncCommand.
        spec.append(getDateFormat().format(startDate.getTime()));
        spec.append("&");
        spec.append("ModifiedTo");
        spec.append("=");
        spec.append(getDateFormat().format(endDate.getTime()));
        spec.append("&");
        spec.append("MaxCount");
        spec.append("=");
        spec.append(SyncCommand.PARAM_VALUE_DEFAULT_MAX_COUNT);

        try {
            return new URL(API_BASE_URL, spec.toString());
        } catch (MalformedURLException e) {
            throw new IllegalStateException(MSportsApplication.getAppContext().getString
                    (R.string.incorrect_url_to_service) + SPEC + spec.toString());
        }
    }

    @Override
    protected void performDownload(InputStream responseInput, ContentProviderClient provider,
                                   SyncResult syncResult) throws UnsupportedEncodingException {

        ContentProvider cp = provider.getLocalContentProvider();

        ArrayList<ContentProviderOperation> batch = new ArrayList<>();

        Map<Long, News> map = createMapWithNews(responseInput);

        // Must run before addNewNewsToDb, because it removes every matched entry from the map so
        // that only unseen news are inserted. Example: server ids 10 and 11 with stored ids 10 and
        // 12 give a possible update for 10, a delete for 12 and an insert for 11.
        compareNewNewsWithStored(syncResult, cp, map, batch);
        addNewNewsToDb(syncResult, map, batch);

        try {
            // On OperationApplicationException the error is logged and flagged in syncResult, and
            // observers are still notified.
            cp.applyBatch(batch);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "performDownload()", e);
            syncResult.databaseError = true;
        }

        Context ctx = cp.getContext();
        ContentResolver contentResolver = ctx.getContentResolver();
        contentResolver.notifyChange(ProviderContract.NEWS_URI, null, false);
    }

    private Map<Long, News> createMapWithNews(InputStream responseInput) throws UnsupportedEncodingException {
        TypeToken<List<News>> listType = new TypeToken<List<News>>() {
        };

        List<News> list = JsonParser.getInstance().fromJson(responseInput, listType);

        Log.d(TAG, "performDownload: newsy: " + list.size());

        // Keyed by serverId; if the response holds the same id twice, the later item replaces the
        // earlier one.
        Map<Long, News> map = new HashMap<>(list.size());
        for (News news : list) {
            map.put(news.serverId, news);
        }
        return map;
    }

    private void compareNewNewsWithStored(SyncResult syncResult, ContentProvider cp, Map<Long,
            News> newsMap, ArrayList<ContentProviderOperation> batch) {
        Cursor newsInLocalDb = cp.query(ProviderContract.NEWS_URI, DatabaseContract.NewsTable.PROJECTION, null, null, null);
        SingleLocalNews singleLocalNews;
        News updated;
        while (newsInLocalDb.moveToNext()) {

            singleLocalNews = new SingleLocalNews().getFromDb(newsInLocalDb);
            // Any stored row whose server id is absent from this response is queued for deletion.
            updated = newsMap.get(singleLocalNews.getExistingServerId());

            if (updated != null) {
                updateSingleNews(syncResult, newsMap, batch, singleLocalNews, updated);
            } else {
                batch.add(ContentProviderOperation
                        .newDelete(singleLocalNews.getExistingUri())
                        .build());
                syncResult.stats.numDeletes++;
            }
        }
        newsInLocalDb.close();
    }

    private void addNewNewsToDb(SyncResult syncResult, Map<Long, News> newsMap, ArrayList<ContentProviderOperation> batch) {
        for (Map.Entry<Long, News> entry : newsMap.entrySet()) {
            // Every entry still in the map has no stored row, so each becomes one insert.
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ProviderContract.NEWS_URI);
            builder.withValues(entry.getValue().asContentValues());
            batch.add(builder.build());
            syncResult.stats.numInserts++;
        }
    }

    private void updateSingleNews(SyncResult syncResult, Map<Long, News> newsMap, ArrayList<ContentProviderOperation> batch, SingleLocalNews existingNews, News updated) {
        // Removed before the date check so that an unchanged news item is also kept out of the
        // insert step.
        newsMap.remove(existingNews.getExistingServerId());

        // Dates are compared as strings, so any textual difference counts as a modification and
        // triggers a full update with the server values.
        if (!updated.modificationDate.equals(existingNews.getExistingModificationDate())) {
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newUpdate(existingNews.getExistingUri());
            builder.withValues(updated.asContentValues());
            batch.add(builder.build());
            syncResult.stats.numUpdates++;
        }
    }

    /**
     * Holds the server id, modification date and row URI of one stored news row; a fresh instance
     * is filled for each cursor row.
     */
    private class SingleLocalNews {
        private long existingServerId;
        private String existingModificationDate;
        private Uri existingUri;

        public SingleLocalNews() {
        }

        public long getExistingServerId() {
            return existingServerId;
        }

        public String getExistingModificationDate() {
            return existingModificationDate;
        }

        public Uri getExistingUri() {
            return existingUri;
        }

        /**
         * Reads the current cursor row without moving it. getColumnIndexOrThrow throws
         * IllegalArgumentException if a column is missing from the projection. The method returns
         * this so it can be chained after the constructor.
         */
        public SingleLocalNews getFromDb(Cursor cursor) {
            existingServerId = cursor.getLong(cursor.getColumnIndexOrThrow("server_id"));
            existingModificationDate = cursor.getString(cursor.getColumnIndexOrThrow("modification_date"));
            long existingId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            // NEWS_URI with the local _id appended; it addresses this row for both update and
            // delete.
            existingUri = ProviderContract.NEWS_URI.buildUpon()
                    .appendPath(String.valueOf(existingId)).build();
            return this;
        }
    }
}
