/*
 * Shows the tutor registration layout and nothing else; unlike the other screens here, it extends
 * AppCompatActivity directly rather than ManagedActivity.
 */
package com.norvivia.newlms.AccountManager;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norvivia.newlms.R;

public class TutorRegistrationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutor_registration);
    }
}
