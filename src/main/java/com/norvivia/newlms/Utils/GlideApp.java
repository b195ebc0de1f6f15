/*
 * Hands out the app's GlideRequests from one shared static retriever. The retriever is built with
 * the GlideRequests constructor as its factory, which is what makes the casts in the two with
 * methods hold.
 */
package com.norvivia.newlms.Utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.manager.RequestManagerRetriever;

/**
 * Entry point of the app's Glide API: GlideApp.with(...) gives a GlideRequests, whose requests are
 * GlideRequest builders. The managers come from a retriever of their own that builds GlideRequests,
 * tied to the lifecycle of the context given, as Glide.with does for plain RequestManagers.
 */
public final class GlideApp {
    /**
     * The factory passed in decides the class of every request manager created, so each one is a
     * GlideRequests.
     */
    private static final RequestManagerRetriever retriever = new RequestManagerRetriever(GlideRequests::new);

    private GlideApp() {
    }

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) retriever.get(context);
    }

    @NonNull
    public static GlideRequests with(@NonNull FragmentActivity activity) {
        return (GlideRequests) retriever.get(activity);
    }
}
