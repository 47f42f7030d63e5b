/*
 * Describes a photo gallery with its activity window and its list of photos, and produces database
 * rows for the gallery and for each photo. Gallery.contentValues writes only the gallery header
 * (id, dates, active flag), not the photos; each GalleryItem writes its own row and can be read
 * back from a Cursor by fillModel using the same column names. Setters let a caller stamp the
 * gallery id, dates and flag before the rows are built.
 */
package pl.com.tt.msport.ws.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import pl.com.tt.msport.util.AppUtils;

public class Gallery {

    private String galleryId;
    private List<GalleryItem> photos;
    private boolean isActive;
    private Date activeToDate;
    private Date activeFromDate;
    /**
     * Per-instance ISO date formatter used by contentValues. It is transient so serializers that
     * honour the modifier skip it.
     */
    private transient DateFormat df = AppUtils.createIsoDateFormat();

    /**
     * Both activeFromDate and activeToDate must be set, since each is passed to df.format. The row
     * has four columns, matching the initial capacity of 4.
     */
    public ContentValues contentValues() {
        ContentValues cv = new ContentValues(4);
        cv.put("gallery_id", galleryId);
        cv.put("active_from", df.format(activeFromDate));
        cv.put("active_to", df.format(activeToDate));
        cv.put("is_active", isActive);
        return cv;
    }

    public String getGalleryId() {
        return galleryId;
    }

    public List<GalleryItem> getItems() {
        return photos;
    }

    @Override
    public String toString() {
        return "Gallery{" +
                "items=" + photos +
                ", isActive=" + isActive +
                ", activeToDate=" + activeToDate +
                ", activeFromDate=" + activeFromDate +
                ", globalGalleryId=" + galleryId +
                '}';
    }

    public void setGalleryId(String galleryId) {
        this.galleryId = galleryId;
    }

    public void setActiveFromDate(Date activeFromDate) {
        this.activeFromDate = activeFromDate;
    }

    public void setActiveToDate(Date activeToDate) {
        this.activeToDate = activeToDate;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

   /**
    * One photo in the gallery, with its URLs, tag, uploader name and vote data.
    */
   public static class GalleryItem {
        public String galleryId;
        public long imageId;
        public String fullUrl;
        public String thumbnailUrl;
        public String tag;
        public int voteCount;
        public String username;
        public int voteStatus;

        public GalleryItem() {
        }

        /**
         * Note the column names differ from the fields: fullUrl is stored as "url" and voteStatus
         * as "voted". galleryId should be set, for example through setGalleryId, before this is
         * called so the row links to its gallery.
         */
        public ContentValues contentValues() {
        ContentValues cv = new ContentValues(7);
        cv.put("gallery_id", galleryId);
        cv.put("image_id", imageId);
        cv.put("vote_count", voteCount);
        cv.put("tag", tag);
        cv.put("username", username);
        cv.put("url", fullUrl);
        cv.put("thumbnailUrl", thumbnailUrl);
        cv.put("voted", voteStatus);
        return cv;
    }

        public long getImageId() {
            return imageId;
        }

        public void setGalleryId(String galleryId) {
            this.galleryId = galleryId;
        }

        /**
         * Inverse of contentValues: reads the current cursor row by the same column names, so
         * "url" fills fullUrl and "voted" fills voteStatus.
         */
        public void fillModel(Cursor cursor) {
            int columnId = cursor.getColumnIndex("gallery_id");
            this.galleryId = cursor.getString(columnId);
            columnId = cursor.getColumnIndex("image_id");
            this.imageId = cursor.getLong(columnId);
            columnId = cursor.getColumnIndex("vote_count");
            this.voteCount = cursor.getInt(columnId);
            columnId = cursor.getColumnIndex("tag");
            this.tag = cursor.getString(columnId);
            columnId = cursor.getColumnIndex("username");
            this.username = cursor.getString(columnId);
            columnId = cursor.getColumnIndex("thumbnailUrl");
            this.thumbnailUrl = cursor.getString(columnId);
            columnId = cursor.getColumnIndex("url");
            this.fullUrl = cursor.getString(columnId);
            columnId = cursor.getColumnIndex("voted");
            this.voteStatus = cursor.getInt(columnId);
        }
    }
}
