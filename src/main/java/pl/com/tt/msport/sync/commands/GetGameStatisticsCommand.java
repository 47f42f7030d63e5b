package pl.com.tt.msport.sync.commands;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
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
import java.util.List;

import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.util.JsonParser;
import pl.com.tt.msport.ws.model.GameStats;

/**
 * Replaces the stored team statistics of one game, given by the "game_number" extra, with the two
 * team entries from the server.
 */
public class GetGameStatisticsCommand extends AbstractSyncCommand {

	private static final String TAG = "GetGameStatistics";
	private static final String API_CALL = "v2/LiveScoreDetails.php?gameId=";
	private static final Uri PROVIDER_URI = ProviderContract.GAME_STATS_URI;
	public static final String[] PROJECTION = DatabaseContract.GameStatsTable.PROJECTION;

	private CommandHelper helper;
	private ContentProvider provider;
	/**
	 * A field, not a local; cleared at the start of each performDownload call, because the same
	 * instance serves every sync.
	 */
	public ArrayList<GameStats> teams = new ArrayList<GameStats>();
	private String gameId;

	@Override
	protected boolean isUploadNeeded() {
		return false;
	}

	@Override
	protected void performDownload(final InputStream jsonStream,
			final ContentProviderClient client, final SyncResult syncResult)
			throws UnsupportedEncodingException {
		Log.d(TAG, "performDownload");
		provider = client.getLocalContentProvider();
		createHelper(syncResult);
		final JsonResponse response = parseJson(jsonStream);
		// team0 is always added before team1, so each call adds exactly two entries.
		teams.clear();
		teams.add(response.team0);
		teams.add(response.team1);
		// Removes every stored row whose server_id equals gameId before the new entries are
		// added.
		removeExisting();
		fillBatch(teams);
		helper.tryToCommit();
	}

	private void createHelper(final SyncResult syncResult) {
		helper = new CommandHelper(PROVIDER_URI, PROJECTION, syncResult,
				provider);

	}

	private JsonResponse parseJson(final InputStream jsonStream)
			throws UnsupportedEncodingException {
		return JsonParser.getInstance().parse(
				jsonStream, TypeToken.get(JsonResponse.class));
	}

	private void removeExisting() {
		final Cursor localData = queryForGivenId();
		while (localData.moveToNext()) {
			helper.deleteEntry(localData);
		}
		localData.close();
	}

	@Override
	protected String getRequestMethod() {
		return "GET";
	}

	@Override
	protected URL getURL() {
		// gameId is set only here and must precede performDownload. A missing extra yields 0, so
		// the request and the selection use "0".
		gameId = String.valueOf(getExtras().getLong("game_number"));
		try {
			return new URL(API_BASE_URL, API_CALL + gameId);
		} catch (final MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	// JSON model
	private static final class JsonResponse {
		public GameStats team0;
		public GameStats team1;
	}

	private void fillBatch(final List<GameStats> teams) {
		// Uses the same gameId as the server_id filter in queryForGivenId.
		helper.addNewEntries(teams, gameId);
	}

	private Cursor queryForGivenId() {
		final String selection = "server_id = ?";
		final String[] whereArgs = { gameId };

		return provider.query(PROVIDER_URI, PROJECTION, selection,
				whereArgs, null);
	}
}
