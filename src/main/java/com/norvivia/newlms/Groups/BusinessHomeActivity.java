/*
 * Shows the activity_business_home layout and has no other behaviour of its own beyond inflating
 * it.
 */
package com.norvivia.newlms.Groups;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norvivia.newlms.R;

public class BusinessHomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_home);
    }



}
