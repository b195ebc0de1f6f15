/*
 * Stand-in for FirebaseMessaging (com.google.firebase:firebase-messaging; cloud, not served by any registry).
 * There is no messaging service: no messages arrive and a topic subscription fails.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return Tasks.forException(new Exception("Cloud messaging is not available: not subscribed to " + topic));
    }
}
