/*
 * Collects content provider operations for one table URI into a batch and applies them together.
 * Callers queue deletes, which are counted in the sync stats, and inserts built from model
 * objects, then call tryToCommit. That applies every queued operation against the provider and
 * notifies observers of the URI. The batch is held in the instance and is not cleared by a commit.
 */
package pl.com.tt.msport.sync.commands;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import pl.com.tt.msport.ws.model.GameStats;
import pl.com.tt.msport.ws.model.StorableModel;

class CommandHelper {

	public static final String _ID = "_id";

	private final Uri providerUri;

	private final String[] projection;

	private final SyncResult syncResult;

	private ContentProvider provider;

	private ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

	public CommandHelper(Uri providerUri, String[] projection,
			SyncResult syncResult, ContentProvider provider) {
		this.providerUri = providerUri;
		this.projection = projection;
		this.syncResult = syncResult;
		this.provider = provider;
	}

	/**
	 * Queues a delete for every row currently stored under the URI; the projection must include
	 * _id for getEntryUri to work.
	 */
	public void deleteAllEntries() {
		Cursor localData = queryDbForLocalData();
		while (localData.moveToNext()) {
			deleteEntry(localData);
		}
		localData.close();
	}

	public void deleteEntry(Cursor localData) {
		Uri entryUri = getEntryUri(localData);
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newDelete(entryUri);
		batch.add(builder.build());
		// Each delete adds one to both deletes and entries; inserts queued through addNewEntries
		// are not counted.
		syncResult.stats.numDeletes++;
		syncResult.stats.numEntries++;
	}

	public Cursor queryDbForLocalData() {
		return provider.query(providerUri, projection, null, null, null);
	}

	public Uri getEntryUri(Cursor localData) {
		int idColumnIndex = localData.getColumnIndexOrThrow(_ID);
		// For example, row id 7 yields the provider URI with "/7" appended, which addresses that
		// single row.
		long rowId = localData.getLong(idColumnIndex);
		return ContentUris.withAppendedId(providerUri, rowId);
	}

	public void tryToCommit() {
		tryToApplyBatch();
		notifyChange();

	}

	private void tryToApplyBatch() {
		try {
			// A failed batch is rethrown as an unchecked exception, so notifyChange below is not
			// reached.
			provider.applyBatch(batch);
		} catch (OperationApplicationException e) {
			throw new IllegalStateException(e);
		}
	}

	public void addNewEntries(List<? extends StorableModel> entries) {
		for (StorableModel entry : entries) {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(providerUri);
			builder.withValues(entry.asContentValues());
			batch.add(builder.build());
		}
	}

	/**
	 * Same as the list variant, but each stats row's values are built with the given game id.
	 */
	public void addNewEntries(List<GameStats> entries, String gameId) {
		for (GameStats entry : entries) {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(providerUri);
			builder.withValues(entry.asContentValues(gameId));
			batch.add(builder.build());
		}
	}

	private void notifyChange() {
		// Passing false for syncToNetwork keeps this notification from requesting an upload sync.
		provider.getContext().getContentResolver()
				.notifyChange(providerUri, null, false);
	}

	public void addOperation(ContentProviderOperation operation) {
		batch.add(operation);
	}
}
