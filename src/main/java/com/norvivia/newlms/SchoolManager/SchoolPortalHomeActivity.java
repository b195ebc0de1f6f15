package com.norvivia.newlms.SchoolManager;

import android.os.Bundle;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;

public class SchoolPortalHomeActivity extends ManagedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_portal_home_insert);
        setTitle("My School Portal");
        // The portal home fragment fills the R.id.insert container of this layout.
        loadFragment(new SchoolPortalHomeFragment(), R.id.insert);
    }
}
