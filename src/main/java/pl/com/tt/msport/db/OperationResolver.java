/*
 * Contract for per-table resolvers, mirroring ContentProvider's update, delete, query and insert
 * signatures; UriRouter picks the implementation for each URI.
 */
package pl.com.tt.msport.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Interfejs dla rezolwerów.
 */
public interface OperationResolver {

    int update(Uri uri, ContentValues values, String selection, String[] selectionArgs);
    int delete(Uri uri, String selection, String[] selectionArgs);
    Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);
    Uri insert(Uri uri, ContentValues values);
}
