/*
 * Stand-in for the Facebook SDK's Session (not the real library): a plain sign-in service. The
 * account signed in is the e-mail in the Java system property "facebook.email"; without it the
 * login fails as cancelled by the user. As with the SDK, the result reaches the callback later, on
 * the main thread.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.List;

public class Session {

    public static final String EMAIL_PROPERTY = "facebook.email";

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private String email;

    public static Session openActiveSession(Context context, Fragment fragment, boolean allowLoginUI,
            List<String> permissions, final StatusCallback callback) {
        final Session session = new Session();
        activeSession = session;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                session.email = System.getProperty(EMAIL_PROPERTY);
                Exception exception = null;
                if (session.email != null && !session.email.isEmpty()) {
                    session.state = SessionState.OPENED;
                } else {
                    session.state = SessionState.CLOSED_LOGIN_FAILED;
                    exception = new FacebookOperationCanceledException("No account to sign in: " + EMAIL_PROPERTY + " is not set");
                }
                callback.call(session, session.state, exception);
            }
        });
        return session;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED_LOGIN_FAILED;
    }

    /**
     * The stand-in shows no login screen, so no activity result belongs to it.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    String getEmail() {
        return email;
    }
}
