/*
 * Callbacks for multiplayer game messages, each carrying the sending User; sync also receives a
 * position string.
 */
package com.norvivia.newlms.Game;

import com.norvivia.newlms.Utils.User;

public interface GameActionListener {
    void onGameRequestReceived(User user);
    void onGameAccept(User user);
    void onGameDecline(User user);
    void onGameExit(User user);
    void onGameSync(User user, String position);
    void onGameLoaded(User user);
}
