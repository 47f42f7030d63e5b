/*
 * Keeps the last result in memory and reloads in the background when the observed URI changes. The
 * constructor registers a ForceLoadContentObserver for the URI and its descendants, and only
 * onReset unregisters it. onStartLoading first redelivers a cached result, then starts a load if
 * content changed while stopped or nothing is cached yet.
 */
package pl.com.tt.msport.loader;

import android.content.ContentProviderClient;
import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.sync.commands.GetTopPlayersCommand.Category;
import pl.com.tt.msport.task.AsyncResult;

/**
 * Loads the top players by category through the provider's queryTopPlayers, highest score first.
 * An exception ends up as the result's error. A change of TOP_PLAYERS_AND_SCORES_URI loads again.
 */
public class TopPlayersLoader extends AsyncTaskLoader<AsyncResult<List<Category>>> {

	private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
	private AsyncResult<List<Category>> result;

	public TopPlayersLoader(Context context) {
		super(context);
		getContext().getContentResolver().registerContentObserver(ProviderContract.TOP_PLAYERS_AND_SCORES_URI, true, observer);
	}

	@Override
	public AsyncResult<List<Category>> loadInBackground() {
		AsyncResult<List<Category>> ret = new AsyncResult<List<Category>>();
		// When no provider answers the URI, client is null; the exception this causes on the next
		// line is caught and stored as the error.
		ContentProviderClient client = getContext().getContentResolver()
				.acquireContentProviderClient(ProviderContract.TOP_PLAYERS_AND_SCORES_URI);
		try {
			ret.setData(((ProviderContract) client.getLocalContentProvider()).queryTopPlayers());
		} catch (Exception e) {
			ret.setError(e);
		} finally {
			if (client != null) {
				client.release();
			}
		}
		return ret;
	}

	@Override
	public void deliverResult(AsyncResult<List<Category>> data) {
		result = data;
		// The result is cached even while stopped, and onStartLoading delivers it later.
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (result != null) {
			deliverResult(result);
		}
		if (takeContentChanged() || result == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		// Cancels any load in flight but keeps the cached result.
		cancelLoad();
	}

	@Override
	protected void onReset() {
		onStopLoading();
		// Clearing the cache makes the next start load afresh.
		result = null;
		getContext().getContentResolver().unregisterContentObserver(observer);
	}
}
