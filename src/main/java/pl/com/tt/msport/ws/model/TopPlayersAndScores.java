/*
 * Leaderboard entry that holds a player's name, photo URL, score and category as strings. Its
 * columns match one-to-one between fillAttributes and fillModel, so together with the base class
 * an entry round-trips through asContentValues and fromCursor.
 */
package pl.com.tt.msport.ws.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Top players stats and scores. All fields are Strings.
 */
public class TopPlayersAndScores extends StoreableModelAbstract {

    public String firstName;
    public String lastName;
    public String smallPlayerPhotoUrl;
    public String score;
    public String category;
    public String categoryLabel;

    @Override
    public void fillAttributes(ContentValues ret) {
        // asContentValues has already put server_id, so this put replaces it with the same value.
        ret.put("server_id", serverId);
        ret.put("first_name", firstName);
        ret.put("last_name", lastName);
        ret.put("small_player_photo_url", smallPlayerPhotoUrl);
        ret.put("score", score);
        ret.put("category", category);
        ret.put("category_label", categoryLabel);

    }

    @Override
    public void fillModel(Cursor cursor) {
        // Each getColumnIndexOrThrow throws if the query did not select that column. serverId is
        // read by fromCursor, not here.
        this.firstName = cursor.getString(cursor.getColumnIndexOrThrow("first_name"));
        this.lastName = cursor.getString(cursor.getColumnIndexOrThrow("last_name"));
        this.smallPlayerPhotoUrl = cursor.getString(cursor.getColumnIndexOrThrow("small_player_photo_url"));
        this.score = cursor.getString(cursor.getColumnIndexOrThrow("score"));
        this.category = cursor.getString(cursor.getColumnIndexOrThrow("category"));
        this.categoryLabel = cursor.getString(cursor.getColumnIndexOrThrow("category_label"));
    }
}
