/*
 * Builds one list of schedule entries from the season and play-off tables by merging their
 * cursors.
 */
package pl.com.tt.msport.db.dao;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MergeCursor;

import java.util.ArrayList;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.ws.model.SeasonSchedule;

public class ScheduleDao {

    public static ArrayList<SeasonSchedule> getSchedules() {
        ArrayList<SeasonSchedule> schedules = new ArrayList<>();
        ContentResolver contentResolver = MSportsApplication.getAppContext().getContentResolver();

        // Each query is sorted by match date on its own, and both use the same MatchColumns
        // projection, so SeasonSchedule.fromCursor can read rows from either table.
        Cursor[] cursors = {
                contentResolver.query(
                        ProviderContract.SEASON_SCHEDULE_URI,
                        DatabaseContract.SeasonScheduleTable.PROJECTION,
                        null,
                        null,
                        DatabaseContract.SeasonScheduleTable.MATCH_DATE + " ASC"),
                contentResolver.query(
                        ProviderContract.PLAY_OFF_SCHEDULE_URI,
                        DatabaseContract.PlayOffScheduleTable.PROJECTION,
                        null,
                        null,
                        DatabaseContract.PlayOffScheduleTable.MATCH_DATE + " ASC")
        };

        // MergeCursor returns every season row first, then the play-off rows. The result is
        // ordered by date within each table but not across the two. A new MergeCursor starts
        // before the first row, so the loop begins at row 0.
        MergeCursor data = new MergeCursor(cursors);
        while (data.moveToNext()) {
            SeasonSchedule schedule = new SeasonSchedule();
            schedule.fromCursor(data);
            schedules.add(schedule);
        }
        // Closing the merge cursor closes both underlying cursors.
        data.close();
        return schedules;
    }
}
