/*
 * A base fragment that inflates the layout a subclass names, keeps the view in root, and hands it
 * to setUpView. It also subscribes the fragment to the EventBus from onStart until onStop. The
 * host is cast to ManagedActivity in onAttach, so any other host activity fails there with a
 * ClassCastException.
 */
package com.norvivia.newlms.Utils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Events.MyCourseUpdateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * Base of the app's fragments: a subclass names its layout (getLayout), fills the inflated view
 * (setUpView) and reloads itself on request (refreshFragment). The host activity is a
 * ManagedActivity, kept in managedActivity; the inflated view is kept in root.
 */
public abstract class BaseFragment extends Fragment {
    public ManagedActivity managedActivity;
    public View root;

    /**
     * The layout inflated as this fragment's view.
     */
    public abstract int getLayout();

    /**
     * Fills the freshly inflated view; root is already set when this runs.
     */
    public abstract void setUpView(View view);

    /**
     * Reloads what the fragment shows.
     */
    public abstract void refreshFragment();

    /**
     * The user's courses changed (joined, bought, account switched). Fragments that show courses
     * override this with a @Subscribe method; the others ignore it.
     */
    public void onMessageEvent(MyCourseUpdateEvent event) {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast fails with a ClassCastException if the host is not a ManagedActivity.
        managedActivity = (ManagedActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // root is set before setUpView runs, so subclass code may read it there.
        root = inflater.inflate(getLayout(), container, false);
        setUpView(root);
        return root;
    }

    /**
     * Fragments receive their @Subscribe events (mostly sticky refresh events) while started.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check avoids a second registration. EventBus throws if the same
        // subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            try {
                EventBus.getDefault().register(this);
            } catch (EventBusException noSubscriberMethods) {
                // A fragment without @Subscribe methods listens to nothing.
            }
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
