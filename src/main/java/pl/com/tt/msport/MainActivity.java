/*
 * Main screen that hosts a navigation drawer whose positions map to fragments placed in
 * flNavContent, plus a toolbar, banner, optional calendar-sync menu item and terms dialog. Drawer
 * taps, onNewIntent extras and connectivity broadcasts all reach showNavigationFragment. It
 * records the checked item and title and posts a delayed fragment replace on a shared Handler, so
 * only the last request within the delay is committed. selectedItem, the title, drawerTitleId and
 * dialogVisible survive recreation through the saved state. The restoring flag then keeps a
 * broadcast from replacing the fragment the FragmentManager restored. Selections in the hosted
 * fragments are turned into activity starts or a YouTube play intent.
 */
package pl.com.tt.msport;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.youtube.player.YouTubeIntents;

import java.lang.reflect.Field;

import pl.com.tt.msport.accounts.GenericAccountService;
import pl.com.tt.msport.camera.CaptureFragment;
import pl.com.tt.msport.camera.ImagePreviewActivity;
import pl.com.tt.msport.common.YoutubeVideosFragment;
import pl.com.tt.msport.dialog.TermsDialog;
import pl.com.tt.msport.gallery.BaseGalleryFragment;
import pl.com.tt.msport.gallery.UsersGallery.ImageDetailsActivity;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.news.facebook.FacebookNewsListFragment;
import pl.com.tt.msport.news.facebook.FacebooknewsDetailsActivity;
import pl.com.tt.msport.news.news.NewsDetailsActivity;
import pl.com.tt.msport.news.news.NewsListFragment;
import pl.com.tt.msport.schedule.ScheduleListFragment;
import pl.com.tt.msport.schedule.gamedetails.GameDetailsActivity;
import pl.com.tt.msport.team.TeamMembersFragment;
import pl.com.tt.msport.team.teamdetails.TeamMembersDetailsActivity;
import pl.com.tt.msport.util.AppUtils;

public class MainActivity extends BannerActivity implements CaptureFragment.CaptureListener, BaseGalleryFragment.GalleryListener,
		YoutubeVideosFragment.OnVideoSelectedListener, FacebookNewsListFragment.OnNewsClickListener,
		NewsListFragment.OnNewsSelectedListener, ScheduleListFragment.MatchClickListener, TeamMembersFragment.OnMemberSelectedListener {

	private static final String DRAW_TITLE_KEY = "DRAW_TITLE";
	private static final String DRAW_TITLE_ID_KEY = "DRAW_TITLE_ID";
	private static final String SELECTED_ITEM_KEY = "SELECTED_ITEM";
	private static final String DIALOG_VISIBLE_KEY = "DIALOG_VISIBLE";
	/**
	 * Delay between closing the drawer and replacing the fragment.
	 */
	private static final int DELAY_MS = 250;
	public static final String BANNER_KEY = "BANNER";
	public static final int TIMEOUT_MS = 30000;
	public static final int FIRST_MODE = 1;
	public static final int SECOND_MODE = 2;
	private static final String TAG = MainActivity.class.getName();

	/**
	 * -1 means nothing chosen yet, so the initial selectNavigationItem(0) differs from it and
	 * loads a fragment.
	 */
	private int selectedItem = -1;
	private int drawerTitleId;
	/**
	 * true after recreation from saved state: showNavigationFragment then updates only the drawer
	 * and title and skips the replace. Any new selection clears it.
	 */
	private boolean restoring;
	/**
	 * Saved across recreation so a restored activity does not open a second terms dialog.
	 */
	private boolean dialogVisible = false;
	private NavDrawerAdapter navigationAdapter;
	private ListView navList;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private CalendarHelper calendarSyncHelper;
	private Toolbar toolbar;
	private AdapterView.OnItemClickListener drawerItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectNavigationItem(position);
		}
	};
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		navList = (ListView) findViewById(R.id.lvNavDrawer);
		navigationAdapter = new NavDrawerAdapter(this);
		navList.setAdapter(navigationAdapter);
		navList.setOnItemClickListener(drawerItemClickListener);
		bannerImage = (NetworkImageView) findViewById(R.id.nivBanner);
		bannerContainer = findViewById(R.id.separatorBanner);
		
		initViews();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		drawerLayout = (DrawerLayout) findViewById(R.id.dlNavDrawer);
		drawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		drawerLayout, /* DrawerLayout object */
		R.drawable.ic_menu_white_24dp, /* nav drawer icon to replace 'Up' caret */
		R.string.app_name, /* "open drawer" description */
		R.string.app_name /* "close drawer" description */
		) {

			/** Called when a drawer has settled in a completely closed state. */
			@Override
			public void onDrawerClosed(View view) {
				// Closing brings back the current section title that opening replaced with the app
				// title.
				setTitle(drawerTitleId);
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
			}

			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View drawerView) {
				setTitle(R.string.app_title);
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
			}
		};
		drawerLayout.setDrawerListener(drawerToggle);

		// A fresh start shows drawer position 0; a restored one only reloads its fields, since the
		// fragment is restored by the FragmentManager.
		if (savedInstanceState == null) {
			selectNavigationItem(0);
			restoring = false;
		} else {
			selectedItem = savedInstanceState.getInt(SELECTED_ITEM_KEY);
			setTitle(savedInstanceState.getCharSequence(DRAW_TITLE_KEY));
			drawerTitleId = savedInstanceState.getInt(DRAW_TITLE_ID_KEY);
			restoring = true;
			dialogVisible = savedInstanceState.getBoolean(DIALOG_VISIBLE_KEY);
		}

		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered for the activity's lifetime and unregistered in onDestroy.
		registerReceiver(connectivityReceiver, filter);

		// force overflow for devices with hardware menu
		try {
			// Reflection sets the private static sHasPermanentMenuKey to false. If the field does
			// not exist, getDeclaredField throws and the catch only prints the trace.
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// On a fresh start dialogVisible is false, so the terms check runs; after recreation it
		// runs only if no dialog was shown before.
		if (!dialogVisible) {
			showTermsIfNeeded();
		}
		screenWidth = AppUtils.getScreenWidth();
	}

	private void initViews() {
		navList = (ListView) findViewById(R.id.lvNavDrawer);
		navigationAdapter = new NavDrawerAdapter(this);
		navList.setAdapter(navigationAdapter);
		navList.setOnItemClickListener(drawerItemClickListener);
		bannerImage = (NetworkImageView) findViewById(R.id.nivBanner);
		bannerContainer = findViewById(R.id.separatorBanner);
		drawerLayout = (DrawerLayout) findViewById(R.id.dlNavDrawer);
	}

	/**
	 * Obserwator zmian w stanie połączenia sieciowego, odpowiedzialny za
	 * ponowne wyświetlenie bieżącego fragmentu po nawiązaniu połączenia.
	 */
	private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (AppUtils.isNetworkAvailable(MSportsApplication.getAppContext())) {
				// Passes false, so the replace uses commitAllowingStateLoss, because a broadcast
				// can arrive after the state has been saved.
				showNavigationFragment(false);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending fragment replace so it cannot run after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(connectivityReceiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int item = intent.getIntExtra(SELECTED_ITEM_KEY, -1);
		// A missing extra (-1) is ignored; any drawer position, 0 included, switches.
		if (item >= 0) {
			selectNavigationItem(item);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putCharSequence(DRAW_TITLE_KEY, getTitle());
		outState.putInt(DRAW_TITLE_ID_KEY, drawerTitleId);
		outState.putInt(SELECTED_ITEM_KEY, selectedItem);
		outState.putBoolean(DIALOG_VISIBLE_KEY, dialogVisible);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (AppConfig.CALENDAR_ENABLED) {
			getMenuInflater().inflate(R.menu.main, menu);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (AppConfig.CALENDAR_ENABLED) {
			// The helper is only created here and only when the calendar is enabled;
			// toggleCalendarSync depends on it being set.
			calendarSyncHelper = new CalendarHelper(getApplicationContext());
			MenuItem item = menu.findItem(R.id.sync_calendar);
			// The check mark mirrors the automatic-sync setting of the calendar authority for the
			// sync account.
			item.setChecked(ContentResolver.getSyncAutomatically(GenericAccountService.getAccount(), CalendarContract.AUTHORITY));
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;
		// The drawer toggle gets the home button first; other items are handled only when it
		// declines.
		if (!drawerToggle.onOptionsItemSelected(item)) {
			switch (item.getItemId()) {
			case R.id.sync_calendar:

				toggleCalendarSync(item);
				break;
			default:
				retValue = super.onOptionsItemSelected(item);
				break;
			}
		}
		return retValue;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Run after restoration so the drawer indicator matches whether the drawer is open.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		drawerToggle.onConfigurationChanged(newConfig);
	}

	public void toggleCalendarSync(MenuItem item) {
		// The check mark is not flipped here; onPrepareOptionsMenu reads the sync setting again,
		// which the toolbar's menu runs only once invalidated.
		if (item.isChecked()) {
			calendarSyncHelper.deleteCalendar(GenericAccountService.getAccount());
		} else {
			calendarSyncHelper.createCalendar(GenericAccountService.getAccount());
		}
		supportInvalidateOptionsMenu();
	}

	private void selectNavigationItem(int position) {
		// Tapping the current position only closes the drawer, without reloading the fragment.
		if (position == selectedItem) {
			drawerLayout.closeDrawer(navList);
		} else {
			restoring = false;
			selectedItem = position;
			showNavigationFragment(true);
		}
	}

	private void showNavigationFragment(final boolean saveState) {
		drawerLayout.closeDrawer(navList);

		final NavDrawerItem selectedNavigationItem = navigationAdapter.getNavItem(selectedItem);

		// The check, title and drawerTitleId change at once; only the fragment swap waits for
		// DELAY_MS.
		navList.setItemChecked(selectedItem, true);
		drawerTitleId = selectedNavigationItem.getTitleResId();
		setTitle(drawerTitleId);
		// Cancels any replace still pending, so the last request wins: tapping position 1 and then
		// 2 within 250 ms commits only the fragment for 2.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!restoring) {
					Fragment fragment = selectedNavigationItem.createFragment();
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction ft = fragmentManager.beginTransaction();
					ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
					ft.replace(R.id.flNavContent, fragment);

					// User selections use commit, which throws if called after the state is saved;
					// connectivity reloads tolerate losing the transaction from the saved state.
					if (saveState) {
						ft.commit();
					} else {
						ft.commitAllowingStateLoss();
					}
				}
			}
		}, DELAY_MS);

	}

	@Override
	public void onMatchSelected(long id) {
		GameDetailsActivity.GameDetailsActivityIntent intent = new GameDetailsActivity.GameDetailsActivityIntent(getApplicationContext(), id);
		startActivity(intent);
	}

	@Override
	public void onNewsSelected(long id) {
		Intent intent = new NewsDetailsActivity.NewsDetailsIntent(getApplicationContext(), id);
		startActivity(intent);
		// The item id is sent as a string event label.
		AppUtils.trackEvent(getString(R.string.ga_category_news), getString(R.string.ga_action_show_portal_news), "" + id, null);
	}

	@Override
	public void onMemberSelected(long id) {
		Intent intent = new TeamMembersDetailsActivity.TeamMembersDetailsIntent(getApplicationContext(), id);
		startActivity(intent);
	}

	@Override
	public void onVideoSelected(long id, String videoId) {
		Context context = getApplicationContext();
		// Without an app able to play the video, only a toast is shown.
		if (YouTubeIntents.canResolvePlayVideoIntent(context)) {
			Intent intent = YouTubeIntents.createPlayVideoIntent(context, videoId);
			startActivity(intent);
		} else {
			Log.i(TAG, "onYoutubeVideoClick() - Brak zainstalowanej aplikacji YouTube");
			Toast.makeText(MSportsApplication.getAppContext(), R.string.no_youtube_app, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onNewsClick(long id) {
		Intent intent = new FacebooknewsDetailsActivity.FacebooknewsDetailsIntent(getApplicationContext(), id);
		startActivity(intent);
		AppUtils.trackEvent(getString(R.string.ga_category_news), getString(R.string.ga_action_show_facebook_news), "" + id, null);
	}

	@Override
	public void onGalleryChanged(long imageId, int position, String galleryId, String selectedTag, boolean sortByDate) {
		// Only imageId is passed on; the position, gallery, tag and sort arguments are not used.
		Intent intent = new ImageDetailsActivity.ImageDetailsIntent(this, imageId);
		startActivity(intent);
	}

	@Override
	public void onImageCaptured(Uri uri) {
		Intent intent = new Intent(this, ImagePreviewActivity.class);
		// The URI travels as a string under "image_uri".
		intent.putExtra("image_uri", uri.toString());
		startActivity(intent);
	}

	public static class MainIntent extends Intent {
		public MainIntent(Context packageContext) {
			super(packageContext, MainActivity.class);
		}

		/**
		 * Stores the enum ordinal, which onNewIntent uses directly as a drawer position.
		 */
		public MainIntent withNavigationItem(NavDrawerItem navigationItem) {
			this.putExtra(SELECTED_ITEM_KEY, navigationItem.ordinal());
			return this;
		}
	}

	private void showTermsIfNeeded() {
		// Shows the dialog until the "accepted" preference is true; a missing key counts as not
		// accepted.
		if (!MSportsApplication.getPreferences().getBoolean("accepted", false)) {
			TermsDialog dialog = TermsDialog.newInstance();
			dialog.show(getSupportFragmentManager(), "tag");
			dialogVisible = true;
		}
	}
}
