/*
 * Contract for models that turn themselves into ContentValues rows and refill their fields from a
 * Cursor row.
 */
package pl.com.tt.msport.ws.model;

import android.content.ContentValues;
import android.database.Cursor;

public interface StorableModel {
    ContentValues asContentValues();
    void fillAttributes(ContentValues ret);
    void fillModel(Cursor cursor);
}
