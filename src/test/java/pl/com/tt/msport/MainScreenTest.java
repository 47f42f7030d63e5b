/*
 * Robolectric tests of the app's start-up and main screen: splash timing, the terms dialog, drawer
 * navigation, banner rotation and offline sync requests, run against the local TestServer. Each
 * test installs the app through AppHost, then reaches MainActivity through the splash or builds it
 * directly. Time passes only through AppHost.idle, AppHost.waitFor and the polling loops here,
 * which run the main looper and any syncs requested. Every MainActivity controller built by start
 * is kept in started, so closeScreens can tear it down after the test.
 */
package pl.com.tt.msport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncStatusObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;

import pl.com.tt.msport.accounts.GenericAccountService;
import pl.com.tt.msport.db.ProviderContract;
import pl.com.tt.msport.db.dao.BannerDao;
import pl.com.tt.msport.dialog.TermsDialog;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.news.NewsFragment;
import pl.com.tt.msport.splash.SplashActivity;
import pl.com.tt.msport.sync.SyncHelper;
import pl.com.tt.msport.team.TeamMembersFragment;
import pl.com.tt.msport.terms.TermsFragment;
import pl.com.tt.msport.ws.model.Banner;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    /**
     * Filled only by start, so the last element is always the screen it just built; startMain
     * returns that element.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        // Runs before every test in the class, so all tests sync against the same server.
        TestServer.ensureStarted();
    }

    @Test
    public void splashOpensMainScreenWithSyncedNewsPage() throws Exception {
        AppHost.install();
        Activity splash = AppHost.launch();
        // While waiting, the splash's window shows only the app title.
        assertEquals(Collections.singletonList(splash.getString(R.string.app_title)),
                AppHost.texts(splash.getWindow().getDecorView()));
        // At 1400 ms nothing has been started yet; after 100 ms more, 1500 ms in all, the splash
        // has started the main screen and is finishing.
        AppHost.idle(1400);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        AppHost.idle(100);
        assertTrue(splash.isFinishing());
        // Built through the local start, so the screen is recorded for closeScreens and gets 500
        // ms to come up.
        MainActivity main = start(shadowOf(splash).getNextStartedActivity());

        assertTrue(content(main) instanceof NewsFragment);
        assertEquals(main.getString(R.string.news), main.getTitle());
        // The first manual sync, requested by MSportsApplication.onCreate, fetched the news.
        assertTrue(AppHost.texts(main.findViewById(R.id.flNavContent)).contains("Wygrana z Orłami Dolina"));
        // After the first sync, exactly one account of the app's type and one periodic sync on the
        // provider authority are registered.
        Account account = GenericAccountService.getAccount();
        assertEquals(1, AccountManager.get(main).getAccountsByType(account.type).length);
        assertEquals(1, ContentResolver.getPeriodicSyncs(account, AppConfig.PROVIDER_AUTHORITY).size());
        try (Cursor active = main.getContentResolver().query(ProviderContract.ACTIVE_GALLERY_URI, null, null, null, null)) {
            assertEquals(1, active.getCount());
        }
    }

    @Test
    public void splashRotatedBeforeItsTimeStillOpensMainScreen() throws Exception {
        AppHost.install();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Built directly rather than through AppHost.launch so that the controller is at hand for
        // recreate.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        AppHost.idle(1000);
        // Recreated 1000 ms in; the new instance still finishes within the next 1500 ms and names
        // MainActivity as the next activity.
        Activity rotated = splash.recreate().get();
        AppHost.idle(1500);
        assertTrue(rotated.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(rotated).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void acceptedTermsAreNotShownAgainAndStayInTheDrawer() throws Exception {
        MainActivity main = startMain().get();
        // startMain leaves the terms unaccepted, so the terms dialog is present under the tag
        // "tag".
        DialogFragment terms = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("tag");
        AlertDialog dialog = (AlertDialog) terms.getDialog();
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.terms_text)));

        // Accepting stores "accepted" = true and removes the dialog fragment.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(0);
        assertTrue(MSportsApplication.getPreferences().getBoolean("accepted", false));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("tag"));

        // A fresh main screen reads the stored acceptance and shows no dialog, while the terms
        // page stays reachable from the drawer.
        MainActivity next = start(new MainActivity.MainIntent(main));
        assertNull(next.getSupportFragmentManager().findFragmentByTag("tag"));
        AppHost.select(next, NavDrawerItem.TERMS);
        assertTrue(content(next) instanceof TermsFragment);
        assertEquals(Collections.singletonList(main.getString(R.string.terms_text)),
                AppHost.texts(content(next).getView()));
    }

    @Test
    public void drawerReplacesContentOnlyForAnotherItemAndKeepsItAfterRecreation() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        ListView drawer = (ListView) main.findViewById(R.id.lvNavDrawer);
        // Nine rows, each titled from AppConfig.NAV_ITEMS in order and carrying a left compound
        // drawable.
        assertEquals(9, drawer.getCount());
        for (int i = 0; i < AppConfig.NAV_ITEMS.length; i++) {
            TextView row = (TextView) drawer.getAdapter().getView(i, null, drawer);
            assertEquals(main.getString(AppConfig.NAV_ITEMS[i].getTitleResId()), row.getText().toString());
            assertNotNull(row.getCompoundDrawables()[0]);
        }

        AppHost.select(main, NavDrawerItem.TEAM);
        Fragment team = content(main);
        assertTrue(team instanceof TeamMembersFragment);
        assertEquals(main.getString(R.string.team), main.getTitle());
        // TEAM is the row at position 2, and that row stays checked.
        assertEquals(2, drawer.getCheckedItemPosition());

        DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.dlNavDrawer);
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        // Opening the drawer is animated, so frames must be drawn before isDrawerOpen turns true.
        drawFrames(main);
        assertTrue(layout.isDrawerOpen(drawer));
        // Choosing the item already shown keeps the same fragment instance and only closes the
        // drawer.
        AppHost.select(main, NavDrawerItem.TEAM);
        drawFrames(main);
        assertSame(team, content(main));
        assertFalse(layout.isDrawerVisible(drawer));

        main = controller.recreate().get();
        // A sync status change already under way as the old page left its screen is dropped.
        Field observer = BaseSyncFragment.class.getDeclaredField("syncStatusObserver");
        // The old fragment's private observer is fired through reflection after recreation; the
        // 500 ms idle then shows that the new screen keeps its TEAM page and title.
        observer.setAccessible(true);
        ((SyncStatusObserver) observer.get(team)).onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
        AppHost.idle(500);
        assertTrue(content(main) instanceof TeamMembersFragment);
        assertEquals(main.getString(R.string.team), main.getTitle());
        assertEquals(2, ((ListView) main.findViewById(R.id.lvNavDrawer)).getCheckedItemPosition());
        // Terms are still unaccepted here, so recreation must restore exactly one TermsDialog and
        // not add a second.
        int dialogs = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            dialogs += fragment instanceof TermsDialog ? 1 : 0;
        }
        assertEquals(1, dialogs);
    }

    @Test
    public void bannerStripShowsStoredBannersInTurnAndOpensTheirUrl() throws Exception {
        AppHost.install();
        // Polls for up to 500 × 20 ms, about 10 s, until the app has stored a banner download
        // time, meaning the stored banners below are in place.
        for (int i = 0; i < 500 && MSportsApplication.getPreferences().getLong("last_banner_download_time", 0) == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        List<Banner> banners = BannerDao.getBanners(MSportsApplication.getAppContext());
        assertEquals(2, banners.size());
        assertEquals("http://sponsor.example/", banners.get(0).getUrl());
        assertEquals("http://sponsor2.example/", banners.get(1).getUrl());

        // The first banner (15 s) was on screen for 14.9 s before the app was left.
        MSportsApplication.getPreferences().edit().putLong("banner_visible_time", 14900).commit();
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        NetworkImageView strip = (NetworkImageView) main.findViewById(R.id.nivBanner);
        // The 15 s first banner has 15 000 − 14 900 = 100 ms left, so the strip soon moves to the
        // next banner, whose colour is awaited here.
        awaitBanner(strip, 0xFFF9A825);
        // The banner's bitmap arrives from the server on a background thread, so it is waited for
        // separately from the colour.
        AppHost.waitFor(() -> strip.getDrawable() != null);
        assertEquals(0xFF000000, ((ColorDrawable) main.findViewById(R.id.separatorBanner).getBackground()).getColor());

        // Left again after 14 s of the second: it keeps its last second, then the rotation wraps.
        controller.pause();
        MSportsApplication.getPreferences().edit().putLong("banner_visible_time", 14000).commit();
        long resumed = System.currentTimeMillis();
        controller.resume();
        awaitBanner(strip, 0xFF37474F);
        // 15 000 − 14 000 = 1 000 ms of the second banner remain, so the wrap back to the first
        // cannot come sooner than a second after resume; the click then opens the first banner's
        // URL.
        assertTrue(System.currentTimeMillis() - resumed >= 1000);
        strip.performClick();
        assertEquals("http://sponsor.example/", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void bannerDownloadEndingWhileTheScreenIsPausedEndsItsRotationWithTheScreen() throws Exception {
        AppHost.install();
        SharedPreferences preferences = MSportsApplication.getPreferences();
        // Waits for the install-time download, then forgets its time so that the main screen's
        // resume starts a new download.
        AppHost.waitFor(() -> preferences.contains("last_banner_download_time"));
        preferences.edit().remove("last_banner_download_time").commit();
        // The screen starts a banner download on resume, and is left before the download ends.
        List<Runnable> downloads = new ArrayList<>();
        // AsyncTasks are queued here instead of run, so the download runs only when the test
        // starts it below.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        // Created, resumed and then paused before the queued download has run; this controller is
        // not kept in started.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new MainActivity.MainIntent(RuntimeEnvironment.getApplication())).setup().pause();
        // The download runs to its end on its own thread while the screen stays paused.
        Thread download = new Thread(downloads.get(0));
        download.start();
        download.join();
        AppHost.waitFor(() -> preferences.contains("last_banner_download_time"));
        controller.stop().destroy();
        try {
            // java.util.Timer.schedule throws IllegalStateException once the timer is cancelled,
            // so reaching fail means the rotation's timer survived destroy.
            controller.get().bannerTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60000);
            fail("the banner rotation outlived its screen");
        } catch (IllegalStateException cancelled) {
            // the rotation's timer was cancelled
        }
    }

    @Test
    public void offlineSyncRequestShowsNoInternetAndNetworkBackReshowsScreen() throws Exception {
        MainActivity main = startMain().get();
        Fragment shown = content(main);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the app counts as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SyncHelper.requestSync(SyncHelper.ServiceType.NEWS, true);
        assertEquals(main.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // The request ends with the no-internet toast, and nothing is recorded by
        // RecordingContentResolver.
        assertTrue(RecordingContentResolver.take().isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restoring the network and broadcasting the change makes the screen replace its page with
        // a new NewsFragment instance.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle(300);
        assertNotSame(shown, content(main));
        assertTrue(content(main) instanceof NewsFragment);
    }

    /** Pauses and destroys the main screens started here, so that no banner timer outlives its test. */
    @After
    public void closeScreens() {
        // Only screens built through start are closed; the splash activities and the
        // paused-download screen are not in this list.
        for (ActivityController<MainActivity> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * The splash needs 1500 ms before it starts the main screen, which is then built from the
     * splash's own intent and returned, resumed, with the terms still unaccepted.
     */
    private ActivityController<MainActivity> startMain() throws Exception {
        AppHost.install();
        Activity splash = AppHost.launch();
        AppHost.idle(1500);
        start(shadowOf(splash).getNextStartedActivity());
        return started.get(started.size() - 1);
    }

    private MainActivity start(Intent intent) throws Exception {
        // setup runs create, start and resume; the 500 ms idle lets the first page and its sync
        // come up.
        started.add(Robolectric.buildActivity(MainActivity.class, intent).setup());
        AppHost.idle(500);
        return started.get(started.size() - 1).get();
    }

    /** Draws the screen frame by frame, as Android does, so that the drawer's slide runs. */
    private static void drawFrames(Activity activity) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms give about 960 ms of looper time, each frame followed by a draw of
        // the whole window.
        for (int i = 0; i < 60; i++) {
            AppHost.idle(16);
            screen.draw(canvas);
        }
    }

    private static Fragment content(MainActivity main) {
        // The page chosen in the drawer is the fragment held in the flNavContent container.
        return main.getSupportFragmentManager().findFragmentById(R.id.flNavContent);
    }

    /** Waits for the banner whose background colour is given (each server banner has its own). */
    private static void awaitBanner(NetworkImageView strip, int background) throws Exception {
        // Polls for up to 500 × 20 ms, about 10 s of real time, idling the main looper each round
        // because the banner timer and image load work on other threads.
        for (int i = 0; i < 500 && !(strip.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) strip.getBackground()).getColor() == background); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Checked again after the loop, so a timeout fails with the expected and actual colour; a
        // background that is not a ColorDrawable fails on the cast instead.
        assertEquals(background, ((ColorDrawable) strip.getBackground()).getColor());
        assertEquals(View.VISIBLE, strip.getVisibility());
    }
}
