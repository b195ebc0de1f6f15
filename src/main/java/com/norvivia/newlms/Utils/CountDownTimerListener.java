/*
 * Callback contract for countdown progress with current, maximum and remaining time, plus end.
 */
package com.norvivia.newlms.Utils;

public interface CountDownTimerListener {
    public void onCount(int currentTime, int maxTime, int remainingTime);

    public void onEnd();
}
