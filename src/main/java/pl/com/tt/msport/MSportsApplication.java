/*
 * Process-wide setup run once at start. It creates a Volley request queue, a bitmap memory cache
 * sized from the device memory class, a caching image loader over both, and default shared
 * preferences, kept in static fields and handed out by static getters. Start-up then creates the
 * sync account, initializes AppConfig, clears the Volley cache, starts a banner fetch and requests
 * an active-gallery sync. Memory callbacks halve or empty the bitmap cache, and the analytics
 * tracker is built on first request.
 */
package pl.com.tt.msport;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import pl.com.tt.msport.image.CachingImageLoader;
import pl.com.tt.msport.khsanok.R;
import pl.com.tt.msport.sync.SyncHelper;
import pl.com.tt.msport.util.BitmapMemoryCache;

/**
 * Klasa rozszerzająca działanie aplikacji. Przechowuje m.in. RequestQueue z
 * biblioteki Volley.
 * 
 * 
 */
public class MSportsApplication extends Application {
	public static final String PACKAGE_NAME = "pl.com.tt.msport";
	public static final String ENCODING = "UTF-8";

	private static RequestQueue requestQueue;
	private static CachingImageLoader imageLoader;
	private static Context appContext;
	private static SharedPreferences preferences;
	private static boolean visible = false;
	public static String USER_AGENT = "Mozilla/5.0";
	private BitmapMemoryCache bitmapCache;
	private Tracker tracker;

	@Override
	public void onCreate() {
		super.onCreate();
		requestQueue = Volley.newRequestQueue(getApplicationContext());
		appContext = getApplicationContext();
		int memClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// One eighth of the memory class, which is in megabytes, converted to bytes: a memClass of
		// 64 gives 1024*1024*64/8 = 8,388,608.
		int maxSize = 1024 * 1024 * memClass / 8;
		bitmapCache = new BitmapMemoryCache(maxSize);
		imageLoader = new CachingImageLoader(requestQueue, bitmapCache);
		preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		SyncHelper.createSyncAccount(getApplicationContext());
		
		AppConfig.initialize(this);
		// Responses cached by Volley in an earlier run are dropped on every start.
		requestQueue.getCache().clear();
		
		new BannerFetchTask(this, null).execute();
		SyncHelper.requestSync(SyncHelper.ServiceType.ACTIVE_GALLERY, true);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		bitmapCache.evictAll();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Levels above MODERATE (such as COMPLETE) empty the cache; BACKGROUND up to MODERATE
		// halve it, so level 40 trims to size()/2. Lower levels, including UI_HIDDEN and the
		// running levels, leave it untouched.
		if (level > ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
			bitmapCache.evictAll();
		} else if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
			bitmapCache.trimToSize(bitmapCache.size() / 2);
		}
	}

	/**
	 * Zwraca obiekt <code>RequestQueue</code> służący do obsługi żądań
	 * siecowych.
	 */
	public static RequestQueue getRequestQueue() {
		// Throws when called before onCreate has built the queue; getImageLoader follows the same
		// rule.
		if (requestQueue != null) {
			return requestQueue;
		} else {
			throw new IllegalStateException("Dostęp do Volley'a zanim aplikacja wstała?");
		}
	}

	public static CachingImageLoader getImageLoader() {
		if (imageLoader != null) {
			return imageLoader;
		} else {
			throw new IllegalStateException("Dostęp do imageLoader'a zanim aplikacja wstała?");
		}
	}

	public static Context getAppContext() {
		// Unlike the Volley getters, this and getPreferences return null before onCreate, without
		// a check.
		return appContext;
	}

	public static SharedPreferences getPreferences() {
		return preferences;
	}

	/**
	 * synchronized so concurrent first calls build only one tracker.
	 */
	public synchronized Tracker getTracker() {
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(getAppContext());
			analytics.getLogger().setLogLevel(0);
			tracker = analytics.newTracker(R.xml.google_analytics_tracker);
		}
		return tracker;
	}

	public static void setVisible(boolean visible) {
		// Static flag set by callers; nothing here updates it from activity lifecycle.
		MSportsApplication.visible = visible;
	}

	public static boolean isVisible() {
		return visible;
	}
}
