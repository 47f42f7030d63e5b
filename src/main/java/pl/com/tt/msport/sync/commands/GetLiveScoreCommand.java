/*
 * Downloads the live state of one game and mirrors it into the local game and game-event tables
 * through one batch of content provider operations. performDownload parses the response into a
 * Game and compares its id with every stored game row. It then queues updates, deletes or inserts
 * for game and event rows, applies the batch and notifies observers of the game URI. fromEventId
 * keeps state between calls on the same instance, while currentGameId holds the id from the latest
 * response.
 */
package pl.com.tt.msport.sync.commands;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.db.KrosnoContentProviderImpl;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.util.JsonParser;
import pl.com.tt.msport.ws.model.Game;

public class GetLiveScoreCommand extends AbstractSyncCommand {

    /**
     * Resolved against API_BASE_URL in getURL; this request carries no query parameters.
     */
    private static final String SPEC = "LiveScore.php";

    private static final String TAG = GetLiveScoreCommand.class.getSimpleName();

    /**
     * Game id from the latest parsed response; it is -1 until the first download, and both -1 and
     * 0 are treated as no game in progress.
     */
    private long currentGameId = -1;
    /**
     * Starts at 1 and is only raised, through Math.max, after a run that has a game in progress.
     * While it is still 1, stored events missing from the response are deleted; after that they
     * are kept. Example: a first response with 5 events sets it to 6.
     */
    private int fromEventId = 1;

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
        StringBuilder spec = new StringBuilder(SPEC);
        try {
            // URL(URL, String) resolves the relative spec against the base the same way a browser
            // resolves a relative link.
            return new URL(API_BASE_URL, spec.toString());
        } catch (MalformedURLException e) {
            // The checked exception becomes an IllegalStateException whose message is the
            // localized error text followed by the spec.
            throw new IllegalStateException(MSportsApplication.getAppContext().getString
                    (R.string.incorrect_url_to_service) + SPEC + spec.toString());
        }
    }

    @Override
    protected void performDownload(InputStream responseInput, ContentProviderClient provider,
                                   SyncResult syncResult) throws UnsupportedEncodingException {

        TypeToken<Game> gameType = new TypeToken<Game>() {
        };

        // Parses the whole stream as one Game object; the anonymous TypeToken subclass gives the
        // parser the target type.
        Game game = JsonParser.getInstance().fromJson(responseInput, gameType);

        Log.d(TAG, "performDownload: Game: " + game.toString());

        currentGameId = game.getGameId();

        ContentProvider cp = provider.getLocalContentProvider();
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        // Reads every stored game row; this cursor is closed only after both branches have queued
        // their operations.
        Cursor cursor = cp.query(KrosnoContentProviderImpl.GAME_URI,
                DatabaseContract.GameTable.PROJECTION, null, null, null);

        boolean newGame = true;
        long localGameId;
        Uri gameUri;
        Map<Long, Game.GameEvent> eventMap;
        Cursor eventsCursor;
        Game.GameEvent event;
        long serverGameId;

        if (currentGameId == -1 || currentGameId == 0) {
            // no game in progress: drop the stored game together with its events
            if (cursor.moveToFirst()) {
                // Only the first stored row is handled here, so with several stored games the
                // others are left untouched in this branch.
                localGameId = cursor.getLong(cursor.getColumnIndex("_id"));
                gameUri = Uri.withAppendedPath(KrosnoContentProviderImpl.GAME_URI, String.valueOf(localGameId));
                batch.add(ContentProviderOperation
                        .newDelete(gameUri)
                        .build());
                syncResult.stats.numDeletes++;

                // Queued right after the game delete on the game's game_event sub-path, and not
                // counted in syncResult.stats.
                gameUri = Uri.withAppendedPath(KrosnoContentProviderImpl.GAME_URI, localGameId + "/game_event");
                batch.add(ContentProviderOperation
                        .newDelete(gameUri)
                        .build());
            }
        } else {
            // Every stored game is visited. The one whose server_id equals the downloaded id is
            // updated in place, and every other one is queued for deletion.
            while (cursor.moveToNext()) {
                serverGameId = cursor.getLong(cursor.getColumnIndex("server_id"));
                localGameId = cursor.getLong(cursor.getColumnIndex("_id"));
                if (serverGameId == currentGameId) {
                    newGame = false;
                    gameUri = Uri.withAppendedPath(KrosnoContentProviderImpl.GAME_URI, String.valueOf(localGameId));
                    batch.add(ContentProviderOperation
                            .newUpdate(gameUri)
                            .withValues((game.contentValues()))
                            .build());

                    syncResult.stats.numUpdates++;

                    // Events whose description is null or empty are left out of the map, so on
                    // this path they are neither updated nor inserted. While fromEventId is 1,
                    // their stored copies are deleted. If two events share an id, the later one
                    // replaces the earlier.
                    eventMap = new HashMap<>(game.getEventsCount());
                    for (Game.GameEvent gameEvent : game.getEvents()) {
                        if (!TextUtils.isEmpty(gameEvent.getDescription())) {
                            eventMap.put(gameEvent.getEventId(), gameEvent);
                        }
                    }

                    gameUri = Uri.withAppendedPath(gameUri, "game_event");
                    // The descending event_id order does not change the outcome, because each
                    // stored row is matched independently through the map.
                    eventsCursor = cp.query(gameUri, DatabaseContract.GameEvent.PROJECTION, null, null,
                            "event_id DESC"
                    );
                    while (eventsCursor.moveToNext()) {
                        // Boxed to Long so the lookup and removal use the same key type as the
                        // map.
                        Long eventId = eventsCursor.getLong(eventsCursor.getColumnIndex("event_id"));
                        long localId = eventsCursor.getLong(eventsCursor.getColumnIndex("_id"));

                        event = eventMap.get(eventId);

                        if (event != null) {
                            // Removing the matched entry leaves in the map only events with no
                            // stored row, and the loop below inserts those.
                            eventMap.remove(eventId);
                            batch.add(ContentProviderOperation
                                    .newUpdate(
                                            ContentUris.withAppendedId(ProviderContract.GAME_EVENT_URI, localId)
                                    )
                                    .withValues(event.contentValues())
                                    .build());
                            syncResult.stats.numUpdates++;
                        } else {
                            // stale events are removed only while the full event list is downloaded
                            if (fromEventId == 1) {
                                batch.add(ContentProviderOperation
                                        .newDelete(
                                                ContentUris.withAppendedId(ProviderContract.GAME_EVENT_URI, localId)
                                        )
                                        .build());
                            }
                        }
                    }
                    eventsCursor.close();
                    for (Map.Entry<Long, Game.GameEvent> entry : eventMap.entrySet()) {
                        // Inserts set game_id to the existing local _id directly, because this
                        // game row already exists.
                        batch.add(ContentProviderOperation
                                .newInsert(ProviderContract.GAME_EVENT_URI)
                                .withValues(entry.getValue().contentValues())
                                .withValue("game_id", localGameId)
                                .build());
                    }

                } else {
                    // Stored games with another server id are queued for deletion, followed by a
                    // delete on their game_event sub-path.
                    batch.add(ContentProviderOperation
                            .newDelete(Uri.withAppendedPath(KrosnoContentProviderImpl.GAME_URI, String.valueOf(localGameId)))
                            .build());
                    syncResult.stats.numDeletes++;
                    batch.add(ContentProviderOperation
                            .newDelete(Uri.withAppendedPath(KrosnoContentProviderImpl.GAME_URI, localGameId + "/game_event"))
                            .build());
                }
            }
            // Reached when no stored row matched the downloaded id. On this path all events are
            // inserted, including those with an empty description.
            if (newGame) {
                // events reference the id of the game inserted at this batch position
                int idReference = batch.size();
                // The game insert lands at index idReference; for example, after two queued
                // deletes that index is 2. Each event's game_id is then taken from the id in that
                // insert's result.
                batch.add(ContentProviderOperation.newInsert(ProviderContract.GAME_URI)
                        .withValues(game.contentValues())
                        .build());
                for (Game.GameEvent gameEvent : game.getEvents()) {
                    batch.add(ContentProviderOperation.newInsert(ProviderContract.GAME_EVENT_URI)
                            .withValues(gameEvent.contentValues())
                            .withValueBackReference("game_id", idReference)
                            .build());
                }
            }

            // Uses getEventsCount() of this response. A response with 5 events and fromEventId 1
            // gives 6, and a later response with fewer events leaves it at 6.
            fromEventId = Math.max(game.getEventsCount() + 1, fromEventId);
        }
        cursor.close();
        try {
            // All queued operations go in one applyBatch call. On OperationApplicationException
            // the error is logged and flagged in syncResult, and observers are still notified
            // below.
            cp.applyBatch(batch);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "performDownload()", e);
            syncResult.databaseError = true;
        }

        Context ctx = cp.getContext();
        ContentResolver contentResolver = ctx.getContentResolver();
        // With syncToNetwork false, observers of the game URI are told to reload without
        // requesting another network sync.
        contentResolver.notifyChange(ProviderContract.GAME_URI, null, false);
    }
}
