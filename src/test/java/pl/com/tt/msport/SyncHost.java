package pl.com.tt.msport;

import static org.junit.Assert.assertEquals;

import android.app.Service;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import pl.com.tt.msport.sync.SyncHelper;
import pl.com.tt.msport.sync.SyncService;
import pl.com.tt.msport.sync.calendar.CalendarSyncService;

/**
 * Plays Android's sync manager: runs each requested sync through the sync service the manifest
 * declares for its authority, idling the main looper while it runs.
 */
public final class SyncHost {

    private SyncHost() {
    }

    /** Requests the sync as the app's callers do and runs it, alone, as the sync manager does. */
    public static void sync(SyncHelper.ServiceType type, Bundle extras) throws Exception {
        RecordingContentResolver.take(); // the Application's own start-up syncs
        // and its banner download, done first: it would write on into the next test's provider
        AppHost.waitFor(() -> MSportsApplication.getPreferences().contains("last_banner_download_time"));
        SyncHelper.requestSyncWithExtras(type, extras, true);
        assertEquals(1, runRequestedSyncs());
    }

    /** The provider's rows, each its columns' values joined by spaces. */
    public static List<String> rows(Uri uri, String order, String selection, String... columns) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, columns, selection, null, order)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder(String.valueOf(c.getString(0)));
                for (int i = 1; i < columns.length; i++) {
                    row.append(' ').append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** Runs the requested syncs, and those they request in turn; returns how many ran. */
    public static int runRequestedSyncs() throws Exception {
        int ran = 0;
        for (List<RecordingContentResolver.Request> requests = RecordingContentResolver.take();
                !requests.isEmpty(); requests = RecordingContentResolver.take()) {
            for (RecordingContentResolver.Request request : requests) {
                run(request);
                ran++;
            }
        }
        return ran;
    }

    private static void run(RecordingContentResolver.Request request) throws Exception {
        Class<? extends Service> serviceClass = CalendarContract.AUTHORITY.equals(request.authority)
                ? CalendarSyncService.class : SyncService.class;
        Intent intent = new Intent("android.content.SyncAdapter");
        Service service = Robolectric.buildService(serviceClass, intent).create().get();
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(intent));
        final CountDownLatch finished = new CountDownLatch(1);
        final SyncResult[] outcome = new SyncResult[1];
        ISyncContext context = new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                outcome[0] = result;
                finished.countDown();
            }
        };
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        RecordingContentResolver.active = request;
        adapter.startSync(context, request.authority, request.account, request.extras);
        long deadline = System.currentTimeMillis() + 30000;
        while (!finished.await(20, TimeUnit.MILLISECONDS)) {
            ShadowLooper.idleMainLooper();
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("sync did not finish: " + request.extras);
            }
        }
        RecordingContentResolver.active = null;
        if (outcome[0] != null && outcome[0].syncAlreadyInProgress) {
            // The adapter reports its previous sync finished before it lets go of it; Android's
            // sync manager then runs the request again a moment later.
            Thread.sleep(20);
            run(request);
            return;
        }
        RecordingContentResolver.notifyObservers();
        ShadowLooper.idleMainLooper();
    }
}
