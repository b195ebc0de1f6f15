/*
 * Hands a Fragment instance to a new screen through a static field, because a Fragment cannot
 * travel inside an Intent. startActivity stores the fragment and starts the activity, and onCreate
 * places the fragment in the container and clears the field.
 */
package com.norvivia.newlms.SchoolManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;

/**
 * A plain screen that shows one fragment under a title: the set-up wizard opens its steps in it.
 */
public class FragmentHosterActivity extends ManagedActivity {

    /**
     * Holds one fragment from startActivity until onCreate takes it; a second startActivity before
     * then replaces it.
     */
    private static Fragment pendingFragment;

    public static void startActivity(Activity activity, Fragment fragment, String title) {
        pendingFragment = fragment;
        Intent intent = new Intent(activity, FragmentHosterActivity.class);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_hoster);
        setTitle(getIntent().getStringExtra("title"));
        // On a recreation with saved state, the fragment manager restores the fragment itself, so
        // it is added only on a first creation.
        if (savedInstanceState == null && pendingFragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, pendingFragment).commit();
            // Cleared after the commit, so the same fragment is never added to a second screen.
            pendingFragment = null;
        }
    }
}
