/*
 * Callback signalled when a player's move reaches its destination.
 */
package com.norvivia.newlms.Game;

public interface OnPlayerDestinationReachedListener {
    void onDestinationReached();
}
