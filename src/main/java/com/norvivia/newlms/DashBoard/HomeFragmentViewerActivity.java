/*
 * Hosts a SingleSchoolHomeFragment in R.id.main and picks its title and arguments from the
 * "newcart" intent extra. When it is true, the title is "Past Questions" and the fragment gets
 * ischannelhomepage=true. When the extra is missing or false, the title is "All Courses" and the
 * fragment gets no arguments.
 */
package com.norvivia.newlms.DashBoard;

import android.os.Bundle;

import com.norvivia.newlms.DashBoard.SingleSchool.SingleSchoolHomeFragment;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;

public class HomeFragmentViewerActivity extends ManagedActivity {

    boolean isNewCart = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_fragment_viewer);
        isNewCart = getIntent().getBooleanExtra("newcart", false);
        if (isNewCart) {
            SingleSchoolHomeFragment schoolHomeFragment = new SingleSchoolHomeFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("ischannelhomepage", true);
            schoolHomeFragment.setArguments(bundle);

            setTitle("Past Questions");

            loadFragment(schoolHomeFragment, R.id.main);
        } else {
            setTitle("All Courses");
            loadFragment(new SingleSchoolHomeFragment(), R.id.main);
        }
    }
}
