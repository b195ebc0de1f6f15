/*
 * Stand-in for Fast Android Networking's StringRequestListener: the body of a finished request, or its error,
 * delivered on the main thread.
 */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface StringRequestListener {
    void onResponse(String response);

    void onError(ANError anError);
}
