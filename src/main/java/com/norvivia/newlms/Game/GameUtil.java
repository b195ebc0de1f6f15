/*
 * Turns an incoming game JSON message into a User and a call on the stored GameActionListener.
 * parseGameRequest reads id, name, phone (stored as the user's image) and jid. It then dispatches
 * on the case-insensitive action: request, accept, decline, exit, join (reported as onGameLoaded),
 * or sync, which also reads position. Any other action calls nothing.
 */
package com.norvivia.newlms.Game;

import com.norvivia.newlms.Utils.User;

import org.json.JSONObject;

public class GameUtil {

    GameActionListener gameActionListener;
    SnakeGameActivity activity;

    public GameUtil(GameActionListener gameActionListener, SnakeGameActivity activity)
    {
        this.gameActionListener = gameActionListener;
        this.activity = activity;
    }

    public void parseGameRequest(JSONObject message)
    {
        try {
            String id, name, image, jid;
            // Every key is read with getString, so a missing id, name, phone, jid or action throws
            // before any callback runs and the catch below drops the message silently; that catch
            // also swallows exceptions thrown inside the listener callbacks.
            id = message.getString("id");
            name = message.getString("name");
            image = message.getString("phone");
            jid = message.getString("jid");

            User user = new User();
            user.setId(id);
            user.setFirstName(name);
            user.setImage(image);
            user.setJid(jid);
            String action = message.getString("action");

            if(action.equalsIgnoreCase("request"))
            {
                gameActionListener.onGameRequestReceived(user);
            }
            if(action.equalsIgnoreCase("accept"))
            {
                gameActionListener.onGameAccept(user);

            }
            if(action.equalsIgnoreCase("decline"))
            {
                gameActionListener.onGameDecline(user);

            }
            if(action.equalsIgnoreCase("exit"))
            {
                gameActionListener.onGameExit(user);

            }
            if(action.equalsIgnoreCase("join"))
            {
                gameActionListener.onGameLoaded(user);
            }

            if(action.equalsIgnoreCase("sync"))
            {
                String position;
                position = message.getString("position");
                gameActionListener.onGameSync(user, position);
            }
        }catch (Exception ignored)
        {
        }
    }

    public void acceptGameRequest(User user)
    {

    }

    public void declineGameRequest(User user)
    {

    }
}
