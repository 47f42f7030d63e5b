/*
 * Stand-in for the Facebook SDK's Response (not the real library): the answer to a Request, handed
 * to its callback.
 */
package com.facebook;

public class Response {

    Response() {
    }
}
