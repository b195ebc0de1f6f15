/*
 * Shows an institution screen by hosting NewInstitutionViewerFragment in R.id.replace, titled from
 * the "title" extra. The "id", "type" and "calling_id" extras are copied into the fragment's
 * arguments. The changeschool view lets the user pick another institution through ActionUtil; that
 * school's courses are then opened on the UI thread and this activity finishes.
 */
package com.norvivia.newlms.School;

import android.os.Bundle;

import com.norvivia.newlms.Exams.SchoolExams.YouCampusSchool;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.R;

public class NewInstitutionViewerActivity extends ManagedActivity {

    String id;
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_institution_viewer);
        setTitle(getIntent().getStringExtra("title"));

        // The id is also kept in a field because getCurrentID returns it for as long as the
        // activity lives.
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");

        NewInstitutionViewerFragment newInstitutionViewerFragment = new NewInstitutionViewerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("type", type);
        bundle.putString("calling_id", getIntent().getStringExtra("calling_id"));
        newInstitutionViewerFragment.setArguments(bundle);
        loadFragment(newInstitutionViewerFragment, R.id.replace);

        findViewById(R.id.changeschool).setOnClickListener(v -> {
            ActionUtil actionUtil = new ActionUtil(getInstance());
            // The chosen object is cast to YouCampusSchool, so the callback must hand over a
            // school.
            actionUtil.selectInstitution((youCampusSchool -> runOnUiThread(() -> {
                ((YouCampusSchool) youCampusSchool).viewAllCourses(getInstance());
                finish();
            })));
        });
    }

    @Override
    public String getCurrentID() {
        return id;
    }
    
    @Override
    public boolean isCategorizer() {
        return true;
    }
}
