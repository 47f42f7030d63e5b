package pl.com.tt.msport.ws.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.ParseException;
import java.util.Date;

/**
 * Holds one regular-season match and writes it into row values through fillAttributes; fillModel
 * reads part of it back. It has the same fields and column names as the play-off schedule, so rows
 * from both are handled alike.
 */
public class SeasonSchedule extends StoreableModelAbstract {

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

    /**
     * A null matchDate becomes an empty string instead of being formatted; null Integer scores are
     * stored as null columns.
     */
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

    /**
     * Restores only match number, round, date and both team names; logos, scores and location keep
     * their current values. Missing columns throw IllegalArgumentException. A row written with a
     * null matchDate holds "", which df.parse rejects with ParseException, so the stack trace is
     * printed and matchDate stays as it was, null on a new object.
     */
    @Override
    public void fillModel(Cursor cursor) {
        matchNumber = cursor.getInt(cursor.getColumnIndexOrThrow("match_number"));
        matchRound = cursor.getInt(cursor.getColumnIndexOrThrow("match_round"));
        try {
            matchDate = df.parse(cursor.getString(cursor.getColumnIndexOrThrow("match_date")));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        team0Name = cursor.getString(cursor.getColumnIndexOrThrow("team_0_name"));
        team1Name = cursor.getString(cursor.getColumnIndexOrThrow("team_1_name"));
    }
}
