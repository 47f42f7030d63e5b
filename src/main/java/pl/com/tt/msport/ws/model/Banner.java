/*
 * Holds one banner's image, link, active flag, colours and duration, and converts it to and from a
 * database row. toContentValues writes each field under a column name, and the static fillModel
 * reads a Cursor row back by the same names, so the two must be changed together. Getters are the
 * only read access to the fields.
 */
package pl.com.tt.msport.ws.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class Banner implements Serializable {
    private String image1;
    private String url;
    private boolean isActive;
    private String separatorColor;
    private String backgroundColor;
    private long duration;

    public String getImage() {
        return image1;
    }

    public String getUrl() {
        return url;
    }

    public boolean isActive() {
        return isActive;
    }

    public String getSeparatorColor() {
        return separatorColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Builds a row keyed by the column names fillModel expects. Note the url field goes under
     * "banner_url", and isActive is put as a boolean, which SQLite stores as 1 or 0.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("image1", image1);
        cv.put("banner_url", url);
        cv.put("is_active", isActive);
        cv.put("separatorColor", separatorColor);
        cv.put("backgroundColor", backgroundColor);
        cv.put("duration", duration);
        return cv;
    }

    /**
     * Reads the row the cursor is currently positioned on, looking up each column by name.
     * is_active is turned back into a boolean by comparing with 1, so a row written from true
     * (stored 1) gives isActive true and any other value gives false.
     */
    public static Banner fillModel(Cursor cursor) {
        Banner banner = new Banner();
        int columnId = cursor.getColumnIndex("image1");
        banner.image1 = cursor.getString(columnId);
        columnId = cursor.getColumnIndex("banner_url");
        banner.url = cursor.getString(columnId);
        columnId = cursor.getColumnIndex("is_active");
        banner.isActive = cursor.getInt(columnId) == 1;
        columnId = cursor.getColumnIndex("separatorColor");
        banner.separatorColor = (cursor.getString(columnId));
        columnId = cursor.getColumnIndex("backgroundColor");
        banner.backgroundColor = (cursor.getString(columnId));
        columnId = cursor.getColumnIndex("duration");
        banner.duration = (cursor.getInt(columnId));
        return banner;
    }
}
