/*
 * Shows one language subtopic in review mode for a single student. It copies the "id", "title" and
 * "userid" extras from the launching intent into a SubTopicFragment's arguments, uses "title" as
 * the screen title and "name" as the action-bar subtitle, and overrides getCurrentUser so the user
 * it returns carries the reviewed student's id instead of the inherited result.
 */
package com.norvivia.newlms.LanguageTraining;

import android.os.Bundle;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.User;

public class LanguageSubtopicViewerActivity extends ManagedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_subtopic_viewer);
        setTitle(getIntent().getStringExtra("title"));
        SubTopicFragment fragment = new SubTopicFragment();
        Bundle fragmentBundle = new Bundle();
        fragmentBundle.putString("id", getIntent().getStringExtra("id"));
        fragmentBundle.putString("title", getIntent().getStringExtra("title"));
        fragmentBundle.putString("userid", getIntent().getStringExtra("userid"));
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("name"));
        // The "review" flag is hard-coded to true, so this screen always opens the fragment in
        // review mode.
        fragmentBundle.putBoolean("review", true);
        fragment.setArguments(fragmentBundle);
        loadFragment(fragment, R.id.replace);
    }

    /**
     * The student under review: the lessons are listed with this student's recordings.
     */
    @Override
    public User getCurrentUser() {
        User student = new User();
        student.setId(getIntent().getStringExtra("userid"));
        return student;
    }
}
