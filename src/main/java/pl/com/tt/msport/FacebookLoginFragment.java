/*
 * Abstract fragment that signs the user in to Facebook with the email read permission and hands
 * the account email to the subclass. loginWith saves the extras and opens the active session. Once
 * the session is open, a Graph "me" request runs; its callback passes the email with those extras
 * to onEmailReceived and then stores it under "email" in the preferences. onActivityResult
 * forwards results to the active session, which the login flow needs in order to finish after the
 * login screen returns.
 */
package pl.com.tt.msport;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.List;

import pl.com.tt.msport.khsanok.R;

public abstract class FacebookLoginFragment extends Fragment {

    private final String logTag = FacebookLoginFragment.class.getSimpleName();
    private static final List<String> READ_PERMISSIONS = Arrays.asList("email");
    /**
     * Holds the extras of the most recent login call only; a second call before the first
     * completes replaces them.
     */
    private Bundle pendingExtras;

    protected final void login() {
        loginWith(new Bundle());
    }

    protected final void loginWith(Bundle extras) {
        pendingExtras = extras;

        Session.openActiveSession(getActivity(), this, true, READ_PERMISSIONS, sessionCallback);
    }

    /**
     * By default only a user cancellation shows a toast; other failures stay silent unless a
     * subclass overrides this method.
     */
    protected void onLoginFailed(Exception exception) {
        if (exception instanceof FacebookOperationCanceledException) {
            Toast.makeText(MSportsApplication.getAppContext(),
                    R.string.failure_facebook_connect, Toast.LENGTH_SHORT).show();
        }
    }

    private Session.StatusCallback sessionCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {

            if (session.isOpened()) {
                Request.newMeRequest(session, userCallback).executeAsync();
            } else if (session.isClosed()) {
                if (state == SessionState.CLOSED_LOGIN_FAILED) {
                    Log.d(logTag, "Facebook Session failed to login "
                            + exception.getClass());
                    onLoginFailed(exception);
                }
            }

        }
    };

    private Request.GraphUserCallback userCallback = new Request.GraphUserCallback() {

        @Override
        public void onCompleted(GraphUser user, Response response) {

            // Nothing reaches the subclass or the preferences when the user or the email property
            // is missing.
            if (user != null) {
                String email = (String) user.getProperty("email");
                if (email != null) {
                    onEmailReceived(email, pendingExtras);
                    MSportsApplication.getPreferences().edit().putString("email", email).commit();
                }
            }

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Session.getActiveSession().onActivityResult(getActivity(), requestCode,
                resultCode, data);
    }

    protected abstract void onEmailReceived(String email, Bundle extras);

}
