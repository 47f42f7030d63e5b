/*
 * Holds one MVP voting entry for a team member, with its active window and vote count, and
 * converts it to a database row. contentValues builds a fresh ISO date formatter on each call to
 * format the two dates.
 */
package pl.com.tt.msport.ws.model;

import android.content.ContentValues;

import java.text.DateFormat;
import java.util.Date;

import pl.com.tt.msport.util.AppUtils;

public class MvpVote {

    public boolean active;
    public Date activeFromDate;
    public Date activeToDate;
    public String firstName;
    public String illustrationImageUrl;
    public String lastName;
    public int playerNumber;
    public String role;
    public long teamMemberId;
    public int voteCount;
    public long voteId;

    /**
     * Both activeFromDate and activeToDate must be non-null, since each is passed to df.format.
     * active is put as a boolean, stored by SQLite as 1 or 0; every other field maps directly to
     * one column.
     */
    public ContentValues contentValues() {
        DateFormat df = AppUtils.createIsoDateFormat();
        ContentValues ret = new ContentValues();
        ret.put("active", active);
        ret.put("active_from_date", df.format(activeFromDate));
        ret.put("active_to_date", df.format(activeToDate));
        ret.put("first_name", firstName);
        ret.put("illustration_image_url", illustrationImageUrl);
        ret.put("last_name", lastName);
        ret.put("player_number", playerNumber);
        ret.put("role", role);
        ret.put("team_member_id", teamMemberId);
        ret.put("vote_count", voteCount);
        ret.put("vote_id", voteId);
        return ret;
    }
}
