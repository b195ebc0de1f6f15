/*
 * A one-value result handler. As a listener, it forwards the completion result to onSuccess as T.
 */
package com.norvivia.newlms.Utils;

/**
 * Receives the result of an asynchronous look-up. It is also an OnActionCompleteListener, so it can
 * be handed to the helpers that report their result through one.
 */
@FunctionalInterface
public interface Callback2<T> extends OnActionCompleteListener {
    void onSuccess(T result);

    @Override
    @SuppressWarnings("unchecked")
    default void onComplete(Object result) {
        // The cast is unchecked; a mismatched result type surfaces only where onSuccess uses it as
        // T.
        onSuccess((T) result);
    }
}
