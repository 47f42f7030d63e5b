package pl.com.tt.msport.db.resolver;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import pl.com.tt.msport.db.MsportDatabaseHelper;
import pl.com.tt.msport.db.OperationResolver;

/**
 * Serves the gallery_photo table. In "gallery_photo/<galleryId>" the segment is the gallery_id
 * text, not a row id: query, update and delete act on every photo of that gallery. The bare
 * "gallery_photo" passes the caller's selection through.
 */
public class PhotoResolver implements OperationResolver {

    private static final String TABLE = "gallery_photo";
    private static final String GALLERY_ID_SELECTION = "gallery_id=?";

    private final MsportDatabaseHelper dbHelper;

    private PhotoResolver(MsportDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public static OperationResolver create(MsportDatabaseHelper dbHelper) {
        return new PhotoResolver(dbHelper);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (uri.getPathSegments().size() > 1) {
            selection = GALLERY_ID_SELECTION;
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        return dbHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (uri.getPathSegments().size() > 1) {
            selection = GALLERY_ID_SELECTION;
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        return dbHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().size() > 1) {
            selection = GALLERY_ID_SELECTION;
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        return dbHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * The values carry their own gallery_id.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long entryId = dbHelper.getWritableDatabase().insertOrThrow(TABLE, null, values);
        return ContentUris.withAppendedId(uri, entryId);
    }
}
