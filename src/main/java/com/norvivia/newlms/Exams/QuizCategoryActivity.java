/*
 * Puts the subject list fragment into the container once, with the mode from the intent, and
 * forwards refreshUI to it. When the activity is recreated, the fragment manager restores the
 * fragment, so the existing one is looked up instead of a second one being added.
 */
package com.norvivia.newlms.Exams;

import android.os.Bundle;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;

/**
 * Revision quizzes: hosts the past-question subject list (SubjectListFragment), whose cover keeps
 * the list closed to accounts without the premium plan. "mode" is study (untimed), exam (timed)
 * or game (the snake-and-ladder game); "subtitle" goes under the title.
 */
public class QuizCategoryActivity extends ManagedActivity {

    SubjectListFragment subjectListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_category);
        setTitle(getPageTitle());
        String subtitle = getIntent().getStringExtra("subtitle");
        // The subtitle is set only when the extra is present.
        if (subtitle != null) getSupportActionBar().setSubtitle(subtitle);
        // Only the first creation builds the fragment and sets its mode; a recreated activity
        // reuses the restored one.
        if (savedInstanceState == null) {
            subjectListFragment = new SubjectListFragment();
            subjectListFragment.mode = getMode();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, subjectListFragment).commit();
        } else {
            subjectListFragment = (SubjectListFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    public String getPageTitle() {
        return "Revision Quizzes";
    }

    /**
     * The intent's "mode", study when there is none.
     */
    public String getMode() {
        // The value is passed through as given, so unknown modes reach the fragment unchanged.
        String mode = getIntent().getStringExtra("mode");
        return mode == null ? "study" : mode;
    }

    @Override
    public void refreshUI() {
        // Does nothing until a fragment has been created or found.
        if (subjectListFragment != null) subjectListFragment.refreshPage();
    }
}
