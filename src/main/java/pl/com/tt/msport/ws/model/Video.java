/*
 * Video metadata converted to ContentValues for local storage. The publish date is written as a
 * string through an ISO date format shared by all instances.
 */
package pl.com.tt.msport.ws.model;

import android.content.ContentValues;

import java.text.DateFormat;
import java.util.Date;

import pl.com.tt.msport.util.AppUtils;

public class Video {

    private static DateFormat df = AppUtils.createIsoDateFormat();
    public String videoId;
    public String title;
    public String description;
    public Date publishedAt;
    public String thumbnailsDefault;

    public ContentValues asContentValues() {
        ContentValues cv = new ContentValues(5);
        cv.put("videoId", videoId);
        cv.put("title", title);
        cv.put("description", description);
        // publishedAt must be non-null, because DateFormat.format throws NullPointerException on
        // null. It is stored under the key modificationDate.
        cv.put("modificationDate", df.format(publishedAt));
        cv.put("thumbnailUrl", thumbnailsDefault);
        return cv;
    }
}
