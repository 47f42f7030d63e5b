/*
 * Describes a gallery summary (title, type, dates, photo count, header photo) and maps it to and
 * from a database row through the StorableModel contract. Only asContentValues and fillModel are
 * implemented; fillAttributes throws. The photos list is never written or read by these methods.
 * GalleryPhoto is a separate row type with its own id and two URLs.
 */
package pl.com.tt.msport.ws.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

public class GalleryDescription implements StorableModel {
    public String galleryId;
    public String title;
    public String type;
    public String date;
    public String modificationDate;
    public int count;
    public GalleryPhoto galleryPhoto;
    public List<GalleryPhoto> photos;

    /**
     * galleryPhoto must be non-null because its fullUrl is copied into big_thumbnail_url; the
     * photos list is not part of this row.
     */
    @Override
    public ContentValues asContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("gallery_id", galleryId);
        cv.put("title", title);
        cv.put("type", type);
        cv.put("date", date);
        cv.put("modification_date", modificationDate);
        cv.put("count", count);
        cv.put("big_thumbnail_url", galleryPhoto.fullUrl);
        return cv;
    }

    /**
     * Throws UnsupportedOperationException on every call; asContentValues is the only supported
     * way to build a row here.
     */
    @Override
    public void fillAttributes(ContentValues ret) {
        throw new UnsupportedOperationException();
    }

    /**
     * Reads the current row by column name. A new GalleryPhoto is created and big_thumbnail_url is
     * placed in its thumbnailUrl, although asContentValues filled that column from fullUrl, so
     * after loading the URL is found in galleryPhoto.thumbnailUrl.
     */
    @Override
    public void fillModel(Cursor cursor) {
        int columnId = cursor.getColumnIndex("gallery_id");
        this.galleryId = cursor.getString(columnId);

        columnId = cursor.getColumnIndex("title");
        this.title = cursor.getString(columnId);

        columnId = cursor.getColumnIndex("type");
        this.type = cursor.getString(columnId);

        columnId = cursor.getColumnIndex("date");
        this.date = cursor.getString(columnId);

        columnId = cursor.getColumnIndex("modification_date");
        this.modificationDate = cursor.getString(columnId);

        columnId = cursor.getColumnIndex("count");
        this.count = cursor.getInt(columnId);

        columnId = cursor.getColumnIndex("big_thumbnail_url");
        this.galleryPhoto = new GalleryPhoto();
        this.galleryPhoto.thumbnailUrl = cursor.getString(columnId);
    }

    /**
     * A single photo row linked to a gallery by galleryId; asContentValues and fillModel use the
     * same three column names, and fillAttributes throws.
     */
    public static class GalleryPhoto implements StorableModel {
        public String galleryId;
        public String fullUrl;
        public String thumbnailUrl;

        @Override
        public ContentValues asContentValues() {
            ContentValues cv = new ContentValues();
            cv.put("gallery_id", galleryId);
            cv.put("thumbnail_url", thumbnailUrl);
            cv.put("full_url", fullUrl);
            return cv;
        }

        @Override
        public void fillAttributes(ContentValues ret) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void fillModel(Cursor cursor) {
            int columnId = cursor.getColumnIndex("gallery_id");
            this.galleryId = cursor.getString(columnId);
            columnId = cursor.getColumnIndex("thumbnail_url");
            this.thumbnailUrl = cursor.getString(columnId);
            columnId = cursor.getColumnIndex("full_url");
            this.fullUrl = cursor.getString(columnId);
        }
    }
}
