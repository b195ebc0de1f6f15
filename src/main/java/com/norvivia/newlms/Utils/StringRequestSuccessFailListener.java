/*
 * Neither method has a default, so a listener must handle both outcomes.
 */
package com.norvivia.newlms.Utils;

/**
 * Outcome of a request that answers with text: the reply, or the error message.
 */
public interface StringRequestSuccessFailListener {
    void onSuccess(String result);

    void onFail(String message);
}
