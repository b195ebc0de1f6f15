/*
 * A one-value action. As a listener, it passes the completion result to execute as T.
 */
package com.norvivia.newlms.Utils;

/**
 * An action that receives one value. It is also an OnActionCompleteListener, so it can be handed to
 * the helpers that report their result through one.
 */
@FunctionalInterface
public interface Callback1<T> extends OnActionCompleteListener {
    void execute(T value);

    @Override
    @SuppressWarnings("unchecked")
    default void onComplete(Object result) {
        // The cast is unchecked: a result of another type fails only where the implementation uses
        // it as T.
        execute((T) result);
    }
}
