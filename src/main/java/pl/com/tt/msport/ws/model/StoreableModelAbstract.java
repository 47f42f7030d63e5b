/*
 * Base for models that are written to and read from Android database rows. The final methods
 * handle only the server_id column and pass the remaining columns to the subclass hooks
 * fillAttributes and fillModel.
 */
package pl.com.tt.msport.ws.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.DateFormat;

import pl.com.tt.msport.util.AppUtils;

public abstract class StoreableModelAbstract implements StorableModel {

    protected transient DateFormat df = AppUtils.createIsoDateFormat();
    public Long serverId;

    @Override
    public final ContentValues asContentValues() {
        ContentValues ret = new ContentValues();
        ret.put("server_id", serverId);
        fillAttributes(ret);
        return ret;
    }

    /**
     * Fill in this object attributes from object ``cursor``.
     */
    public final void fromCursor(Cursor cursor) {
        // This throws IllegalArgumentException when the row has no server_id column, and it does
        // so before fillModel runs.
        serverId = cursor.getLong(cursor.getColumnIndexOrThrow("server_id"));
        fillModel(cursor);
    }
}
