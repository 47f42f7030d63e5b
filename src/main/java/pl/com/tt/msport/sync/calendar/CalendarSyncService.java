/*
 * Hosts the calendar sync adapter for the sync framework. onCreate builds one adapter that is
 * shared by all instances of the service, and onBind returns that adapter's binder to the
 * framework.
 */
package pl.com.tt.msport.sync.calendar;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class CalendarSyncService extends Service {

	private static final String TAG = CalendarSyncService.class.getName();

	private static final Object adapterLock = new Object();

	private static CalendarSyncAdapter syncAdapter = null;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "Calendar service created");
		// The lock ensures only one adapter is created, even if services are created concurrently;
		// later instances reuse the static one.
		synchronized (adapterLock) {
			if (syncAdapter == null) {
				syncAdapter = new CalendarSyncAdapter(getApplicationContext());
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "Calendar service destroyed");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return syncAdapter.getSyncAdapterBinder();
	}
}
