package com.norvivia.newlms.Exams;

import android.os.Bundle;
import android.view.View;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;

/**
 * The past-question subjects of one quiz category (a home-screen quiz tile): extras "id" (the
 * category), "mode" ("study" or "exam") and "subtitle" (the title).
 */
public class SubjectList extends ManagedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_list_host);
        String subtitle = getIntent().getStringExtra("subtitle");
        setTitle(subtitle != null ? subtitle : "Revision Quizzes");
        if (savedInstanceState == null) {
            CategorySubjectListFragment fragment = new CategorySubjectListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", getIntent().getStringExtra("id"));
            bundle.putString("mode", getIntent().getStringExtra("mode"));
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.main, fragment).commit();
        }
    }

    /**
     * The subject list with the category of the tile instead of the account's institution.
     */
    public static class CategorySubjectListFragment extends SubjectListFragment {
        @Override
        public void setUpView(View view) {
            Bundle arguments = getArguments();
            String categoryId = arguments == null ? null : arguments.getString("id");
            String chosenMode = arguments == null ? null : arguments.getString("mode");
            if (chosenMode != null && chosenMode.length() > 0) {
                mode = chosenMode;
            }
            super.setUpView(view);
            if (categoryId != null && categoryId.length() > 0) {
                // The first load is posted by super.setUpView, so it already reads this id.
                currentCategoryId = categoryId;
                pastQuestionFunctions = new PastQuestionFunctions(managedActivity, currentSubject, currentSubjectId, currentCategoryId, mode);
                pastQuestionFunctions.getPastQuestionSettings(settings -> {
                }, root);
            }
        }
    }
}
