package pl.com.tt.msport;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import pl.com.tt.msport.khsanok.R;

/**
 * Base for detail screens. Adds a Share action that sends getShareUrl() once a subclass has one
 * (subclasses invalidate the options menu after loading it), and requests a sync when the screen is
 * first created, if the subclass enables it.
 */
public abstract class MSportBaseFragment extends Fragment {

	private static final int MENU_SHARE_ID = Menu.FIRST;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if (savedInstanceState == null && shouldSync()) {
			startSync();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		MenuItem share = menu.add(Menu.NONE, MENU_SHARE_ID, Menu.NONE, R.string.abc_shareactionprovider_share_with);
		share.setIcon(android.R.drawable.ic_menu_share);
		MenuItemCompat.setShowAsAction(share, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem share = menu.findItem(MENU_SHARE_ID);
		if (share != null) {
			share.setVisible(getShareUrl() != null);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_SHARE_ID) {
			Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, getShareUrl());
			startActivity(Intent.createChooser(send, getString(R.string.abc_shareactionprovider_share_with)));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Subclasses override this or sync(). */
	protected void startSync() {
		sync();
	}

	protected void sync() {
	}

	/** Subclasses override this or isSyncEnabled(). */
	protected boolean shouldSync() {
		return isSyncEnabled();
	}

	protected boolean isSyncEnabled() {
		return false;
	}

	protected abstract String getShareUrl();
}
