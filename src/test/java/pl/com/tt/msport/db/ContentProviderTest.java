/*
 * Checks the values the content provider returns to its callers: the uri returned by insert must
 * name the new row, and update must return how many rows it changed. Each check reads the table
 * back through SyncHost.rows to see that the change landed where the returned values say it did.
 */
package pl.com.tt.msport.db;

import static org.junit.Assert.assertEquals;
import static pl.com.tt.msport.SyncHost.rows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The provider's answers to its callers: the uri of an inserted row, the number of rows an update changed. */
@RunWith(RobolectricTestRunner.class)
public class ContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void insertedUriNamesTheInsertedRow() {
        // A table yields ["new"] only if the update through the returned uri reached the inserted
        // row and that row is the table's only one.
        assertEquals(Arrays.asList("new"), renamedThroughInsertedUri(ProviderContract.GALLERY_ITEM_URI, "tag"));
        assertEquals(Arrays.asList("new"), renamedThroughInsertedUri(ProviderContract.YOUTUBE_VIDEO_URI, "title"));
        assertEquals(Arrays.asList("new"),
                renamedThroughInsertedUri(ProviderContract.TOP_PLAYERS_AND_SCORES_URI, "last_name"));
    }

    @Test
    public void updateCountsTheRowsItChanged() {
        ContentValues title = new ContentValues();
        title.put("title", "Mecz");
        Uri description = resolver.insert(ProviderContract.GALLERY_DESCRIPTION_URI, title);
        // Updating through the returned row uri must count exactly 1.
        assertEquals(1, resolver.update(description, title, null, null));

        ContentValues active = new ContentValues();
        active.put("gallery_id", "mobile_3");
        active.put("is_active", 1);
        resolver.insert(ProviderContract.ACTIVE_GALLERY_URI, active);
        active.put("is_active", 0);
        // An update by selection on the table uri must also report the one row it matched.
        assertEquals(1, resolver.update(ProviderContract.ACTIVE_GALLERY_URI, active, "gallery_id=?",
                new String[] {"mobile_3"}));
        // One row remains, now with is_active 0, so the update did not add a row.
        assertEquals(Arrays.asList("mobile_3 0"),
                rows(ProviderContract.ACTIVE_GALLERY_URI, null, null, "gallery_id", "is_active"));
    }

    /** Inserts a row with the column "old", sets it to "new" through the uri insert returned, and reads the table's column. */
    private List<String> renamedThroughInsertedUri(Uri table, String column) {
        // The same ContentValues is reused; the second put replaces "old" with "new" in the same
        // column.
        ContentValues values = new ContentValues();
        values.put(column, "old");
        Uri inserted = resolver.insert(table, values);
        values.put(column, "new");
        resolver.update(inserted, values, null, null);
        // With a single column, each string in the list is just that column's value.
        return rows(table, null, null, column);
    }
}
