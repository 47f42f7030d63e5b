/*
 * Replaces the stored photos of one gallery with the photos the server returns for it. getURL
 * reads the gallery id from the extras into a field, and performDownload relies on that field, so
 * getURL must run first. performDownload parses a single gallery and stamps each photo with the
 * requested gallery id. It then deletes every stored photo of that gallery, queues all parsed
 * photos as new entries and commits them.
 */
package pl.com.tt.msport.sync.commands;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.SyncResult;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import pl.com.tt.msport.db.DatabaseContract;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.util.JsonParser;
import pl.com.tt.msport.ws.model.GalleryDescription;

public class GetGalleryPhotosCommand extends AbstractSyncCommand {

	public static final String TAG = GetGalleryPhotosCommand.class
			.getName();
	private static final String API_CALL = "v2/Galleries.php?galleryId=";
	private static final Uri PROVIDER_URI = ProviderContract.GALLERY_PHOTO_URI;
	public static final String[] PROJECTION = DatabaseContract.GalleryDescriptionTable.GalleryPhoto.PROJECTION;

	private String galleryId;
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
		createHelper(client, syncResult);
		final GalleryDescription gallery = parseJson(jsonStream, galleryId);
		final Uri uri = PROVIDER_URI.buildUpon().appendPath(galleryId).build();
		// A RemoteException during the delete is only printed, and the new photos are still queued
		// and committed.
		try {
			client.delete(uri, null, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		helper.addNewEntries(gallery.photos);
		helper.tryToCommit();

	}

	private GalleryDescription parseJson(final InputStream jsonStream,
			final String galleryId) throws UnsupportedEncodingException {
		final JsonParser jsonConverter = JsonParser.getInstance();
		final GalleryDescription gallery = jsonConverter.parse(jsonStream,
				TypeToken.get(GalleryDescription.class));
		for (final GalleryDescription.GalleryPhoto photo : gallery.photos) {
			// Each photo takes the gallery id from the request, so the inserted rows belong to the
			// gallery that was asked for.
			photo.galleryId = galleryId;
		}
		return gallery;
	}

	private void createHelper(final ContentProviderClient client,
			final SyncResult syncResult) {
		final ContentProvider provider = client.getLocalContentProvider();
		// The helper works on the photo URI narrowed to this gallery, built from the same
		// galleryId that getURL stored.
		helper = new CommandHelper(PROVIDER_URI.buildUpon()
				.appendPath(galleryId).build(), PROJECTION, syncResult, provider);
	}

	@Override
	protected String getRequestMethod() {
		return "GET";
	}

	@Override
	protected URL getURL() {
		try {
			// If the extra is absent, galleryId is null and the concatenated URL ends in "null".
			galleryId = getExtras().getString("galleryId");
			return new URL(API_BASE_URL, API_CALL + galleryId);
		} catch (final MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

}
