/*
 * Holds one play-off match (number, round, date, teams, logos, scores, location) and writes it
 * into database row values through the inherited fillAttributes hook. Loading from a Cursor is not
 * supported and throws.
 */
package pl.com.tt.msport.ws.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

public class PlayOffSchedule extends StoreableModelAbstract {

    public int matchNumber;
    public int matchRound;
    public Date matchDate;
    public String team0Name;
    public String team1Name;
    public String team0LogoUrl;
    public String team1LogoUrl;
    public Integer team0Score;
    public Integer team1Score;
    public String location;

    @Override
    public void fillAttributes(final ContentValues ret) {
        ret.put("location", location);
        ret.put("match_date", matchDate != null ? df.format(matchDate) : "");
        ret.put("match_number", matchNumber);
        ret.put("match_round", matchRound);
        ret.put("team_0_logo_url", team0LogoUrl);
        ret.put("team_0_name", team0Name);
        ret.put("team_0_score", team0Score);
        ret.put("team_1_logo_url", team1LogoUrl);
        ret.put("team_1_name", team1Name);
        ret.put("team_1_score", team1Score);
    }

    @Override
    public void fillModel(Cursor cursor) {
        throw new UnsupportedOperationException("Not implemented!");
    }
}
