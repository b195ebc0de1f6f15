/*
 * Shows the course list in offline mode: a MyCoursesFragment receives an "offline" argument of
 * true and is loaded into R.id.include, under the title "Offline " plus the channel name plus "s".
 */
package com.norvivia.newlms.Groups;

import android.os.Bundle;

import com.norvivia.newlms.DashBoard.MyCoursesFragment;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;

public class OfflineChannelsActivity extends ManagedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Offline "+getChannelName()+"s");
        setContentView(R.layout.activity_offline_channels);

        MyCoursesFragment myCoursesFragment = new MyCoursesFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("offline",true);
        myCoursesFragment.setArguments(bundle);

        loadFragment(myCoursesFragment, R.id.include);
    }
}
