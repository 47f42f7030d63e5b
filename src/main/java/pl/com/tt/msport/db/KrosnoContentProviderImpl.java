/*
 * Exposes the app's SQLite tables, opened through MsportDatabaseHelper, as a content provider.
 * Incoming uris are turned into integer codes by a static UriMatcher, and query, insert, delete
 * and update each switch on that code to run one table operation directly. Codes without a case
 * fall to the default branch, which asks the UriRouter for an OperationResolver and hands it the
 * call. onCreate must run before any other method, because it builds both the helper and the
 * router. applyBatch runs a list of operations, which call back into these methods, inside one
 * database transaction.
 */
package pl.com.tt.msport.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.com.tt.msport.sync.commands.GetTopPlayersCommand;
import pl.com.tt.msport.ws.model.TopPlayersAndScores;

/**
 * Krosno content provider.
 */
public class KrosnoContentProviderImpl extends ContentProvider implements ProviderContract {

	/**
	 * Log tag; it is the fully qualified class name, not the simple name.
	 */
	private static final String TAG = KrosnoContentProviderImpl.class.getName();

	/**
	 * Match codes returned by uriMatcher. A collection code is usually followed by its single-row
	 * code (NEWS 10, NEWS_ID 11). Nested paths such as GAME_EVENTS_BY_GAME and
	 * GALLERY_ITEMS_BY_GALLERY take the next free value. Every code must stay distinct, since the
	 * switches below tell cases apart only by value.
	 */
	public static final int NEWS = 10;
	public static final int NEWS_ID = 11;
	public static final int TEAM_MEMBERS = 20;
	public static final int TEAM_MEMBER_ID = 21;
	public static final int FACEBOOK_NEWS = 30;
	public static final int FACEBOOK_NEWS_ID = 31;
	public static final int SEASON_STATISTIC = 40;
	public static final int SEASON_STATISTIC_ID = 41;
	public static final int SEASON_SCHEDULE = 50;
	public static final int SEASON_SCHEDULE_ID = 51;
	public static final int PLAY_OFF_SCHEDULE = 52;
	public static final int PLAY_OFF_SCHEDULE_ID = 53;
	public static final int YOUTUBE_VIDEO = 60;
	public static final int YOUTUBE_VIDEO_ID = 61;
	public static final int MVP_VOTE = 70;
	public static final int TOP_PLAYERS_AND_SCORES = 82;
	public static final int TOP_PLAYERS_AND_SCORES_ID = 83;
	public static final int GAME = 90;
	public static final int GAME_ID = 91;
	public static final int GAME_EVENTS_BY_GAME = 92;
	public static final int GAME_EVENT = 100;
	public static final int GAME_EVENT_ID = 101;
	public static final int GALLERY = 110;
	public static final int GALLERY_ID = 111;
	public static final int GALLERY_ITEMS_BY_GALLERY = 112;
	public static final int GALLERY_TAGS = 113;
	public static final int GALLERY_ITEM = 120;
	public static final int GALLERY_ITEM_ID = 121;
	public static final int BANNERS = 150;
	public static final int ACTIVE_GALLERY = 140;
	
	/**
	 * Static, but replaced on every onCreate; it shares the same helper and matcher as this
	 * instance, so routed calls reach the same database.
	 */
	private static UriRouter router;
	/**
	 * Filled once in the static block below and then only read by match().
	 */
	private static UriMatcher uriMatcher;
	private MsportDatabaseHelper databaseHelper;

	static {
		// A uri matching no pattern yields NO_MATCH (-1); no case handles -1, so it ends in the
		// router's default branch.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		// "*" matches any single text segment, so ids under news, team_members, facebooknews and
		// the schedule tables need not be numeric. The game and gallery patterns use "#", which
		// accepts digits only.
		uriMatcher.addURI("pl.com.tt.msport.khsanok.provider", "news", NEWS);
		uriMatcher.addURI("pl.com.tt.msport.khsanok.provider", "news/*", NEWS_ID);

		uriMatcher.addURI("pl.com.tt.msport.khsanok.provider", "team_members", TEAM_MEMBERS);
		uriMatcher.addURI("pl.com.tt.msport.khsanok.provider", "team_members/*", TEAM_MEMBER_ID);

		uriMatcher.addURI("pl.com.tt.msport.khsanok.provider", "facebooknews", FACEBOOK_NEWS);
		uriMatcher.addURI("pl.com.tt.msport.khsanok.provider", "facebooknews/*", FACEBOOK_NEWS_ID);

		uriMatcher.addURI("pl.com.tt.msport.khsanok.provider", "season_statistic", SEASON_STATISTIC);
		uriMatcher.addURI("pl.com.tt.msport.khsanok.provider", "season_statistic/*", SEASON_STATISTIC_ID);
		
		uriMatcher.addURI("pl.com.tt.msport.khsanok.provider", "season_schedule", SEASON_SCHEDULE);
		uriMatcher.addURI("pl.com.tt.msport.khsanok.provider", "season_schedule/*", SEASON_SCHEDULE_ID);
		
		uriMatcher.addURI("pl.com.tt.msport.khsanok.provider", "play_off_schedule", PLAY_OFF_SCHEDULE);
		uriMatcher.addURI("pl.com.tt.msport.khsanok.provider", "play_off_schedule/*", PLAY_OFF_SCHEDULE_ID);
		
		uriMatcher.addURI("pl.com.tt.msport.khsanok.provider", "youtube_video", YOUTUBE_VIDEO);
		uriMatcher.addURI("pl.com.tt.msport.khsanok.provider", "youtube_video/*", YOUTUBE_VIDEO_ID);
		
		uriMatcher.addURI("pl.com.tt.msport.khsanok.provider", "mvp_vote", MVP_VOTE);

		uriMatcher.addURI("pl.com.tt.msport.khsanok.provider", "top_players_and_scores", TOP_PLAYERS_AND_SCORES);
		uriMatcher.addURI("pl.com.tt.msport.khsanok.provider", "top_players_and_scores/*", TOP_PLAYERS_AND_SCORES_ID);
		
		uriMatcher.addURI("pl.com.tt.msport.khsanok.provider", "game", GAME);
		uriMatcher.addURI("pl.com.tt.msport.khsanok.provider", "game/#", GAME_ID);
		// For game/7/game_event the path segments are [game, 7, game_event]; the handlers read
		// index 1 to get the game id "7".
		uriMatcher.addURI("pl.com.tt.msport.khsanok.provider", "game/#/game_event", GAME_EVENTS_BY_GAME);
		
		uriMatcher.addURI("pl.com.tt.msport.khsanok.provider", "game_event", GAME_EVENT);
		uriMatcher.addURI("pl.com.tt.msport.khsanok.provider", "game_event/#", GAME_EVENT_ID);
		
		uriMatcher.addURI("pl.com.tt.msport.khsanok.provider", "gallery", GALLERY);
		uriMatcher.addURI("pl.com.tt.msport.khsanok.provider", "gallery/#", GALLERY_ID);
		uriMatcher.addURI("pl.com.tt.msport.khsanok.provider", "gallery/#/gallery_item", GALLERY_ITEMS_BY_GALLERY);
		// "tags" is not numeric, so this path cannot clash with gallery/#. GALLERY_TAGS has no
		// case in any switch, so it always goes to the router.
		uriMatcher.addURI("pl.com.tt.msport.khsanok.provider", "gallery/tags", GALLERY_TAGS);
		uriMatcher.addURI("pl.com.tt.msport.khsanok.provider", "active_gallery", ACTIVE_GALLERY);

		uriMatcher.addURI("pl.com.tt.msport.khsanok.provider", "gallery_item", GALLERY_ITEM);
		uriMatcher.addURI("pl.com.tt.msport.khsanok.provider", "gallery_item/#", GALLERY_ITEM_ID);
		
		uriMatcher.addURI("pl.com.tt.msport.khsanok.provider", "banners", BANNERS);
	}

	@Override
	public boolean onCreate() {
		// Constructs the helper; the databases are only obtained later, through
		// getReadableDatabase and getWritableDatabase in each call.
		databaseHelper = new MsportDatabaseHelper(getContext());
		router = new UriRouter("pl.com.tt.msport.khsanok.provider", uriMatcher, databaseHelper);
		// Compares an object just built with new, so the method returns true.
		return (databaseHelper == null) ? false : true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor c;
		
		// Single-row codes with no case here (SEASON_STATISTIC_ID, SEASON_SCHEDULE_ID,
		// PLAY_OFF_SCHEDULE_ID, YOUTUBE_VIDEO_ID, TOP_PLAYERS_AND_SCORES_ID, GAME_EVENT,
		// GAME_EVENT_ID, GALLERY_TAGS) fall to the router.
		int uriType = uriMatcher.match(uri);

		String id;

		switch (uriType) {
		case NEWS:
			c = db.query("news", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		// The caller's selection is discarded and a warning is logged. For .../news/42 the query
		// becomes "_id=?" with args {"42"}, whatever the caller passed.
		case NEWS_ID:
			if (selection != null || selectionArgs != null)
				Log.w(TAG, "query(); section ignorowane dla uri: " + uri);
			id = uri.getLastPathSegment();
			selection = BaseColumns._ID + "=?";
			selectionArgs = new String[] { id };
			c = db.query("news", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case TEAM_MEMBERS:
			c = db.query("team_members", projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
		case TEAM_MEMBER_ID:
			if (selection != null || selectionArgs != null)
				Log.w(TAG, "query(); section ignorowane dla uri: " + uri);
			id = uri.getLastPathSegment();
			selection = BaseColumns._ID + "=?";
			selectionArgs = new String[] { id };
			c = db.query("team_members", projection, selection, selectionArgs, null, null,
					sortOrder);
			break;

		case FACEBOOK_NEWS:
			c = db.query("facebooknews", projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
		case FACEBOOK_NEWS_ID:
			if (selection != null || selectionArgs != null)
				Log.w(TAG, "query(); section ignorowane dla uri: " + uri);
			id = uri.getLastPathSegment();
			selection = BaseColumns._ID + "=?";
			selectionArgs = new String[] { id };
			c = db.query("facebooknews", projection, selection, selectionArgs, null, null,
					sortOrder);
			break;

		case SEASON_STATISTIC:
			c = db.query("season_statistic", projection, selection, selectionArgs, null, null, sortOrder);
			break;

		case SEASON_SCHEDULE:
			c = db.query("season_schedule", projection, selection, selectionArgs, null, null, sortOrder);
			break;

		case PLAY_OFF_SCHEDULE:
			c = db.query("play_off_schedule", projection, selection, selectionArgs, null, null, sortOrder);
			break;

		case YOUTUBE_VIDEO:
			c = db.query("youtube_video", projection, selection, selectionArgs, null, null, sortOrder);
			break;

		case MVP_VOTE:
			c = db.query("mvp_vote", projection, selection, selectionArgs, null, null, sortOrder);
			break;

		case TOP_PLAYERS_AND_SCORES:
			c = db.query("top_players_and_scores", projection, selection, selectionArgs, null, null, sortOrder);
			break;
			
		case GAME:
			c = db.query("game", projection, selection, selectionArgs, null, null, sortOrder);
			break;

		// Unlike NEWS_ID, this replaces any caller selection without logging.
		case GAME_ID:
			id = uri.getLastPathSegment();
			selection = BaseColumns._ID + "=?";
			selectionArgs = new String[] { id };
			c = db.query("game", projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
			
		// Only events of the game in the path are returned; any caller selection is replaced, not
		// combined.
		case GAME_EVENTS_BY_GAME:
			String gameId = uri.getPathSegments().get(1);
			selection = "game_id=?";
			selectionArgs = new String[] { gameId };
			c = db.query("game_event", projection, selection, selectionArgs, null, null,
					sortOrder);
			break;

		case GALLERY:
			c = db.query("gallery", projection, selection, selectionArgs, null, null,
					sortOrder);
			break;

		case GALLERY_ID:
			id = uri.getLastPathSegment();
			selection = BaseColumns._ID + "=?";
			selectionArgs = new String[] { id };
			c = db.query("gallery", projection, selection, selectionArgs, null, null,
					sortOrder);
			break;

		case GALLERY_ITEMS_BY_GALLERY:
			String galleryId = uri.getPathSegments().get(1);
			selection = "gallery_id=?";
			selectionArgs = new String[] { galleryId };
			c = db.query("gallery_item", projection, selection, selectionArgs, null, null,
					sortOrder);
			break;

		case GALLERY_ITEM:
			// Both tables have a gallery_id column. A caller's projection, selection or sortOrder
			// that names gallery_id must therefore qualify it with a table name, or SQLite rejects
			// the column as ambiguous.
			String tablesJoin = "gallery_item LEFT OUTER JOIN gallery ON gallery_item.gallery_id = gallery.gallery_id";
			c = db.query(tablesJoin, projection, selection, selectionArgs, null, null, sortOrder);
			break;

		case GALLERY_ITEM_ID:
			id = uri.getLastPathSegment();
			selection = BaseColumns._ID + "=?";
			selectionArgs = new String[] { id };
			c = db.query("gallery_item", projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
			
		case BANNERS: 
			c = db.query("banners", projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
			
		case ACTIVE_GALLERY:
			c = db.query("active_gallery", projection, selection, selectionArgs, null, null,
					sortOrder);
			break;

		default:
			OperationResolver resolver = router.resolve(uri);
			// What the resolver does for a uri it does not know is decided by UriRouter, not here.
			c = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
		}
		// The cursor watches the request uri. It only reloads when something calls notifyChange
		// for that uri or for one of its descendants.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any uri.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Verbose log of the full values, so every inserted column appears in logcat.
		Log.v(TAG, "insert; uri: " + uri+"; values: "+values);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		int uriType = uriMatcher.match(uri);

		long entryId;
		Uri insertedUri;
		
		switch (uriType) {
		case NEWS:
			// insertOrThrow raises SQLException when the row cannot be inserted, for example on a
			// constraint violation. The exception propagates to the caller, or aborts the batch in
			// applyBatch.
			entryId = db.insertOrThrow("news", null, values);
			// Same result shape as ContentUris.withAppendedId: row id 5 gives NEWS_URI + "/5".
			insertedUri = Uri.parse(NEWS_URI + "/" + entryId);
			break;
		case TEAM_MEMBERS:
			entryId = db.insertOrThrow("team_members", null, values);
			insertedUri = Uri.parse(TEAM_MEMBERS_URI + "/" + entryId);
			break;

		case FACEBOOK_NEWS:
			entryId = db.insertOrThrow("facebooknews", null, values);
			insertedUri = Uri.parse(FACEBOOKNEWS_URI + "/" + entryId);
			break;
		case SEASON_STATISTIC:
			entryId = db.insertOrThrow("season_statistic", null, values);
			insertedUri = Uri.parse(SEASON_STATISTIC_URI + "/" + entryId);
			break;
		case SEASON_SCHEDULE:
			entryId = db.insertOrThrow("season_schedule", null, values);
			insertedUri = Uri.parse(SEASON_SCHEDULE_URI + "/" + entryId);
			break;
		case PLAY_OFF_SCHEDULE:
			entryId = db.insertOrThrow("play_off_schedule", null, values);
			insertedUri = Uri.parse(PLAY_OFF_SCHEDULE_URI + "/" + entryId);
			break;
		case YOUTUBE_VIDEO:
			entryId = db.insertOrThrow("youtube_video", null, values);
			insertedUri = ContentUris.withAppendedId(YOUTUBE_VIDEO_URI, entryId);
			break;

		case MVP_VOTE:
			entryId = db.insertOrThrow("mvp_vote", null, values);
			insertedUri = ContentUris.withAppendedId(MVP_VOTE_URI, entryId);
			break;

		case TOP_PLAYERS_AND_SCORES:
			entryId = db.insertOrThrow("top_players_and_scores", null, values);
			insertedUri = ContentUris.withAppendedId(TOP_PLAYERS_AND_SCORES_URI, entryId);
			break;
			
		case GAME:
			entryId = db.insertOrThrow("game", null, values);
			insertedUri = ContentUris.withAppendedId(GAME_URI, entryId);
			break;

		// The id is taken from the path and written into the caller's ContentValues, replacing any
		// game_id already there. The segment is digits-only because of the "#" pattern, but a
		// value too large for a long would make parseLong throw.
		case GAME_EVENTS_BY_GAME:
			String gameId = uri.getPathSegments().get(1);
			values.put("game_id", Long.parseLong(gameId));
			entryId = db.insertOrThrow("game_event", null, values);
			// The returned uri points to the event's own row under GAME_EVENT_URI, not to the
			// nested game path.
			insertedUri = ContentUris.withAppendedId(GAME_EVENT_URI, entryId);
			break;

		case GAME_EVENT:
			entryId = db.insertOrThrow("game_event", null, values);
			insertedUri = ContentUris.withAppendedId(ProviderContract.GAME_EVENT_URI, entryId);
			break;

		case GALLERY:
			entryId = db.insertOrThrow("gallery", null, values);
			insertedUri = ContentUris.withAppendedId(ProviderContract.GALLERY_URI, entryId);
			break;

		case GALLERY_ITEM:
			entryId = db.insertOrThrow("gallery_item", null, values);
			insertedUri = ContentUris.withAppendedId(ProviderContract.GALLERY_ITEM_URI, entryId);
			break;
		case BANNERS:
			// Unlike the other cases, this uses insert, which returns -1 instead of throwing on
			// failure, so the returned uri then ends in "/-1".
			entryId = db.insert("banners", null, values);
			insertedUri = ContentUris.withAppendedId(ProviderContract.BANNERS_URI, entryId);
			break;
		case ACTIVE_GALLERY:
			entryId = db.insertOrThrow("active_gallery", null, values);
			insertedUri = ContentUris.withAppendedId(ProviderContract.ACTIVE_GALLERY_URI, entryId);
			break;	
		default:
			// Single-row codes such as NEWS_ID, and TEAM_MEMBERS_ID style uris, have no insert
			// case and land here.
			OperationResolver resolver = router.resolve(uri);
			insertedUri = resolver.insert(uri, values);
		}
		return insertedUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Log.v(TAG, "delete; uri: " + uri);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		int numberOfDeleted;
		String id;

		int uriType = uriMatcher.match(uri);

		switch (uriType) {
		case NEWS:
			// The selection arguments are ignored: deleting the NEWS collection removes every row.
			// The same holds for the other collection cases that pass null, null.
			numberOfDeleted = db.delete("news", null, null);
			break;
		case NEWS_ID:
			id = uri.getLastPathSegment();
			selection = BaseColumns._ID + "=?";
			selectionArgs = new String[] { id };
			numberOfDeleted = db.delete("news", selection, selectionArgs);
			break;
		// The TEAM_MEMBERS collection has no case and goes to the router. The same is true of
		// YOUTUBE_VIDEO and GAME_EVENT.
		case TEAM_MEMBER_ID:
			id = uri.getLastPathSegment();
			selection = BaseColumns._ID + "=?";
			selectionArgs = new String[] { id };
			numberOfDeleted = db.delete("team_members", selection, selectionArgs);
			break;

		case FACEBOOK_NEWS:
			numberOfDeleted = db.delete("facebooknews", null, null);
			break;
		case FACEBOOK_NEWS_ID:
			id = uri.getLastPathSegment();
			selection = BaseColumns._ID + "=?";
			selectionArgs = new String[] { id };
			numberOfDeleted = db.delete("facebooknews", selection, selectionArgs);
			break;

		case SEASON_STATISTIC:
			numberOfDeleted = db.delete("season_statistic", null, null);
			break;

		case SEASON_STATISTIC_ID:
			id = uri.getLastPathSegment();
			selection = BaseColumns._ID + "=?";
			selectionArgs = new String[] { id };
			numberOfDeleted = db.delete("season_statistic", selection, selectionArgs);
			break;

		case SEASON_SCHEDULE:
			numberOfDeleted = db.delete("season_schedule", null, null);
			break;

		case SEASON_SCHEDULE_ID:
			id = uri.getLastPathSegment();
			selection = BaseColumns._ID + "=?";
			selectionArgs = new String[] { id };
			numberOfDeleted = db.delete("season_schedule", selection, selectionArgs);
			break;

		case PLAY_OFF_SCHEDULE:
			numberOfDeleted = db.delete("play_off_schedule", null, null);
			break;

		case PLAY_OFF_SCHEDULE_ID:
			id = uri.getLastPathSegment();
			selection = BaseColumns._ID + "=?";
			selectionArgs = new String[] { id };
			numberOfDeleted = db.delete("play_off_schedule", selection, selectionArgs);
			break;

		case YOUTUBE_VIDEO_ID:
			id = uri.getLastPathSegment();
			selection = BaseColumns._ID + " = ?";
			selectionArgs = new String[] { id };
			numberOfDeleted = db.delete("youtube_video", selection, selectionArgs);
			break;

		case MVP_VOTE:
			numberOfDeleted = db.delete("mvp_vote", null, null);
			break;

		case TOP_PLAYERS_AND_SCORES:
			numberOfDeleted = db.delete("top_players_and_scores", null, null);
			break;

		case TOP_PLAYERS_AND_SCORES_ID:
			id = uri.getLastPathSegment();
			selection = BaseColumns._ID + " = ?";
			selectionArgs = new String[] { id };
			numberOfDeleted = db.delete("top_players_and_scores", selection, selectionArgs);
			break;
			
		case GAME:
			numberOfDeleted = db.delete("game", null, null);
			break;
			
		case GAME_ID:
			id = uri.getLastPathSegment();
			selection = BaseColumns._ID + "=?";
			selectionArgs = new String[] { id };
			numberOfDeleted = db.delete("game", selection, selectionArgs);
			break;

		// Removes every event whose game_id equals the path segment; for game/7/game_event that is
		// all events of game 7.
		case GAME_EVENTS_BY_GAME:
			String gameId = uri.getPathSegments().get(1);
			selection = "game_id=?";
			selectionArgs = new String[] { gameId };
			numberOfDeleted = db.delete("game_event", selection, selectionArgs);
			break;

		case GAME_EVENT_ID:
			id = uri.getLastPathSegment();
			selection = BaseColumns._ID + "=?";
			selectionArgs = new String[] { id };
			numberOfDeleted = db.delete("game_event", selection, selectionArgs);
			break;

		case GALLERY:
			// Here the caller's selection is honored. A null selection still deletes the whole
			// table, as SQLiteDatabase.delete treats a null where-clause as all rows.
			numberOfDeleted = db.delete("gallery", selection, selectionArgs);
			break;

		case GALLERY_ID:
			id = uri.getLastPathSegment();
			selection = BaseColumns._ID + "=?";
			selectionArgs = new String[] { id };
			numberOfDeleted = db.delete("gallery", selection, selectionArgs);
			break;

		case GALLERY_ITEM:
			numberOfDeleted = db.delete("gallery_item", selection, selectionArgs);
			break;

		case GALLERY_ITEMS_BY_GALLERY:
			String galleryId = uri.getPathSegments().get(1);
			selection = "gallery_id=?";
			selectionArgs = new String[] { galleryId };
			numberOfDeleted = db.delete("gallery_item", selection, selectionArgs);
			break;

		case GALLERY_ITEM_ID:
			id = uri.getLastPathSegment();
			selection = BaseColumns._ID + "=?";
			selectionArgs = new String[] { id };
			numberOfDeleted = db.delete("gallery_item", selection, selectionArgs);
			break;

		case BANNERS:
			numberOfDeleted = db.delete("banners", selection, selectionArgs);
			break;

		case ACTIVE_GALLERY:
			numberOfDeleted = db.delete("active_gallery", selection, selectionArgs);
			break;

		default:
			// The count returned is whatever the resolver reports.
			OperationResolver resolver = router.resolve(uri);
			numberOfDeleted = resolver.delete(uri, selection, selectionArgs);
		}
		return numberOfDeleted;
	}

	/**
	 * Row uris ignore the caller's selection and match by _ID from the path. GALLERY_ITEM, BANNERS
	 * and ACTIVE_GALLERY pass the selection through. Other collection uris go to the router.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int numberOfUpdated;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		int uriType = uriMatcher.match(uri);
		String id;
		switch (uriType) {
		case NEWS_ID:
			id = uri.getLastPathSegment();
			numberOfUpdated = db.update("news", values, BaseColumns._ID + "=?", new String[] { id });
			break;
		case TEAM_MEMBER_ID:
			id = uri.getLastPathSegment();
			numberOfUpdated = db.update("team_members", values, BaseColumns._ID + "=?", new String[] { id });
			break;

		case FACEBOOK_NEWS_ID:
			id = uri.getLastPathSegment();
			numberOfUpdated = db.update("facebooknews", values, BaseColumns._ID + "=?", new String[] { id });
			break;

		case SEASON_STATISTIC_ID:
			id = uri.getLastPathSegment();
			numberOfUpdated = db.update("season_statistic", values, BaseColumns._ID + "=?", new String[] { id });
			break;

		case SEASON_SCHEDULE_ID:
			id = uri.getLastPathSegment();
			numberOfUpdated = db.update("season_schedule", values, BaseColumns._ID + "=?", new String[] { id });
			break;

		case PLAY_OFF_SCHEDULE_ID:
			id = uri.getLastPathSegment();
			numberOfUpdated = db.update("play_off_schedule", values, BaseColumns._ID + "=?", new String[] { id });
			break;

		case YOUTUBE_VIDEO_ID:
			id = uri.getLastPathSegment();
			numberOfUpdated = db.update("youtube_video", values, BaseColumns._ID + " = ? ", new String[] { id });
			break;

		case TOP_PLAYERS_AND_SCORES_ID:
			id = uri.getLastPathSegment();
			numberOfUpdated = db.update("top_players_and_scores", values, BaseColumns._ID + " = ? ", new String[] { id });
			break;

		case GAME_ID:
			id = uri.getLastPathSegment();
			numberOfUpdated = db.update("game", values, BaseColumns._ID + "=?", new String[] { id });
			break;

		case GAME_EVENT_ID:
			id = uri.getLastPathSegment();
			numberOfUpdated = db.update("game_event", values, BaseColumns._ID + "=?", new String[] { id });
			break;

		case GALLERY_ID:
			id = uri.getLastPathSegment();
			numberOfUpdated = db.update("gallery", values, BaseColumns._ID + "=?", new String[] { id });
			break;

		case GALLERY_ITEM:
			numberOfUpdated = db.update("gallery_item", values, selection, selectionArgs);
			break;

		case GALLERY_ITEM_ID:
			id = uri.getLastPathSegment();
			numberOfUpdated = db.update("gallery_item", values, BaseColumns._ID + "=?", new String[] { id });
			break;

		case BANNERS:
			numberOfUpdated = db.update("banners", values, selection, selectionArgs);
			break;

		case ACTIVE_GALLERY:
			numberOfUpdated = db.update("active_gallery", values, selection, selectionArgs);
			break;
		default:
			// Starts at 0 so that, if resolve or the resolver's update throws, the method returns
			// 0 instead of propagating. Any exception type is caught and only logged.
			numberOfUpdated = 0;
			try{
				OperationResolver resolver = router.resolve(uri);
				numberOfUpdated = resolver.update(uri, values, selection, selectionArgs);
			}catch (Exception e) {
				Log.w(TAG, "update not implemented yet! " + uri);
				e.printStackTrace();
			}
		}
		return numberOfUpdated;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		 final SQLiteDatabase db = databaseHelper.getWritableDatabase();
		 // Each operation's apply calls back into insert, update or delete on this provider. Those
		 // calls obtain the database from the same helper, which hands out its cached
		 // SQLiteDatabase. They therefore run inside this transaction on the same thread.
		 db.beginTransaction();
		 try {
		 final int numOperations = operations.size();
		 final ContentProviderResult[] results = new ContentProviderResult[numOperations];
		 for (int i = 0; i < numOperations; i++) {
			 final ContentProviderOperation operation = operations.get(i);
			 // Passing results and i lets an operation use back-references to the ids or counts
			 // produced by earlier operations in the list.
			 results[i] = operation.apply(this, results, i);
		 }
		 // Reached only if no operation threw. Otherwise endTransaction in the finally block rolls
		 // back every earlier operation in the batch.
		 db.setTransactionSuccessful();
		 return results;
		 } finally {
			 db.endTransaction();
		 }
	}

	@Override
	public List<GetTopPlayersCommand.Category> queryTopPlayers() throws SQLException {
		SQLiteDatabase database = databaseHelper.getReadableDatabase();
		List<GetTopPlayersCommand.Category> categories;
		
		try{
			// The read is wrapped in a transaction that writes nothing; the finally block still
			// ends it if the query or cursor reading throws.
			database.beginTransaction();
			
			// Sorting by category first and then by score descending lets the loop build groups in
			// one pass, each group already ranked.
			Cursor tpAndSCursor = database.query("top_players_and_scores", null, null, null, null, null, "category, score DESC");
			
			// LinkedHashMap keeps categories in first-seen order, that is, the query's category
			// order. Rows (A,10), (A,7), (B,9) yield A:[10,7] followed by B:[9].
			Map<String, List<TopPlayersAndScores>> tpMap = new LinkedHashMap<String, List<TopPlayersAndScores>>();
			
			while(tpAndSCursor.moveToNext()){
				// getColumnIndexOrThrow raises IllegalArgumentException if the table has no
				// category column.
				String category = tpAndSCursor.getString(tpAndSCursor.getColumnIndexOrThrow("category"));
				List<TopPlayersAndScores> tpList = tpMap.get(category);
				if (tpList == null) {
					// Capacity 3 is only an initial size; a category with more rows grows its
					// list.
					tpList = new ArrayList<TopPlayersAndScores>(3);
					tpMap.put(category, tpList);
				}

				TopPlayersAndScores playerAndScore = new TopPlayersAndScores();

				// fromCursor reads the row the cursor is currently positioned on, so it must be
				// called before the next moveToNext.
				playerAndScore.fromCursor(tpAndSCursor);
				tpList.add(playerAndScore);
			}
			tpAndSCursor.close();
			
			// With no rows in the table, the map is empty and an empty list is returned.
			categories = new ArrayList<GetTopPlayersCommand.Category>(tpMap.size());
			for(Map.Entry<String, List<TopPlayersAndScores>> entry : tpMap.entrySet()){
				GetTopPlayersCommand.Category category = new GetTopPlayersCommand.Category();
				category.category = entry.getKey();
				category.playersAndScores = entry.getValue();
				categories.add(category);
			}
			
			database.setTransactionSuccessful();
			
		} finally{
			database.endTransaction();
		}
		return categories;
	}
}
