/*
 * Only shows the activity_transcript layout; it holds no state and makes no requests.
 */
package com.norvivia.newlms.ManageUsers;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norvivia.newlms.R;

public class TranscriptActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transcript);
    }
}
