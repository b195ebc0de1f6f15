/*
 * Both methods are abstract, so every listener must handle failure too.
 */
package com.norvivia.newlms.Utils;

/**
 * Outcome of an action that either succeeds or fails, with no data.
 */
public interface SuccessFailActionCompleteListener {
    void onSuccess();

    void onFail();
}
