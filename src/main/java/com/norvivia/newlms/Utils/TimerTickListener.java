/*
 * Timer callbacks; UsageTimer calls only onTick and TaskLoader acts only on onComplete.
 */
package com.norvivia.newlms.Utils;

public interface TimerTickListener {
    void onComplete();

    void onTick();

    void onStart();
}
