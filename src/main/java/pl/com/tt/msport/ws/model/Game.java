/*
 * Holds one match with two teams' names, logos and scores, its status and timing, and its list of
 * events, and maps the scalar fields to and from a database row. contentValues and fromCursor use
 * the same column names and a shared ISO date formatter for modificationDate. Events are not
 * written by contentValues nor read by fromCursor; each GameEvent builds its own row. The STATUS_
 * constants give the values expected in the status field.
 */
package pl.com.tt.msport.ws.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import pl.com.tt.msport.util.AppUtils;

public class Game {


    /**
     * Value 0; the status field starts here on a new object until something assigns it.
     */
    public static final int STATUS_NONE = 0;

    /**
     * Nie zostal jeszcze rozpoczety.
     */
    public static final int STATUS_PENDING = 1;

    /**
     * W trakcie trwania meczu (na zywo)
     */
    public static final int STATUS_RUNNING = 2;

    /**
     * Mecz zakonczony.
     */
    public static final int STATUS_FINISHED = 3;

    /**
     * Dogrywka
     */
    public static final int STATUS_EXTRA_TIME = 4;

    /**
     * przerwa
     */
    public static final int STATUS_BREAK = 5;

    private long gameId;
    private String team0LogoUrl;
    private String team1LogoUrl;
    private String team0Name;
    private String team1Name;
    private int team0Score;
    private int team1Score;
    /**
     * Expected to hold one of the STATUS_ constants, from STATUS_NONE (0) to STATUS_BREAK (5).
     */
    private int status;
    private String statusDescription;
    private String time;
    private List<GameEvent> events;
    private int quarter;
    private Date modificationDate;

    /**
     * A single ISO formatter shared by all Game objects, used both to write and to parse
     * modification_date so the stored text can be read back.
     */
    private static final DateFormat df = AppUtils.createIsoDateFormat();

    /**
     * modificationDate must be non-null, since it goes through df.format. The game id goes into
     * server_id, the key fromCursor reads it from.
     */
    public ContentValues contentValues() {
        ContentValues ret = new ContentValues();
        ret.put("server_id", gameId);
        ret.put("team_0_logo_url", team0LogoUrl);
        ret.put("team_1_logo_url", team1LogoUrl);
        ret.put("team_0_name", team0Name);
        ret.put("team_1_name", team1Name);
        ret.put("team_0_score", team0Score);
        ret.put("team_1_score", team1Score);
        ret.put("status", status);
        ret.put("statusDescription", statusDescription);
        ret.put("quarter", quarter);
        ret.put("time", time);
        ret.put("modification_date", df.format(modificationDate));
        return ret;
    }

    /**
     * Uses getColumnIndexOrThrow, so a row missing any of these columns throws
     * IllegalArgumentException instead of returning a default. If modification_date cannot be
     * parsed the stack trace is printed and modificationDate keeps its previous value. events is
     * left untouched.
     */
    public void fromCursor(Cursor cursor) {
        gameId = cursor.getLong(cursor.getColumnIndexOrThrow("server_id"));
        team0LogoUrl = cursor.getString(cursor.getColumnIndexOrThrow("team_0_logo_url"));
        team1LogoUrl = cursor.getString(cursor.getColumnIndexOrThrow("team_1_logo_url"));
        team0Name = cursor.getString(cursor.getColumnIndexOrThrow("team_0_name"));
        team1Name = cursor.getString(cursor.getColumnIndexOrThrow("team_1_name"));
        team0Score = cursor.getInt(cursor.getColumnIndexOrThrow("team_0_score"));
        team1Score = cursor.getInt(cursor.getColumnIndexOrThrow("team_1_score"));
        status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        statusDescription = cursor.getString(cursor.getColumnIndexOrThrow("statusDescription"));
        quarter = cursor.getInt(cursor.getColumnIndexOrThrow("quarter"));
        time = cursor.getString(cursor.getColumnIndexOrThrow("time"));
        try {
            modificationDate = df.parse(cursor.getString(cursor.getColumnIndexOrThrow("modification_date")));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the primitive id boxed as a Long.
     */
    public Long getGameId() {
        return gameId;
    }

    /**
     * statusDescription is only included when it is non-null.
     */
    @Override
    public String toString() {
        return "Game{" +
                "gameId=" + gameId +
                ", team0LogoUrl='" + team0LogoUrl + '\'' +
                ", team1LogoUrl='" + team1LogoUrl + '\'' +
                ", team0Name='" + team0Name + '\'' +
                ", team1Name='" + team1Name + '\'' +
                ", team0Score=" + team0Score +
                ", team1Score=" + team1Score +
                ", status=" + status +
                (statusDescription == null ? "" : ", statusDescription=" + statusDescription) + ", quarter=" + quarter +
                ", time='" + time + '\'' +
                ", events=" + events +
                ", modificationDate=" + modificationDate +
                '}';
    }

    /**
     * Requires events to be non-null; neither fromCursor nor contentValues fills it.
     */
    public int getEventsCount() {
        return events.size();
    }

    public List<GameEvent> getEvents() {
        return events;
    }

    /**
     * A single timed event in a match; contentValues builds its own row with id, description and
     * time.
     */
    public static class GameEvent {

        long eventId;
        String description;
        String time;

        public GameEvent() {
        }

        public ContentValues contentValues() {
            ContentValues ret = new ContentValues();
            ret.put("event_id", eventId);
            ret.put("description", description);
            ret.put("time", time);
            return ret;
        }

        @Override
        public String toString() {
            return "GameEvent{" +
                    "eventId=" + eventId +
                    ", description='" + description + '\'' +
                    ", time='" + time + '\'' +
                    '}';
        }

        public long getEventId() {
            return eventId;
        }

        public String getDescription() {
            return description;
        }

        public String getTime() {
            return time;
        }
    }
}
