/*
 * Hosts NewSchoolFragment, titled after the school's channel name in lower case with an "s" added.
 * When opened with "viewdepts", it uses the "title" extra instead and passes the department with
 * type "LEVEL", so the fragment filters by department.
 */
package com.norvivia.newlms.School;

import android.os.Bundle;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;

public class NewSchoolGroupsActivityViewer  extends ManagedActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_school_groups_viewer);
        setTitle("Discover more "+ ManagedActivity.getInstance().getCurrentSchoolSingleton().getChannelName(ManagedActivity.getInstance()).toLowerCase()+"s");

        NewSchoolFragment tf =  new NewSchoolFragment();
        Bundle args = new Bundle();
        // Without "viewdepts" the arguments stay empty, and the fragment loads all of the school's
        // channels.
        if(getIntent().getBooleanExtra("viewdepts",false))
        {
            setTitle(getIntent().getStringExtra("title"));
            args.putString("department",getIntent().getStringExtra("department"));
            args.putString("type","LEVEL");
        }
        tf.setArguments(args);
        loadFragment(tf,R.id.replace);



    }


}
