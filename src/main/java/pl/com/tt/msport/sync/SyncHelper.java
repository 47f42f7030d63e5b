/*
 * Sets up the sync account and builds the sync requests the app sends to its content provider
 * authority. createSyncAccount registers the account once, enables automatic and hourly periodic
 * sync, and triggers a first full sync; the requestSync family tags a request with a ServiceType
 * so the sync adapter runs just that command. The refreshOrShowOffline variants tie this to
 * pull-to-refresh screens, either starting a forced sync or stopping the spinner and showing an
 * offline message.
 */
package pl.com.tt.msport.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import pl.com.tt.msport.AppConfig;
import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.accounts.GenericAccountService;
import pl.com.tt.msport.util.AppUtils;
import pl.com.tt.msport.khsanok.R;

public class SyncHelper {

    /**
     * Each name is stored in the sync extras and used by the adapter as the key of its command
     * table.
     */
    public enum ServiceType {
        NEWS,
        TEAM_MEMBERS,
        FACEBOOKNEWS,
        SEASON_STATISTICS,
        SEASON_SCHEDULE,
        PLAY_OFF_SCHEDULE,
        YOUTUBE,
        MVP_VOTES,
        TOP_PLAYERS,
        UPLOAD_MVP_VOTE,
        LIVE_SCORE,
        USER_GALLERY,
        UPLOAD_IMAGE_VOTE,
        UPLOAD_IMAGE,
        GALLERIES_LIST,
        GALLERY_PHOTOS,
        GAME_STATS,
        ACTIVE_GALLERY;

        public static final String SERVICE_TYPE_KEY = "service_type_key";

        /**
         * Holds only the service type key; callers add further extras on top.
         */
        public Bundle toBundle() {
            Bundle ret = new Bundle();
            ret.putString(SERVICE_TYPE_KEY, name());
            return ret;
        }
    }

    /**
     * 1 * 60 * 60 = 3600 seconds, so periodic syncs run about once an hour.
     */
    private static final long SYNC_INTERVAL_SECONDS = 1 * 60 * 60;

    private static final String AUTHORITY = "pl.com.tt.msport.khsanok.provider";


    public static void createSyncAccount(Context context) {
        final SharedPreferences preferences = MSportsApplication.getPreferences();
        // Read before anything is written, so it reflects whether a first sync was already
        // requested by an earlier run.
        boolean setupComplete = preferences.getBoolean("setup_complete", false);

        Account account = GenericAccountService.getAccount();

        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        boolean newAccount = false;

        // addAccountExplicitly returns false when the account already exists, so this block
        // configures sync only the first time the account is added.
        if (accountManager.addAccountExplicitly(account, null, null)) {
            ContentResolver.setIsSyncable(account, AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(account, AUTHORITY, true);
            ContentResolver.addPeriodicSync(account, AUTHORITY, new Bundle(), SYNC_INTERVAL_SECONDS);

            // The calendar authority is switched on or off for the same account depending on the
            // build config; when off, no periodic sync is added for it.
            if (AppConfig.CALENDAR_ENABLED) {
                ContentResolver.setIsSyncable(account, CalendarContract.AUTHORITY, 1);
                ContentResolver.setSyncAutomatically(account, CalendarContract.AUTHORITY, true);
                ContentResolver.addPeriodicSync(account, CalendarContract.AUTHORITY, new Bundle(), SYNC_INTERVAL_SECONDS);
            } else {
                ContentResolver.setIsSyncable(account, CalendarContract.AUTHORITY, 0);
                ContentResolver.setSyncAutomatically(account, CalendarContract.AUTHORITY, false);
            }

            newAccount = true;
        }

        // Schedule an initial sync if we detect problems with either our account or our local
        // data has been deleted. (Note that it's possible to clear app data WITHOUT affecting
        // the account list, so wee need to check both.)
        if (newAccount || !setupComplete) {
            requestManualSync();
            // Marked complete right after the request is queued, not after it succeeds, so a
            // failed first sync is not requested again here.
            preferences.edit().putBoolean("setup_complete", true).commit();
        }
    }

    /**
     * Carries no service type, so the adapter runs its default command; manual and expedited ask
     * the framework to run it now.
     */
    public static void requestManualSync() {
        Bundle b = new Bundle();
        b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(GenericAccountService.getAccount(), AUTHORITY, b);
    }

    public static void requestSync(ServiceType serviceType) {
        requestSync(serviceType, false);
    }

    /**
     * force marks the request manual and expedited so it runs right away instead of waiting for
     * the framework's scheduling.
     */
    public static void requestSync(ServiceType serviceType, boolean force) {
        requestSyncWithExtras(serviceType, null, force);
    }

    public static void requestSyncWithExtras(ServiceType serviceType, Bundle bundle, boolean force) {
        // Offline, only a short toast is shown and nothing is queued.
        if (!AppUtils.isNetworkAvailable(MSportsApplication.getAppContext())) {
            Toast.makeText(MSportsApplication.getAppContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
        } else {

            Bundle extras = serviceType.toBundle();
            if (bundle != null) {
                // Added after the service type, so a caller bundle that holds service_type_key
                // overrides it.
                extras.putAll(bundle);
            }
            if (force) {
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            }
            ContentResolver.requestSync(GenericAccountService.getAccount(), AUTHORITY, extras);
        }
    }


    /**
     * Online, the info text is preset to errorText and hidden before a forced sync starts;
     * offline, the spinner is stopped and the no-internet text is set, but made visible only when
     * the list is empty (itemsCount 0 or less), so a filled list stays on screen.
     */
    public static void refreshOrShowOffline(Context context, TextView infoTextView, ServiceType serviceType, SwipeRefreshLayout swipeRefreshLayout, int itemsCount, String errorText) {
        if (AppUtils.isNetworkAvailable(context)) {
            infoTextView.setText(errorText);
            infoTextView.setVisibility(View.GONE);
            requestSync(serviceType, true);
            trackRefresh(serviceType);
        } else {
            swipeRefreshLayout.setRefreshing(false);
            if (itemsCount <= 0) {
                infoTextView.setVisibility(View.VISIBLE);
            }
            infoTextView.setText(context.getString(R.string.no_internet));
        }
    }

    /**
     * Same behaviour as above for the app's own SwipeRefreshLayout class.
     */
    public static void refreshOrShowOffline(Context context, TextView infoTextView, ServiceType serviceType, pl.com.tt.msport.view.swiperefreshlayout.SwipeRefreshLayout swipeRefreshLayout, int itemsCount, String errorText) {
        if (AppUtils.isNetworkAvailable(context)) {
            infoTextView.setText(errorText);
            infoTextView.setVisibility(View.GONE);
            requestSync(serviceType, true);
            trackRefresh(serviceType);
        } else {
            swipeRefreshLayout.setRefreshing(false);
            if (itemsCount <= 0) {
                infoTextView.setVisibility(View.VISIBLE);
            }
            infoTextView.setText(context.getString(R.string.no_internet));
        }
    }

    /**
     * Variant that passes extra request data through to requestSyncWithExtras.
     */
    public static void refreshOrShowOfflineWithExtras(Context context, TextView infoTextView, ServiceType serviceType, Bundle extras, pl.com.tt.msport.view.swiperefreshlayout.SwipeRefreshLayout swipeRefreshLayout, int itemsCount, String errorText) {
        if (AppUtils.isNetworkAvailable(context)) {
            infoTextView.setText(errorText);
            infoTextView.setVisibility(View.GONE);
            requestSyncWithExtras(serviceType, extras, true);
            trackRefresh(serviceType);
        } else {
            swipeRefreshLayout.setRefreshing(false);
            if (itemsCount <= 0) {
                infoTextView.setVisibility(View.VISIBLE);
            }
            infoTextView.setText(context.getString(R.string.no_internet));
        }
    }

    private static void trackRefresh(ServiceType serviceType) {
        // The cast holds only if the app context is the MSportsApplication instance.
        MSportsApplication app = (MSportsApplication) MSportsApplication.getAppContext();
        AppUtils.trackEvent(app.getString(R.string.ga_category_refresh), app.getString(R.string.ga_action_refresh), serviceType.name(), null);
    }
}
