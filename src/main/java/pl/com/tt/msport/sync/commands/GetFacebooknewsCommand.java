/*
 * Keeps the local Facebook news table in step with the news the server returns for a date window.
 * performDownload parses the list, keys it by server id and compares it with stored rows. Rows the
 * server no longer lists are deleted, rows whose modification date text differs are updated, and
 * unmatched server items are inserted, all in one batch. Observers of the news URI are notified
 * afterwards, even when the batch fails. getURL builds the query that limits which items the
 * server sends.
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.util.JsonParser;
import pl.com.tt.msport.ws.model.Facebooknews;

public class GetFacebooknewsCommand extends AbstractSyncCommand {

	private static final String TAG = GetFacebooknewsCommand.class.getName();
	private static final String SPEC = "FacebookNews.php";

	@Override
	protected boolean isUploadNeeded() {
		return false;
	}

	@Override
	protected void performDownload(InputStream jsonStream, ContentProviderClient provider, SyncResult syncResult)
			throws UnsupportedEncodingException {

		ContentProvider localProvider = provider.getLocalContentProvider();

		List<Facebooknews> facebooknewsList = JsonParser.getInstance().parse(jsonStream,
				new TypeToken<List<Facebooknews>>() {
				});

		Log.d(TAG, "performDownload: facebookFacebooknewsy: " + facebooknewsList.size());

		// Duplicate server ids collapse to the last item in the list.
		Map<Long, Facebooknews> serverIdTofacebooknews = new HashMap<Long, Facebooknews>(facebooknewsList.size());
		for (Facebooknews facebooknews : facebooknewsList) {
			serverIdTofacebooknews.put(facebooknews.serverId, facebooknews);
		}

		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

		Cursor facebooknewsyInDb = localProvider.query(ProviderContract.FACEBOOKNEWS_URI,
				DatabaseContract.FacebookNews.PROJECTION, null, null, null);
		while (facebooknewsyInDb.moveToNext()) {
			long serverId = facebooknewsyInDb.getLong(facebooknewsyInDb
					.getColumnIndexOrThrow("server_id"));
			String modificationDate = facebooknewsyInDb.getString(facebooknewsyInDb
					.getColumnIndexOrThrow("modification_date"));
			long localId = facebooknewsyInDb
					.getLong(facebooknewsyInDb.getColumnIndexOrThrow("_id"));
			Uri entry = ProviderContract.FACEBOOKNEWS_URI.buildUpon().appendPath(String.valueOf(localId)).build();

			Facebooknews facebooknews = serverIdTofacebooknews.get(serverId);
			if (facebooknews == null) {
				batch.add(ContentProviderOperation.newDelete(entry).build());
				syncResult.stats.numDeletes++;
			} else {
				// Removing the match keeps it out of the insert loop; an item whose date is
				// unchanged adds no operation to the batch at all.
				serverIdTofacebooknews.remove(serverId);

				// The dates are compared as plain strings, so any textual difference, even
				// formatting alone, triggers an update, while identical text means no write.
				if (!facebooknews.modificationDate.equals(modificationDate)) {
					Builder update = ContentProviderOperation.newUpdate(entry);
					update.withValues(facebooknews.asContentValues());
					batch.add(update.build());
					syncResult.stats.numUpdates++;
				}
			}
		}
		facebooknewsyInDb.close();

		for (Entry<Long, Facebooknews> entry : serverIdTofacebooknews.entrySet()) {
			Builder insert = ContentProviderOperation.newInsert(ProviderContract.FACEBOOKNEWS_URI);
			insert.withValues(entry.getValue().asContentValues());
			batch.add(insert.build());
			syncResult.stats.numInserts++;
		}

		// A failed batch only logs and marks databaseError; the notification below still fires.
		try {
			localProvider.applyBatch(batch);
		} catch (OperationApplicationException e) {
			Log.e(TAG, "performDownload()", e);
			syncResult.databaseError = true;
		}
		localProvider.getContext().getContentResolver()
				.notifyChange(ProviderContract.FACEBOOKNEWS_URI, null, false);

	}

	@Override
	protected String getRequestMethod() {
		return "GET";
	}

	@Override
	protected URL getURL() {
		// The window runs from three months before now to two hours after now. Both ends are
		// formatted with getDateFormat, and MaxCount caps the reply at the shared default.
		Calendar dateFrom = Calendar.getInstance();
		dateFrom.add(Calendar.MONTH, -3);

		Calendar dateTo = Calendar.getInstance();
		dateTo.add(Calendar.HOUR, 2);

		// The query string is appended to SPEC before resolving against API_BASE_URL, giving the
		// shape FacebookNews.php?ModifiedFrom=…&ModifiedTo=…&MaxCount=….
		StringBuilder spec = new StringBuilder(SPEC);
		spec.append("?");
		spec.append("ModifiedFrom");
		spec.append("=");
		spec.append(getDateFormat().format(dateFrom.getTime()));
		spec.append("&");
		spec.append("ModifiedTo");
		spec.append("=");
		spec.append(getDateFormat().format(dateTo.getTime()));
		spec.append("&");
		spec.append("MaxCount");
		spec.append("=");
		spec.append(SyncCommand.PARAM_VALUE_DEFAULT_MAX_COUNT);

		try {
			return new URL(API_BASE_URL, spec.toString());
		} catch (MalformedURLException e) {
			// The message carries both the bare spec and the full query that failed to form a URL.
			throw new IllegalStateException(MSportsApplication.getAppContext().getString(R.string.incorrect_url_to_service) + SPEC
					+ spec.toString());
		}
	}

}
