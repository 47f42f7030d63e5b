/*
 * Synchronises the list of photo galleries with the server and drops stored photos of galleries
 * that vanished or changed. performDownload keeps the provider, a CommandHelper and a galleryId
 * map in instance fields, so each call overwrites what the previous one left. The parsed gallery
 * list is trimmed in place. Galleries already stored and unchanged are removed from it, stale or
 * changed rows are queued for deletion, and what remains is handed to the helper as new entries
 * before the batch is committed.
 */
package pl.com.tt.msport.sync.commands;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.util.AppUtils;
import pl.com.tt.msport.util.JsonParser;
import pl.com.tt.msport.ws.model.GalleryDescription;

public class GetGalleryDescriptionsCommand extends AbstractSyncCommand {

	private static final String TAG = "GetGalleriesListCommand";
	private static final String API_CALL = "v2/Galleries.php";
	public static final Uri PROVIDER_URI = ProviderContract.GALLERY_DESCRIPTION_URI;
	public static final String[] PROJECTION = DatabaseContract.GalleryDescriptionTable.PROJECTION;
	
	private ContentProvider provider;
	private Map<String, GalleryDescription> byGalleryId;
	private CommandHelper helper;

	@Override
	protected boolean isUploadNeeded() {
		return false;
	}

	@Override
	protected void performDownload(final InputStream jsonStream,
			final ContentProviderClient client, final SyncResult syncResult)
			throws UnsupportedEncodingException {
		Log.d(TAG, "performDownload");
		provider = client.getLocalContentProvider();
		createHelper(syncResult);
		final JsonResponse response = parseJson(jsonStream);
		fillBatch(response.galleries);
		// fillBatch leaves only the galleries that are inserted.
		syncResult.stats.numInserts = response.galleries.size();
		helper.tryToCommit();
	}

	private void createHelper(final SyncResult syncResult) {
		helper = new CommandHelper(PROVIDER_URI, PROJECTION, syncResult,
				provider);

	}

	private JsonResponse parseJson(final InputStream in)
			throws UnsupportedEncodingException {
		return JsonParser.getInstance().parse(in,
				TypeToken.get(JsonResponse.class));
	}

	private void fillBatch(final List<GalleryDescription> galleries) {
		removeExistingFromResponse(galleries);
		helper.addNewEntries(galleries);
	}

	private void removeExistingFromResponse(
			final List<GalleryDescription> entriesToAdd) {
		
		// Keyed by galleryId; for duplicate ids the map keeps the last entry while the list still
		// holds both.
		byGalleryId = mapGalleriesById(entriesToAdd);

		Cursor localData = provider
				.query(PROVIDER_URI, PROJECTION, null, null, null);
		

		while (localData.moveToNext()) {

			GalleryDescription localGallery = new GalleryDescription();
			localGallery.fillModel(localData);

			GalleryDescription downloadedGallery = byGalleryId
					.get(localGallery.galleryId);

			// Each stored row falls into one of three cases: gone from the server, newer on the
			// server, or unchanged.
			if (shouldRemoveLocal(downloadedGallery)) {

				removeLocalPhotosFromGallery(localGallery);
				// The row is gone from the server, so both its photos and its description row are
				// dropped.
				helper.deleteEntry(localData);

			} else if (isModified(localGallery, downloadedGallery)) {

				// A changed gallery loses its photos and its row but stays in entriesToAdd, so it
				// is inserted again with the server's values. Its photos are found by the same
				// galleryId as the local one.
				removeLocalPhotosFromGallery(downloadedGallery);
				helper.deleteEntry(localData);

			} else {

				// Removes the very object the map handed back, so the unchanged gallery is not
				// inserted a second time.
				entriesToAdd.remove(downloadedGallery);

			}

		}
		localData.close();
	}

	private boolean shouldRemoveLocal(GalleryDescription downloadedGallery) {
		return downloadedGallery == null;
	}
	
	private Map<String, GalleryDescription> mapGalleriesById(
			final List<GalleryDescription> galleries) {
		
		final Map<String, GalleryDescription> byGalleryId =
				new HashMap<String, GalleryDescription>();
		
		for (final GalleryDescription gallery : galleries) {
			byGalleryId.put(gallery.galleryId, gallery);
		}
		return byGalleryId;
	}

	private boolean isModified(final GalleryDescription localGallery,
			final GalleryDescription downloadedGallery) {
		
		final boolean modified;
		
		// A missing server gallery counts as modified.
		if (downloadedGallery == null) {
			modified = true;
		} else {
			final Date downloadedGalleryModificationDate = AppUtils
					.parseDate(downloadedGallery.modificationDate);
			final Date localGalleryModificationDate = AppUtils
					.parseDate(localGallery.modificationDate);
			// after is strict, so equal dates give false; example: a server date one minute later
			// than the stored one yields true.
			modified = downloadedGalleryModificationDate
					.after(localGalleryModificationDate);
		}
		return modified;
	}

	private void removeLocalPhotosFromGallery(
			final GalleryDescription gallery) {
		
		// Deletes every photo row under GALLERY_PHOTO_URI/galleryId directly on the provider, so
		// it takes effect at once, before the helper's batch is committed.
		final Uri uri = ProviderContract.GALLERY_PHOTO_URI.buildUpon()
				.appendPath(gallery.galleryId).build();
		provider.delete(uri, null, null);
	}

	@Override
	protected String getRequestMethod() {
		return "GET";
	}

	@Override
	protected URL getURL() {
		try {
			return new URL(API_BASE_URL, API_CALL);
		} catch (final MalformedURLException e) {
			// A malformed URL is rethrown unchecked, with the original exception as its cause.
			throw new IllegalStateException(e);
		}
	}

	// JSON model
	private static final class JsonResponse {
		/**
		 * Parsed from the response alongside galleries; performDownload reads only galleries.
		 */
		public List<GalleryType> types;
		public List<GalleryDescription> galleries;
	}

	// JSON model

	private static final class GalleryType {
		public String id;
		public String label;
	}
}
