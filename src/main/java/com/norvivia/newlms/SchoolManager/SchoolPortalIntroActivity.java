/*
 * Hosts SchoolPortalFragment in the layout's parent container.
 */
package com.norvivia.newlms.SchoolManager;

import android.os.Bundle;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;

public class SchoolPortalIntroActivity extends ManagedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_portal_intro);
        loadFragment(new SchoolPortalFragment(), R.id.parent);
    }
}
