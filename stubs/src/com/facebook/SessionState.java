/*
 * Stand-in for the Facebook SDK's SessionState (not the real library): the states the sign-in
 * stand-in Session goes through.
 */
package com.facebook;

public enum SessionState {
    CREATED,
    OPENED,
    CLOSED_LOGIN_FAILED
}
