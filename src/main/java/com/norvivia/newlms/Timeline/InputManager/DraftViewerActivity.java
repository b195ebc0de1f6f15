/*
 * Shows draft posts by hosting a discussion fragment created with the "isdraft" argument set to
 * true, and answers true to isDraftView so the base activity treats this screen as a draft view.
 */
package com.norvivia.newlms.Timeline.InputManager;

import android.os.Bundle;

import com.norvivia.newlms.Groups.ChannelDiscussionFragment;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;

public class DraftViewerActivity extends ManagedActivity {
    ChannelDiscussionFragment blogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_viewer);
        setTitle("Draft Posts");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment is created and loaded only on the first resume, so returning to the
        // activity doesn't stack new fragments into R.id.replace.
        if (blogFragment == null) {
            blogFragment = new ChannelDiscussionFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isdraft", true);
            blogFragment.setArguments(bundle);
            loadFragment(blogFragment, R.id.replace);
        }
    }

    @Override
    public boolean isDraftView() {
        return true;
    }
}
