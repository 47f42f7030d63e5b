/*
 * Fetches the search results of one YouTube channel through the YouTube Data API on a loader
 * background thread and hands them over as an in-memory MatrixCursor shaped like the local video
 * table. The constructor prepares the HTTP transport and JSON factory and reads the API key and
 * channel id from string resources. Each loadInBackground builds a fresh client, runs one search
 * list request and copies each result's video id and title into a row. On an IOException the error
 * is logged and an empty cursor is returned instead of null.
 */
package pl.com.tt.msport.common;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;

import java.io.IOException;

import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.khsanok.R;

public class YoutubeSearchLoader extends CursorLoader {
	private static final String tag = YoutubeSearchLoader.class.getName();

	private HttpTransport transport;
	private JsonFactory jsonFactory;
	private HttpRequestInitializer requestInitializer;
	private String apiKey;
	private String channelId;

	public YoutubeSearchLoader(Context context) {
		super(context);
		transport = AndroidHttp.newCompatibleTransport();
		jsonFactory = AndroidJsonFactory.getDefaultInstance();

		apiKey = context.getString(R.string.youtube_api_key);
		channelId = context.getString(R.string.youtube_krosnokosz_channel_id);
		// No initializer is needed because authorisation is done by passing the API key on each
		// request with setKey.
		requestInitializer = null;
	}


	@Override
	public Cursor loadInBackground() {
		Log.i(tag, "loadInBackground()");

		String[] columnNames = DatabaseContract.YoutubeVideo.PROJECTION;
		YouTube yt = new YouTube.Builder(transport, jsonFactory, requestInitializer).build();

		// The id part carries the video id and the snippet part carries the title, the two values
		// read below.
		String part = "id, snippet";
		// Only an initial size: the MatrixCursor grows past 20 rows if the response holds more.
		int initialCapacity = 20;
		MatrixCursor ret = new MatrixCursor(columnNames, initialCapacity);

		try {
			YouTube.Search search = yt.search();
			YouTube.Search.List request = search.list(part);
			request.setKey(apiKey);
			request.setChannelId(channelId);
			SearchListResponse response = request.execute();

			for (SearchResult searchResult : response.getItems()) {
				// A result that is a channel or playlist rather than a video has no video id, so
				// its row gets a null in that column.
				String videoId = searchResult.getId().getVideoId();
				String title = searchResult.getSnippet().getTitle();

				// Values fill their named columns; the others stay null.
				ret.newRow().add(DatabaseContract.YoutubeVideo.VIDEO_ID, videoId).add(DatabaseContract.YoutubeVideo.TITLE, title);
			}

		} catch (IOException e) {
			Log.e(tag, "loadInBackground()", e);
		}
		// Returned on success and on failure alike, so the caller always gets a cursor with the
		// projection's columns.
		return ret;
	}

}
