/*
 * Stand-in for the Facebook SDK's Request (not the real library): the "me" request of the sign-in
 * stand-in. It answers with the signed-in user of the session, on the main thread as the SDK does.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.Collections;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphUser user = null;
                if (session.isOpened()) {
                    user = new GraphUser(Collections.<String, Object>singletonMap("email", session.getEmail()));
                }
                callback.onCompleted(user, new Response());
            }
        });
    }
}
