/*
 * Callback that reports integer progress changes and completion separately.
 */
package com.norvivia.newlms.Utils;

public interface OnStreamProgressChangedListener {

    void onProgressChanged(int progress);

    void onProgressCompleted();
}
