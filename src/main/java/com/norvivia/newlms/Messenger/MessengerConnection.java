/*
 * Process-wide singleton that hands incoming push payloads to the screen currently registered as
 * the target. registerUIListener makes a listener the target and appends it to the list.
 * removeUIListener falls back to the most recently registered listener that remains.
 * processPayload wraps the JSON in a Message and posts delivery to the UI thread for the current
 * target only.
 */
package com.norvivia.newlms.Messenger;

import com.norvivia.newlms.Global;

import java.util.ArrayList;

import org.json.JSONObject;

public class MessengerConnection {

    private static MessengerConnection messengerConnection;
    private final ArrayList<FirebaseMessageListener> firebaseMessageListenerArrayList = new ArrayList<>();
    /**
     * Starts unset, so a payload before any registration is not delivered to any screen.
     */
    private FirebaseMessageListener currentListener = null;

    public static MessengerConnection getInstance() {
        if (messengerConnection == null) {
            messengerConnection = new MessengerConnection();
        }
        return (messengerConnection);
    }


    boolean notified = false;

    public void registerUIListener(FirebaseMessageListener currentListener) {
        this.currentListener = currentListener;

        firebaseMessageListenerArrayList.add(currentListener);

    }

    public void removeUIListener(FirebaseMessageListener listener) {
        firebaseMessageListenerArrayList.remove(listener);
        // The target changes only when the removed listener was the target. For example, register
        // A then B, and remove B: the target becomes A. Remove A as well and the target becomes
        // null.
        if (currentListener == listener) {
            currentListener = firebaseMessageListenerArrayList.isEmpty()
                    ? null
                    : firebaseMessageListenerArrayList.get(firebaseMessageListenerArrayList.size() - 1);
        }
    }


    private void notifyListeners(Message message) {
        notified = false;
        for (FirebaseMessageListener listener : firebaseMessageListenerArrayList) {
        }

        // The target is captured before posting, so a registration change made before the UI
        // thread runs does not redirect this message.
        final FirebaseMessageListener target = currentListener;
        if (target != null) {
            Global.getInstance().runOnUiThread(() -> {
                target.onFirebaseMessageReceived(message);
            });
        }


        if (notified) {
        }
    }

    public void processPayload(JSONObject data) {


        Message message = new Message(data);
        notifyListeners(message);

    }


}
