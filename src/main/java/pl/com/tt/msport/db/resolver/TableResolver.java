/*
 * Turns a provider URI into one SQLite call on a fixed table through the database helper. Update,
 * delete and query share one rule: when the path has more than one segment, the caller's selection
 * and arguments are discarded. They are replaced by key=? bound to the last segment, so "a/b/c"
 * keys on "c". Insert ignores the path and appends the new row id to the URI it was given.
 */
package pl.com.tt.msport.db.resolver;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import pl.com.tt.msport.db.MsportDatabaseHelper;
import pl.com.tt.msport.db.OperationResolver;

/**
 * Serves one table: "<table>" passes the caller's selection through, "<table>/<key>" acts on the
 * rows whose key column holds the last segment. Inserted values carry their own key.
 */
abstract class TableResolver implements OperationResolver {

    private final MsportDatabaseHelper dbHelper;
    private final String table;
    private final String keySelection;

    TableResolver(MsportDatabaseHelper dbHelper, String table, String keyColumn) {
        this.dbHelper = dbHelper;
        this.table = table;
        // Built once; with key _id and "game_stats/7" this gives "_id=?" with the argument "7",
        // bound as a parameter rather than pasted in.
        this.keySelection = keyColumn + "=?";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (uri.getPathSegments().size() > 1) {
            selection = keySelection;
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        return dbHelper.getWritableDatabase().update(table, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (uri.getPathSegments().size() > 1) {
            selection = keySelection;
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        return dbHelper.getWritableDatabase().delete(table, selection, selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().size() > 1) {
            selection = keySelection;
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        return dbHelper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow throws SQLException instead of returning -1, so a returned URI always
        // carries a real row id.
        long entryId = dbHelper.getWritableDatabase().insertOrThrow(table, null, values);
        return ContentUris.withAppendedId(uri, entryId);
    }
}
