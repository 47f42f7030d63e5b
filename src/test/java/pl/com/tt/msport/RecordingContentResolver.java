package pl.com.tt.msport;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every requested sync in order (Robolectric's own shadow keeps only the last one per
 * authority), so that {@link SyncHost} can run each as Android's sync manager would.
 */
@Implements(ContentResolver.class)
public class RecordingContentResolver extends ShadowContentResolver {

    /** A requested sync: account, authority and extras. */
    public static final class Request {
        public final Account account;
        public final String authority;
        public final Bundle extras;

        Request(Account account, String authority, Bundle extras) {
            this.account = account;
            this.authority = authority;
            this.extras = extras;
        }
    }

    static final List<Request> REQUESTS = new ArrayList<>();
    private static final List<SyncStatusObserver> OBSERVERS = new ArrayList<>();

    @Implementation
    protected static void requestSync(Account account, String authority, Bundle extras) {
        synchronized (REQUESTS) {
            REQUESTS.add(new Request(account, authority, new Bundle(extras)));
        }
        ShadowContentResolver.requestSync(account, authority, extras);
    }

    /** The sync SyncHost is running, if any. */
    static volatile Request active;

    /** A sync is active while SyncHost runs it (Robolectric's own shadow says so for ever after a request). */
    @Implementation
    protected static boolean isSyncActive(Account account, String authority) {
        Request running = active;
        return running != null && running.account.equals(account) && running.authority.equals(authority);
    }

    /** A sync is pending from its request until SyncHost takes it. */
    @Implementation
    protected static boolean isSyncPending(Account account, String authority) {
        synchronized (REQUESTS) {
            for (Request request : REQUESTS) {
                if (request.account.equals(account) && request.authority.equals(authority)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver observer) {
        synchronized (OBSERVERS) {
            OBSERVERS.add(observer);
        }
        return observer;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
        synchronized (OBSERVERS) {
            OBSERVERS.remove(handle);
        }
    }

    /** Tells the observers that the pending and active syncs changed. */
    static void notifyObservers() {
        List<SyncStatusObserver> observers;
        synchronized (OBSERVERS) {
            observers = new ArrayList<>(OBSERVERS);
        }
        for (SyncStatusObserver observer : observers) {
            observer.onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_PENDING
                    | ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
        }
    }

    /** Takes the requests made so far. */
    public static List<Request> take() {
        synchronized (REQUESTS) {
            List<Request> taken = new ArrayList<>(REQUESTS);
            REQUESTS.clear();
            notifyObservers();
            return taken;
        }
    }
}
