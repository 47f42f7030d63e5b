package pl.com.tt.msport;

import android.accounts.Account;
import android.content.ContentResolver;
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

    @Implementation
    protected static void requestSync(Account account, String authority, Bundle extras) {
        synchronized (REQUESTS) {
            REQUESTS.add(new Request(account, authority, new Bundle(extras)));
        }
        ShadowContentResolver.requestSync(account, authority, extras);
    }

    /** Takes the requests made so far. */
    public static List<Request> take() {
        synchronized (REQUESTS) {
            List<Request> taken = new ArrayList<>(REQUESTS);
            REQUESTS.clear();
            return taken;
        }
    }
}
