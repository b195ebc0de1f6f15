package com.norvivia.newlms.SchoolManager;

import android.os.Bundle;
import android.widget.ListView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.R;

public class SchoolPortalHomeActivity extends ManagedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_portal_home_insert);
        setTitle("My School Portal");
        // The portal home fragment fills the R.id.insert container of this layout.
        loadFragment(new SchoolPortalHomeFragment(), R.id.insert);
        // The side list of the portal: revision quizzes, assignments and the other school entries.
        // It is built once the current school's settings (its staff roles) are loaded.
        ListView sideList = findViewById(R.id.left_drawer);
        new ActionUtil(this).getSchoolSettings(o -> {
            getCurrentSchoolSingleton().updateSettings(String.valueOf(o));
            SideListAdapter sideListAdapter = new SideListAdapter(this);
            sideList.setAdapter(sideListAdapter);
            sideList.setOnItemClickListener((parent, view, position, id) -> sideListAdapter.entries.get(position).onSideClick());
        }, false);
    }
}
