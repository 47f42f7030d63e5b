/*
 * Downloads the galleries for one gallery id and optional user name and mirrors them into the
 * local gallery and gallery item tables. getURL reads galleryId and username from the command's
 * extras to build the query. performDownload maps the downloaded galleries by gallery id and walks
 * the stored galleries. An unmatched gallery is deleted together with its items. A matched gallery
 * is updated, and its items are reconciled by image id in a nested cursor pass. Galleries with no
 * local row, along with their items, go into a second batch that is applied after the first.
 * Observers of both tables are notified afterwards.
 */
package pl.com.tt.msport.sync.commands;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.util.JsonParser;
import pl.com.tt.msport.ws.model.Gallery;
import pl.com.tt.msport.ws.model.Gallery.GalleryItem;

/**
 * Sync command downloading Gallery data
 */
public class GetUserGalleryCommand extends AbstractSyncCommand {

    private static final String TAG = "GetGalleryCommand";
    /**
     * The pieces join into a query such as "UsersGallery.php?galleryId=<id>&username=<name>"; SPEC
     * supplies the "?" and USERNAME supplies the "&".
     */
    private static final String SPEC = "UsersGallery.php?";
    private static final String GALLERY_ID = "galleryId=";
    private static final String USERNAME = "&username=";
    /**
     * Written by getURL from the extras; performDownload uses its own local value read from each
     * cursor row.
     */
    private String galleryId;
    private String username;

    
	@Override
	protected boolean isUploadNeeded() {
		return false;
	}

	@Override
	protected void performDownload(InputStream is,
			ContentProviderClient provider, SyncResult syncResult) throws UnsupportedEncodingException {
		
		TypeToken<List<Gallery>> galleryListType = new TypeToken<List<Gallery>>() {};
		List<Gallery> result = JsonParser.getInstance().fromJson(is, galleryListType);
		
		final ContentProvider cp = provider.getLocalContentProvider();

		// build batch operation processing over gallery table
        ArrayList<ContentProviderOperation> galleryBatch = new ArrayList<ContentProviderOperation>();
        
        // read from database
        Cursor c = cp.query(ProviderContract.GALLERY_URI,
                DatabaseContract.GalleryTable.PROJECTION, null, null, null);
        
		Map<String, Gallery> mapGalleries = null;
		// A null parse result is treated as an empty download, so every stored gallery and its
		// items are scheduled for deletion.
		if (result == null) {
			mapGalleries = new HashMap<String, Gallery>(0);
		} else {
			Log.d(TAG, "performDownload: Gallery: " + result.toString());
			mapGalleries = new HashMap<String, Gallery>(result.size());
			for (Gallery gallery: result) {
				// Keyed by the server gallery id, which is the value stored in the gallery_id
				// column and compared against each cursor row.
				mapGalleries.put(gallery.getGalleryId(), gallery);
			}
		}
		
		
		// process galleries stored in database
        while (c.moveToNext()) {

        	String galleryId = c.getString(c.getColumnIndexOrThrow("gallery_id"));
			Long galleryLocalId = c.getLong(c.getColumnIndexOrThrow("_id"));
			
			Gallery matchGallery = mapGalleries.get(galleryId);
			
	        // The gallery row is addressed by its local _id, while its items are selected by the
	        // server gallery id through the qualified gallery_item.gallery_id column.
	        final Uri galleryUri = ContentUris.withAppendedId(ProviderContract.GALLERY_URI, galleryLocalId);
	        final Uri galleryItemUri = ProviderContract.GALLERY_ITEM_URI;
	        final String itemSelection = "gallery_item.gallery_id=?";
	        final String[] itemSelectionArgs = new String[]{galleryId};

			// The delete of the gallery and the delete of its items are queued together; only the
			// gallery delete is counted in the stats.
			if (matchGallery == null) {
				// delete gallery
				galleryBatch.add(ContentProviderOperation.newDelete(galleryUri).build());
				syncResult.stats.numDeletes++;
				// delete gallery items
				galleryBatch.add(ContentProviderOperation.newDelete(galleryItemUri)
						.withSelection(itemSelection, itemSelectionArgs).build());
				// Skips item reconciliation, since all items of this gallery are already queued
				// for deletion.
				continue;
			} else {
				// update gallery
				mapGalleries.remove(galleryId);
				galleryBatch.add(ContentProviderOperation.newUpdate(galleryUri)
						.withValues(matchGallery.contentValues()).build());
				syncResult.stats.numUpdates++;
			}

			Map<Long, GalleryItem> mapItems = new HashMap<Long, GalleryItem>();
			// process Gallery Items in db
			List<GalleryItem> extItems = matchGallery.getItems();
			// A null item list falls through to the else branch, which deletes every stored item
			// of this gallery. An empty list leaves mapItems empty, so every stored item becomes a
			// delete in the pass below.
			if (extItems != null) {
				for (GalleryItem item: extItems) {
					// Each item is stamped with its gallery id before being keyed by image id, so
					// its content values carry that link.
					item.setGalleryId(matchGallery.getGalleryId());
					mapItems.put(item.getImageId(), item);
				}
							
				// read from database
		        Cursor c1 = cp.query(galleryItemUri,
		                DatabaseContract.GalleryItem.PROJECTION, itemSelection, itemSelectionArgs, null);
		        while (c1.moveToNext()) {

		        	Long galleryItemId = c1.getLong(c1.getColumnIndexOrThrow("image_id"));
		        	Long galleryItemLocalId = c1.getLong(c1.getColumnIndexOrThrow("_id"));
			        final Uri galleryItemLocalUri = ContentUris.withAppendedId(ProviderContract.GALLERY_ITEM_URI, galleryItemLocalId);

			        GalleryItem extItem = mapItems.get(galleryItemId);
			        
			        // Item updates, deletes and inserts in this branch are not counted in
			        // syncResult.stats.
			        if (extItem == null) {
			        	// delete item
			        	galleryBatch.add(ContentProviderOperation.newDelete(galleryItemLocalUri).build());
			        } else {
			        	// update item
			        	extItem.setGalleryId(galleryId);
			        	// Removing the item leaves only new items in mapItems for the insert loop
			        	// that follows.
			        	mapItems.remove(galleryItemId);
			        	galleryBatch.add(ContentProviderOperation.newUpdate(galleryItemLocalUri)
			        			.withValues(extItem.contentValues()).build());
			        }
		        }
		        

		        c1.close();
		        
		        // insert all remaining gallery items
				for (Map.Entry<Long, GalleryItem> entry: mapItems.entrySet()) {
					galleryBatch.add(ContentProviderOperation
							.newInsert(ProviderContract.GALLERY_ITEM_URI)
							.withValue("gallery_id", galleryLocalId)
							.withValues(entry.getValue().contentValues()).build());
				}
				
			} else {
				// delete all items assigned to gallery
				galleryBatch.add(ContentProviderOperation
						.newDelete(galleryItemUri).withSelection(itemSelection, itemSelectionArgs).build());
			}
        }
        
        c.close();
        
        // insert all remaining galleries
        
		ArrayList<ContentProviderOperation> addGalleryBatch = new ArrayList<ContentProviderOperation>();
		for (Map.Entry<String, Gallery> entry: mapGalleries.entrySet()) {
			Gallery gallery = entry.getValue();

			addGalleryBatch.add(ContentProviderOperation
					.newInsert(ProviderContract.GALLERY_URI)
					.withValues(gallery.contentValues()).build());
			// For new galleries, numInserts counts the gallery and each of its items.
			syncResult.stats.numInserts++;
			
			// add gallery items 
			if (gallery.getItems() != null && gallery.getItems().size() > 0) {
				for (GalleryItem item: gallery.getItems()) {
					item.setGalleryId(gallery.getGalleryId());
					addGalleryBatch.add(ContentProviderOperation
						.newInsert(ProviderContract.GALLERY_ITEM_URI)
						.withValues(item.contentValues()).build());
					syncResult.stats.numInserts++;
				}
			}
		}

        // Both batches share one try block, so if the first batch throws, the second is never
        // applied.
        try {
        	// update existing galleries with validated gallery items
            cp.applyBatch(galleryBatch);
            
            // insert new galleries with new gallery items
            cp.applyBatch(addGalleryBatch);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "performDownload()", e);
            syncResult.databaseError = true;
        }
        
		// Both URIs are notified whether or not the batches succeeded, so the item and gallery
		// views refresh together.
		cp.getContext()
		.getContentResolver()
		.notifyChange(ProviderContract.GALLERY_ITEM_URI, null, false);
		
		cp.getContext()
		.getContentResolver()
		.notifyChange(ProviderContract.GALLERY_URI, null, false);

    
	}

	@Override
	protected String getRequestMethod() {
		return "GET";
	}

	@Override
	protected URL getURL() {
		try {
			Bundle bundle = getExtras();
			galleryId = bundle.getString("galleryId");
			// The user name defaults to empty and is then added only when it is non-empty. It is
			// encoded with Uri.encode, so "a b" becomes "&username=a%20b".
			username = bundle.getString("username", "");
			if (!username.equals("")) username = USERNAME + Uri.encode(username);
			// galleryId is appended as it stands, without encoding; if it is missing from the
			// extras, it is concatenated as the text null.
			return new URL(API_BASE_URL, SPEC + GALLERY_ID + galleryId + username);
		} catch (MalformedURLException e) {
			// Wraps the checked exception in an unchecked one that carries the localized error
			// text.
			throw new IllegalStateException(MSportsApplication.getAppContext()
					.getString(R.string.incorrect_url_to_service)
					+ "Gallery.php");
		} 
	}

}
