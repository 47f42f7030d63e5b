package pl.com.tt.msport.ws.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Holds one team's row in the season standings (position, name, logo, points, matches, wins,
 * losses, rating) and writes it into row values through fillAttributes. Each field maps to one
 * column.
 */
public class SeasonStatistic extends StoreableModelAbstract {
    public int rankingPosition;
    public String teamName;
    public String teamLogoUrl;
    public int points;
    public int matchCount;
    public int winCount;
    public int loseCount;
    public float rating;

    @Override
    public void fillAttributes(ContentValues ret) {
        ret.put("ranking_position", rankingPosition);
        ret.put("team_name", teamName);
        ret.put("team_logo_url", teamLogoUrl);
        ret.put("points", points);
        ret.put("match_count", matchCount);
        ret.put("win_count", winCount);
        ret.put("lose_count", loseCount);
        ret.put("rating", rating);
    }

    /**
     * Throws UnsupportedOperationException on every call, so standings can only be written this
     * way, not loaded.
     */
    @Override
    public void fillModel(Cursor cursor) {
        throw new UnsupportedOperationException("Not implemented!");
    }
}
