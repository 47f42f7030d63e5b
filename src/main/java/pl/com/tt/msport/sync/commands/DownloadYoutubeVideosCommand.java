/*
 * Mirrors a YouTube channel's videos into the local video table. invoke pages through the
 * channel's search results newest first, 50 per request, until no next-page token is returned, and
 * keys the video results by video id. It then reconciles these with the stored rows: a row whose
 * video id is still listed gets an update, any other row gets a delete, and the results left over
 * become inserts. All operations go through one batch; a batch failure is flagged as a database
 * error, and observers of the video URI are notified either way.
 */
package pl.com.tt.msport.sync.commands;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Thumbnail;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.util.AppUtils;

public class DownloadYoutubeVideosCommand implements SyncCommand {

	private static final String TAG = DownloadYoutubeVideosCommand.class
			.getName();

	/**
	 * Formats each video's publish time into the modificationDate column.
	 */
	private DateFormat dateFormat = AppUtils.createIsoDateFormat();

	private HttpTransport transport;

	private JsonFactory jsonFactory;

	private HttpRequestInitializer httpRequestInitializer;
	
	private String krosnokoszChannelId;

	private YouTube youTubeClient;

	private String apiKey;
	
	private static final long MAX_RESULTS = 50;
	
	public DownloadYoutubeVideosCommand(String apiKey, String krosnokoszChannelId) {
		transport = AndroidHttp.newCompatibleTransport();
		jsonFactory = AndroidJsonFactory.getDefaultInstance();
		this.apiKey = apiKey;
		this.krosnokoszChannelId = krosnokoszChannelId;
		// With no request initializer, each request is authorized only by the API key that is set
		// on it.
		httpRequestInitializer = null;
		youTubeClient = new YouTube.Builder(transport, jsonFactory,
				httpRequestInitializer).build();
	}

	@Override
	public void invoke(ContentProviderClient providerClient, Bundle extras,
			SyncResult syncResult) throws IOException {
		// getLocalContentProvider returns null when the provider is not in this process, so this
		// command relies on running in the provider's process.
		ContentProvider provider = providerClient.getLocalContentProvider();
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		String nextPageToken = null;
		List<SearchResult> allVideos = new LinkedList<SearchResult>();
		YouTube.Search search = youTubeClient.search();
		YouTube.Search.List list;
		// A fresh list request is built on each pass; the first request has no page token, and
		// each later one uses the token from the previous response.
		do {
			list = search.list("id, snippet");
			list.setMaxResults(MAX_RESULTS);
			list.setKey(apiKey);
			list.setOrder("date");
			if (nextPageToken != null) {
				list.setPageToken(nextPageToken);
			}
			list.setChannelId(krosnokoszChannelId);
			// A network or API failure throws here and leaves invoke before any database change is
			// made.
			SearchListResponse response = list.execute();
			List<SearchResult> itemPart = response.getItems();
			allVideos.addAll(itemPart);
			nextPageToken = response.getNextPageToken();
		} while (nextPageToken != null);
		Map<String, SearchResult> resultMap = new HashMap<String, SearchResult>(
				allVideos.size());
		for (SearchResult searchResult : allVideos) {
			// Search can also return channels or playlists; only video-kind results are kept, and
			// a repeated video id keeps its last result.
			if ("youtube#video".equals(searchResult.getId().getKind())) {
				resultMap.put(searchResult.getId().getVideoId(), searchResult);
			}
		}
		String[] projection = { "_id", "videoId" };
		Cursor cursor = provider.query(ProviderContract.YOUTUBE_VIDEO_URI,
				projection, null, null, null);
		while (cursor.moveToNext()) {
			String videoId = cursor.getString(cursor
					.getColumnIndexOrThrow("videoId"));
			String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
			SearchResult searchResult = resultMap.get(videoId);
			// The row's own _id is appended to the video URI, for example "/42", so the operation
			// targets just that row.
			Uri uri = ProviderContract.YOUTUBE_VIDEO_URI.buildUpon()
					.appendPath(String.valueOf(id)).build();
			if (searchResult != null) {
				ContentValues contentValues = createContentValuesFromSearchResult(searchResult);
				ContentProviderOperation operation = ContentProviderOperation
						.newUpdate(uri).withValues(contentValues).build();
				batch.add(operation);
				// Removing a matched id leaves the map holding only videos that have no stored
				// row, and these become the inserts below.
				resultMap.remove(videoId);
			} else {
				// A stored video that no longer appears in the channel's results is removed.
				ContentProviderOperation operation = ContentProviderOperation
						.newDelete(uri).build();
				batch.add(operation);

			}
		}
		cursor.close();

		// Inserts are queued after all updates and deletes, in hash map order rather than by
		// publish date.
		for (Map.Entry<String, SearchResult> entry : resultMap.entrySet()) {
			SearchResult searchResult = entry.getValue();
			ContentValues contentValues = createContentValuesFromSearchResult(searchResult);
			ContentProviderOperation operation = ContentProviderOperation
					.newInsert(ProviderContract.YOUTUBE_VIDEO_URI)
					.withValues(contentValues).build();
			batch.add(operation);
		}
		try {
			provider.applyBatch(batch);
		} catch (OperationApplicationException e) {
			Log.e(TAG, "invoke()", e);
			syncResult.databaseError = true;
		}
		provider.getContext().getContentResolver()
				.notifyChange(ProviderContract.YOUTUBE_VIDEO_URI, null, false);
	}

	private ContentValues createContentValuesFromSearchResult(
			SearchResult searchResult) {
		// The capacity of 5 matches the five columns filled below.
		ContentValues contentValues = new ContentValues(5);
		contentValues.put("videoId", searchResult.getId().getVideoId());
		contentValues.put("title", searchResult.getSnippet().getTitle());
		// publishedAt is converted to milliseconds and then formatted with the shared ISO date
		// format.
		contentValues.put("modificationDate",
				dateFormat.format(new Date(searchResult.getSnippet().getPublishedAt().getValue())));
		contentValues.put("description",
				searchResult.getSnippet().getDescription());
		// The default thumbnail may be absent, in which case thumbnailUrl is stored as null.
		Thumbnail thumbnail = searchResult.getSnippet().getThumbnails().getDefault();
		contentValues.put("thumbnailUrl",
				thumbnail != null ? thumbnail.getUrl() : null);
		return contentValues;
	}
}
