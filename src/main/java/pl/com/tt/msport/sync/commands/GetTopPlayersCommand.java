/*
 * Downloads top-player rankings grouped by category and mirrors them into the local top players
 * table. performDownload builds one map of players per category, keyed by server id, and a map
 * from category to label. It then walks the stored rows. Rows whose category is missing from the
 * download are left alone. Rows matched by server id within their category become updates and
 * leave the map, and unmatched rows in a downloaded category become deletes. Players still in the
 * maps are inserted with their category and label filled in. getURL asks for three positions per
 * category. The nested Category mirrors one JSON entry, and TopPlayersCategory maps constants to
 * string resources.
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
import pl.com.tt.msport.util.JsonParser;
import pl.com.tt.msport.ws.model.TopPlayersAndScores;

public class GetTopPlayersCommand extends AbstractSyncCommand {
    /**
     * Relative endpoint used to build the request and to label the error message in getURL.
     */
    private static final String SPEC = "TopPlayers.php";
    private static final String TAG = GetTopPlayersCommand.class.getName();


    @Override
    protected boolean isUploadNeeded() {
        return false;
    }

    @Override
    protected void performDownload(InputStream is,
                                   ContentProviderClient provider, SyncResult syncResult)
            throws UnsupportedEncodingException {
        ContentProvider cp = provider.getLocalContentProvider();
        List<Category> topPlayers = JsonParser.getInstance().fromJson(is,
                new TypeToken<List<Category>>() {
                });
        Log.d(TAG, "performDownload: topPlayers: " + topPlayers.size());

        // The outer key is the category name and the inner key is the player's server id. If a
        // category name is repeated in the response, its later player map replaces the earlier
        // one.
        Map<String, Map<Long, TopPlayersAndScores>> categoriesAndPlayers =
                new HashMap<String, Map<Long, TopPlayersAndScores>>(topPlayers.size());
        // Keeps each category's label so that every update and insert written for that category
        // can carry it.
        Map<String, String> categoryToLabelMapping = new HashMap<String, String>();
        Map<Long, TopPlayersAndScores> players;
        for (Category category : topPlayers) {
            // A fresh map per category keeps the same server id in two categories as two separate
            // entries, each matched only against rows of its own category.
            players = new HashMap<Long, TopPlayersAndScores>(category.playersAndScores.size());
            for (TopPlayersAndScores topPlayer : category.playersAndScores) {
                players.put(topPlayer.serverId, topPlayer);
            }
            categoriesAndPlayers.put(category.category, players);
            categoryToLabelMapping.put(category.category, category.categoryLabel);
        }

        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        Cursor topPlayersCursor = cp.query(ProviderContract.TOP_PLAYERS_AND_SCORES_URI,
                DatabaseContract.TopPlayers.PROJECTION, null, null, null);
        String categoryFromDb;
        while (topPlayersCursor.moveToNext()) {
            categoryFromDb = topPlayersCursor.getString(
                    topPlayersCursor.getColumnIndex("category"));
            players = categoriesAndPlayers.get(categoryFromDb);
            // Rows whose category is absent from the response are neither updated nor deleted. For
            // example, with stored POINTS and REBOUNDS rows and a download holding only POINTS,
            // the REBOUNDS rows stay as they are.
            if (players == null) {
                continue;
            }
            Long tpServerIdFromDb = topPlayersCursor.getLong(topPlayersCursor.getColumnIndexOrThrow(
                    "server_id"));
            long tpIdFromDb = topPlayersCursor.getLong(topPlayersCursor.getColumnIndexOrThrow(
                    "_id"));
            // The lookup is restricted to this row's category map, so a player present only in
            // another category counts as unmatched here and the row is deleted.
            TopPlayersAndScores tp = players.get(tpServerIdFromDb);
            Uri uri = ProviderContract.TOP_PLAYERS_AND_SCORES_URI.buildUpon()
                    .appendPath(String.valueOf(tpIdFromDb)).build();

            if (tp != null) {
                // update
                players.remove(tpServerIdFromDb);
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newUpdate(uri);
                // Category and label are set on the model before asContentValues, so the updated
                // row receives them; the label comes from the response, not from the database.
                tp.category = categoryFromDb;
                tp.categoryLabel = categoryToLabelMapping.get(categoryFromDb);
                builder.withValues(tp.asContentValues());
                batch.add(builder.build());
                syncResult.stats.numUpdates++;
            } else {
                // delete row
                batch.add(ContentProviderOperation.newDelete(uri).build());
                syncResult.stats.numDeletes++;
            }
        }

        topPlayersCursor.close();


        // Every player still in a map has no stored row in its category, so it gets a new row.
        for (Map.Entry<String, Map<Long, TopPlayersAndScores>> entry : categoriesAndPlayers.entrySet()) {
            String cat = entry.getKey();
            for (TopPlayersAndScores tp : entry.getValue().values()) {
                // insert
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newInsert(ProviderContract.TOP_PLAYERS_AND_SCORES_URI);
                // Inserted rows take their category from the outer map key and their label from
                // the response mapping, the same way as updates.
                tp.category = cat;
                tp.categoryLabel = categoryToLabelMapping.get(cat);
                builder.withValues(tp.asContentValues());
                batch.add(builder.build());
                syncResult.stats.numInserts++;
            }
        }

        try {
            // One batch covers all categories. A failure is logged and flagged on syncResult
            // instead of being thrown.
            cp.applyBatch(batch);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "performDownload()", e);
            syncResult.databaseError = true;
        }
        // Notifying with syncToNetwork false refreshes observers without requesting another
        // upload.
        cp.getContext()
                .getContentResolver()
                .notifyChange(ProviderContract.TOP_PLAYERS_AND_SCORES_URI,
                        null, false);
    }

    @Override
    protected String getRequestMethod() {
        return "GET";
    }

    @Override
    protected URL getURL() {
        // Builds the relative spec "TopPlayers.php?PositionCount=3", and the int 3 is appended as
        // its decimal text.
        StringBuilder spec = new StringBuilder(SPEC);
        spec.append(
                "?").append(
                "PositionCount").append(
                "=").append(
                        3);
        try {
            return new URL(API_BASE_URL, spec.toString());
        } catch (MalformedURLException e) {
            // The message includes the full spec, so the failing query string is visible in the
            // exception.
            throw new IllegalStateException(MSportsApplication.getAppContext()
                    .getString(R.string.incorrect_url_to_service)
                    + SPEC + ": " + spec.toString());
        }
    }

    /**
     * Represents category from json file TopPlayers.php
     */
    public static class Category {
        /**
         * Category key. It is matched against the stored category column and copied into each
         * player's row.
         */
        public String category;
        /**
         * Human-readable label, copied into every player row of this category on update and
         * insert.
         */
        public String categoryLabel;
        /**
         * Players of this category. Each entry is keyed by its server id when the response is
         * processed.
         */
        public List<TopPlayersAndScores> playersAndScores;
    }

    /**
     * Each constant overrides getNameResId to return the string resource for its category name.
     */
    public enum TopPlayersCategory {
        EVAL {
            @Override
            public int getNameResId() {
                return R.string.top_players_eval;
            }
        },
        POINTS {
            @Override
            public int getNameResId() {
                return R.string.top_players_points;
            }
        },
        REBOUNDS {
            @Override
            public int getNameResId() {
                return R.string.top_players_rebounds;
            }
        },
        ASSISTS {
            @Override
            public int getNameResId() {
                return R.string.top_players_assists;
            }
        },
        BLOCKS {
            @Override
            public int getNameResId() {
                return R.string.top_players_blocks;
            }
        },
        STEALS {
            @Override
            public int getNameResId() {
                return R.string.top_players_steals;
            }
        },
        EFFECTIVENESS3POINTS {
            @Override
            public int getNameResId() {
                return R.string.top_players_effectivenes_3_points;
            }
        },
        EFFECTIVENESS2POINTS {
            @Override
            public int getNameResId() {
                return R.string.top_players_effectivenes_2_points;
            }
        },
        EFFECTIVENESS1POINT {
            @Override
            public int getNameResId() {
                return R.string.top_players_effectivenes_1_points;
            }
        },
        M {
            @Override
            public int getNameResId() {
                return R.string.top_players_M;
            }
        },
        B {
            @Override
            public int getNameResId() {
                return R.string.top_players_B;
            }
        },
        A {
            @Override
            public int getNameResId() {
                return R.string.top_players_A;
            }
        },
        S {
            @Override
            public int getNameResId() {
                return R.string.top_players_S;
            }
        };

        /**
         * Returns name resource ID.
         *
         * @return resource ID to value
         */
        public abstract int getNameResId();
    }
}
