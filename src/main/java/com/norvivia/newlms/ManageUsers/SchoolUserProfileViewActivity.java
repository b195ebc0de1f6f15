/*
 * Empty profile screen: onCreate only calls ManagedActivity's onCreate and sets no layout.
 */
package com.norvivia.newlms.ManageUsers;

import android.os.Bundle;

import com.norvivia.newlms.ManagedActivity;

public class SchoolUserProfileViewActivity extends ManagedActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
