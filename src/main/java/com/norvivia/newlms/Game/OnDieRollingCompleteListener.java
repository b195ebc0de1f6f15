/*
 * Callback that receives the final die value once a roll ends.
 */
package com.norvivia.newlms.Game;

public interface OnDieRollingCompleteListener {

    void onRollingComplete(int no);
}
