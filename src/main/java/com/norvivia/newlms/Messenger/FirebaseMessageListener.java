/*
 * Callback through which a received Message is handed to a listener.
 */
package com.norvivia.newlms.Messenger;

public interface FirebaseMessageListener {
    void onFirebaseMessageReceived(Message message);
}
