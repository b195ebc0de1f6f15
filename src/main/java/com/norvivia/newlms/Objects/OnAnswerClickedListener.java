/*
 * Callback for answer taps, reporting correctness, and for a finished sequence.
 */
package com.norvivia.newlms.Objects;

public interface OnAnswerClickedListener {
    void onAnswerClicked(boolean isAnswerCorrect);
    void onFinish();
}
