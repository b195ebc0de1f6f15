/*
 * Activity that only inflates the gallery uploader layout and has no logic of its own.
 */
package com.norvivia.newlms.Timeline.InputManager;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norvivia.newlms.R;

public class GalleryUploader extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_uploader);
    }
}
