/*
 * Fetches the currently active gallery from the API with a GET request and replaces the stored
 * active-gallery entry with it. The response is parsed as one Gallery, and all existing entries
 * are deleted before one row is inserted. That row is either the parsed gallery or, when nothing
 * came back or it has no id, a placeholder. The placeholder is marked inactive, uses the id
 * "mobile_-1" and has both active dates set to the current time. The insert is applied as a batch
 * and observers of the URI are notified.
 */
package pl.com.tt.msport.sync.commands;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.util.JsonParser;
import pl.com.tt.msport.ws.model.Gallery;

public class GetActiveGalleryCommand extends AbstractSyncCommand {

	private static final String TAG = "GetActiveGalleryCommand";

	private static final String SPEC = "ActiveGallery.php";

	@Override
	protected boolean isUploadNeeded() {
		return false;
	}

	@Override
	protected void performDownload(InputStream is,
			ContentProviderClient providerClient, SyncResult syncResult)
			throws UnsupportedEncodingException {
		TypeToken<Gallery> galleryType = new TypeToken<Gallery>() {
		};
		Gallery gallery = JsonParser.getInstance().parse(is, galleryType);
		ContentProvider provider = providerClient.getLocalContentProvider();
		// The delete runs directly rather than through the batch, so it has already taken effect
		// even if the insert below fails.
		provider.delete(ProviderContract.ACTIVE_GALLERY_URI, null, null);
		// A missing gallery, or one without an id, is replaced by the placeholder, so a row is
		// still inserted and readers see an inactive gallery.
		if (gallery == null || gallery.getGalleryId() == null) {
			gallery = new Gallery();
			gallery.setActive(false);
			gallery.setGalleryId("mobile_-1");
			gallery.setActiveFromDate(new Date(System.currentTimeMillis()));
			gallery.setActiveToDate(new Date(System.currentTimeMillis()));
		}
		Log.d(TAG, "performDownload: Gallery: " + gallery.toString());
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation operation = ContentProviderOperation
				.newInsert(ProviderContract.ACTIVE_GALLERY_URI)
				.withValues(gallery.contentValues()).build();
		batch.add(operation);
		// The insert is counted before the batch is applied, so it stays counted even when
		// applyBatch fails.
		syncResult.stats.numInserts++;
		try {
			provider.applyBatch(batch);
		} catch (OperationApplicationException e) {
			Log.e(TAG, "performDownload()", e);
			syncResult.databaseError = true;
		}
		// Observers are notified even after a failed batch, so they requery and see whatever the
		// delete left.
		provider.getContext().getContentResolver()
				.notifyChange(ProviderContract.ACTIVE_GALLERY_URI, null, false);
	}

	@Override
	protected String getRequestMethod() {
		return REQUEST_METHOD_GET;
	}

	@Override
	protected URL getURL() {
		try {
			// SPEC is resolved relative to the base URL: a base ending in "/" gets the file name
			// appended, while a base without a trailing slash has its last path segment replaced.
			return new URL(AbstractSyncCommand.API_BASE_URL, SPEC);
		} catch (MalformedURLException e) {
			throw new IllegalStateException(MSportsApplication.getAppContext()
					.getString(R.string.incorrect_url_to_service) + "Gallery.php");
		}
	}
}
