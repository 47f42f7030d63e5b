/*
 * Hosts the sync adapter so the system sync framework can bind to it, handing out the adapter's
 * binder from onBind.
 */
package pl.com.tt.msport.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class SyncService extends Service {
    private static final String TAG = SyncService.class.getName();
    private static final Object LOCK = new Object();
    /**
     * Static, so one adapter serves every instance of this service in the process; the lock keeps
     * it from being built twice.
     */
    private static SyncAdapter syncAdapter = null;

    public SyncService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Service created");
        synchronized (LOCK) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Service destroyed");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
