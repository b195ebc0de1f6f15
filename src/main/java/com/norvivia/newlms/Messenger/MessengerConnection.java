package com.norvivia.newlms.Messenger;

import com.norvivia.newlms.Global;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Process-wide singleton that hands incoming push payloads to the UI.
 */
public class MessengerConnection {

    private static MessengerConnection messengerConnection;
    private final ArrayList<FirebaseMessageListener> firebaseMessageListenerArrayList = new ArrayList<>();
    /**
     * Starts as a bare Messages instance, so a payload before any registration goes to an activity
     * that was never created.
     */
    private FirebaseMessageListener currentListener = new Messages();

    public static MessengerConnection getInstance() {
        if (messengerConnection == null) {
            messengerConnection = new MessengerConnection();
        }
        return (messengerConnection);
    }


    boolean notified = false;

    /**
     * The latest registrant becomes the only one notified; the list only records registrations.
     */
    public void registerUIListener(FirebaseMessageListener currentListener) {
        this.currentListener = currentListener;

        firebaseMessageListenerArrayList.add(currentListener);

    }

    public void removeUIListener(FirebaseMessageListener listener) {
        firebaseMessageListenerArrayList.remove(listener);
    }


    private void notifyListeners(Message message) {
        notified = false;
        for (FirebaseMessageListener listener : firebaseMessageListenerArrayList) {
        }

        // Delivery is posted to the UI thread because the callback touches views.
        if (currentListener != null) {
            Global.getInstance().runOnUiThread(() -> {
                currentListener.onFirebaseMessageReceived(message);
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
