/*
 * Per-build settings for this app variant: feature flags, the drawer's entry order, the content
 * provider authority, the server address, and hooks that plug in sync commands and the gallery
 * fragment. The server URL and several flags are read from resources in static initializers
 * through MSportsApplication.getAppContext(). They therefore take their values once, when
 * AppConfig is first loaded, and rely on that context being available by then.
 */
package pl.com.tt.msport;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.Map;

import pl.com.tt.msport.gallery.BaseGalleryFragment;
import pl.com.tt.msport.gallery.MultiGalleryFragment;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.sync.SyncHelper;
import pl.com.tt.msport.sync.commands.GetVideosCommand;
import pl.com.tt.msport.sync.commands.SyncCommand;

public class AppConfig {

    public static final boolean FACEBOOK_ENABLED = true;

    public static final boolean TEST_SERVER_ENABLED = false;

    /**
     * Drawer entries in display order. NavDrawerAdapter uses this array directly, so a row's
     * position is its index here, and reordering or removing entries changes the drawer.
     */
    public static final NavDrawerItem[] NAV_ITEMS = {
            NavDrawerItem.NEWS,
            NavDrawerItem.YOUTUBE,
            NavDrawerItem.TEAM,
            NavDrawerItem.SCHEDULE,
            NavDrawerItem.CLASSIFICATION,
            NavDrawerItem.LIVE_SCORE,
            NavDrawerItem.CAMERA,
            NavDrawerItem.GALLERY,
            NavDrawerItem.TERMS
    };

    public static final String PROVIDER_AUTHORITY =
            "pl.com.tt.msport.khsanok.provider";

    public static final String SERVER_URL =
            MSportsApplication.getAppContext().getString(R.string.server_url);

    public static final boolean GAME_DETAILS_ENABLED =
            MSportsApplication.getAppContext().getResources()
            .getBoolean(R.bool.game_details_enable);

    public static final boolean CALENDAR_ENABLED =
            MSportsApplication.getAppContext().getResources().getBoolean(R.bool.calendar_enable);

    public static final boolean ANALYTICS_ENABLED =
            MSportsApplication.getAppContext().getResources().getBoolean(R.bool.analytics_enable);

    public static final int[] NEWS_TAB_INDEXES = {0, 1};

    public static final int[] CLASSIFICATION_TAB_INDEXES = {0, 1};

    public static final int[] LIVE_TAB_INDEXES = {0, 1};

    public static final int[] SCHEDULE_TAB_INDEXES = {0, 1};

    /**
     * The key is the enum constant's name, so registering another command under YOUTUBE in the
     * same map would replace this one.
     */
    public static void registerSyncCommands(Context context, Map<String, SyncCommand> commands) {
        commands.put(SyncHelper.ServiceType.YOUTUBE.name(), new GetVideosCommand());
    }

    public static BaseGalleryFragment getGallery() {
        return MultiGalleryFragment.newInstance();
    }

    public static void initialize(Context context) {

    }

    public static Fragment getPlaceholderFragment() {
        return null;
    }
}
