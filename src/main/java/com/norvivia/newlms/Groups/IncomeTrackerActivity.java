/*
 * Displays the activity_income_tracker layout; onCreate inflates it and adds no other behaviour.
 */
package com.norvivia.newlms.Groups;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norvivia.newlms.R;

public class IncomeTrackerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_tracker);
    }
}
