/*
 * Base fragment that shows the state of sync runs on the "pl.com.tt.msport.khsanok.provider"
 * authority in three places: a refresh menu item with a progress action view, a swipe-to-refresh
 * spinner and a ListEmptyView. While resumed, it listens for pending and active sync status
 * changes. Each callback is posted to the main thread, looks up the sync account and updates all
 * three, then restarts a five-second timer that forces the spinner off. Refresh requests from the
 * menu or a swipe go to the subclass's refresh(); a swipe does so only when the network is
 * available. isRefreshable() decides whether the menu item is shown and animated.
 */
package pl.com.tt.msport;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import pl.com.tt.msport.accounts.GenericAccountService;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.util.AppUtils;
import pl.com.tt.msport.view.ListEmptyView;
import pl.com.tt.msport.view.swiperefreshlayout.SwipeRefreshLayout;

public abstract class BaseSyncFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Used as the log tag in onRefresh.
	 */
	protected final String className = getClass().getSimpleName();
	protected String logTag = "MSport-Fragment";
	public static final int MSG_SHOW_EMPTY = 0;
	public static final int MSG_HIDE_EMPTY = 1;
	/**
	 * Message-driven so that hiding can be delayed: showEmptyState sends MSG_HIDE_EMPTY 250 ms
	 * late, and an MSG_SHOW_EMPTY arriving within that window removes it before showing progress.
	 * For example, a status that goes idle and then pending 100 ms later keeps the progress up.
	 */
	private Handler emptyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Delayed messages can arrive after the view is gone or in a layout without levEmpty,
			// so both are checked.
			if (getView() != null) {
				ListEmptyView lev = (ListEmptyView) getView().findViewById(R.id.levEmpty);
				if (lev != null) {
					switch (msg.what) {
					case MSG_SHOW_EMPTY:
						removeMessages(MSG_HIDE_EMPTY);
						lev.showProgress();
						break;
					case MSG_HIDE_EMPTY:
						lev.showMessage();
						break;
					}
				}
			}
		}
	};

	/**
	 * Handle from addStatusChangeListener, needed to unregister in onPause; null while not
	 * registered.
	 */
	private Object statusListenerHandle;
	private Menu optionsMenu;
	/**
	 * Set in onViewCreated and again on every updateSwipeRefresh; onRefresh uses it to stop the
	 * spinner when offline.
	 */
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * At most one timer is live: each status callback cancels the previous one before scheduling a
	 * new one.
	 */
	private Timer refreshTimer;

	private SyncStatusObserver syncStatusObserver = new SyncStatusObserver() {
		@Override
		public void onStatusChanged(int which) {
			// Sync status callbacks arrive off the main thread, so all view work is posted to it. A
			// callback already under way as the fragment leaves its activity finds none and is dropped.
			Activity activity = getActivity();
			if (activity == null) {
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					boolean inProgress = false;
					Account account = GenericAccountService.getAccount();
					// With no sync account, the menu progress and spinner are cleared but the
					// empty view is left as it is.
					if (account == null) {
						setMenuRefreshing(false);
						updateSwipeRefresh(inProgress);
					} else {
						boolean isSyncActive = ContentResolver.isSyncActive(account, "pl.com.tt.msport.khsanok.provider");
						boolean isSyncPending = ContentResolver.isSyncPending(account, "pl.com.tt.msport.khsanok.provider");
						// A pending sync counts as in progress as well, so the indicators start
						// before the adapter actually runs.
						inProgress = isSyncActive || isSyncPending;
						setMenuRefreshing(inProgress);
						updateSwipeRefresh(inProgress);
						showEmptyState(inProgress);

						// The spinner is forced off 5000 ms after the latest status change,
						// whether or not the sync has ended. For example, changes at 0 s and 3 s
						// turn it off at 8 s. TimerTask runs on the timer's own thread, so the
						// view change is posted back to the UI thread.
						if (refreshTimer != null) {
							refreshTimer.cancel();
						}
						refreshTimer = new Timer();
						refreshTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								if (getActivity() != null) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (getView() != null) {
												SwipeRefreshLayout srl = (SwipeRefreshLayout) getView().findViewById(R.id.srlContainer);
												if (srl != null) {
													srl.setRefreshing(false);
												}
											}
										}
									});

								}
							}
						}, 5000);
					}
				}
			});
		}
	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The stored menu lets setMenuRefreshing swap the action view later; until this runs, that
		// method does nothing.
		inflater.inflate(R.menu.abstract_syncable, menu);
		optionsMenu = menu;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
		// Subclasses that are not refreshable hide the item entirely.
		refreshItem.setVisible(isRefreshable());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			refresh();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Called directly so the indicators match the current sync state at once, instead of
		// waiting for the next change; the argument is not read by the observer.
		syncStatusObserver.onStatusChanged(0);

		final int mask = ContentResolver.SYNC_OBSERVER_TYPE_PENDING | ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE;
		statusListenerHandle = ContentResolver.addStatusChangeListener(mask, syncStatusObserver);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Nulling the handle keeps a second pause from removing the listener again.
		if (statusListenerHandle != null) {
			ContentResolver.removeStatusChangeListener(statusListenerHandle);
			statusListenerHandle = null;
		}
		// onResume's status check starts a new timer.
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
	}

	/**
	 * true shows progress at once; false only schedules the message after 250 ms (see
	 * emptyHandler).
	 */
	protected void showEmptyState(boolean inProgress) {
		if (!inProgress) {
			emptyHandler.sendEmptyMessageDelayed(MSG_HIDE_EMPTY, 250L);
		} else {
			emptyHandler.sendEmptyMessage(MSG_SHOW_EMPTY);
		}
	}

	/**
	 * Replaces the refresh icon with the indeterminate progress layout while refreshing, and
	 * restores it by clearing the action view.
	 */
	public void setMenuRefreshing(boolean isRefreshing) {
		if (optionsMenu != null && isRefreshable()) {
			MenuItem refreshItem = optionsMenu.findItem(R.id.menu_refresh);

			if (refreshItem != null) {
				if (isRefreshing) {
					refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
				} else {
					refreshItem.setActionView(null);
				}
			}
		}
	}

	/**
	 * The layout is looked up again on each call. The refreshing state is changed only while the
	 * layout is VISIBLE, but the listener is re-attached either way.
	 */
	private void updateSwipeRefresh(boolean isRefreshing) {
		View view = getView();
		if (view != null) {
			swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srlContainer);
			if (swipeRefreshLayout != null) {
				int visibility = swipeRefreshLayout.getVisibility();
				if (visibility == View.VISIBLE) {
					swipeRefreshLayout.setRefreshing(isRefreshing);
				}
				swipeRefreshLayout.setOnRefreshListener(this);
			}
		}
	}

	@Override
	public void onRefresh() {
		Log.d(className, "onRefresh()");
		// When offline, no sync starts and no status change will clear the spinner the swipe
		// started, so it is stopped here.
		if (AppUtils.isNetworkAvailable(MSportsApplication.getAppContext())) {
			refresh();
		} else {
			Toast.makeText(MSportsApplication.getAppContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
			if (swipeRefreshLayout != null) {
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View swipeRefreshLayoutParent = view.findViewById(R.id.srlContainer);
		// instanceof also rejects null, so layouts without srlContainer, or with another view type
		// under that id, are skipped.
		if (swipeRefreshLayoutParent instanceof SwipeRefreshLayout) {
			swipeRefreshLayout = (SwipeRefreshLayout) swipeRefreshLayoutParent;
			swipeRefreshLayout.setColorSchemeResources(R.color.main_light, R.color.main, R.color.main_light, R.color.main);
			swipeRefreshLayout.setOnRefreshListener(this);
		}
		// logTag is protected and mutable, so the screen name reported is whatever a subclass set
		// before its view was created.
		AppUtils.trackScreen(logTag);
	}

	/**
	 * While refreshing, the label is always hidden; otherwise it shows only when the list has zero
	 * items. For example, isRefreshing false and getCount() 0 gives VISIBLE.
	 */
	public void updateEmptyLabel(boolean isRefreshing, final AbsListView view, final TextView emptyLabel) {
		if (!isRefreshing) {
			if (view.getCount() > 0) {
				emptyLabel.setVisibility(View.GONE);
			} else {
				emptyLabel.setVisibility(View.VISIBLE);
			}
		} else {
			emptyLabel.setVisibility(View.GONE);
		}
	}

	/**
	 * Called from the menu item and from a swipe that found the network available.
	 */
	protected abstract void refresh();

	/**
	 * Controls both the menu item's visibility and whether setMenuRefreshing touches it.
	 */
	protected abstract boolean isRefreshable();
}
