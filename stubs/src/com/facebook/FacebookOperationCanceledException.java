/*
 * Stand-in for the Facebook SDK's FacebookOperationCanceledException (not the real library): the
 * error a login reports when the user did not sign in.
 */
package com.facebook;

public class FacebookOperationCanceledException extends RuntimeException {

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
