/*
 * Stand-in for FirebaseDynamicLinks (com.google.firebase:firebase-dynamic-links; cloud, not served by any
 * registry). There is no link service: an intent never carries a dynamic link, so the task succeeds with null,
 * as the real one does for an intent without a link.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        return Tasks.forResult(null);
    }
}
