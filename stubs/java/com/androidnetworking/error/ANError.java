/*
 * Stand-in for Fast Android Networking's ANError: the failure of a request (no connection, or an HTTP status
 * other than 2xx, whose code and body make up the message).
 */
package com.androidnetworking.error;

public class ANError extends Exception {

    /**
     * This stub's ANError carries only a message. The library's ANError also carries an error
     * code, an error body and an error detail.
     */
    public ANError(String message) {
        super(message);
    }

    public ANError(Throwable cause) {
        super(String.valueOf(cause), cause);
    }
}
