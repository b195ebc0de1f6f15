/*
 * Shows the voice recorder as a dialog that stays open when the user touches outside it, with only
 * the recording tab because isDialog returns true.
 */
package com.norvivia.newlms.VoiceRecorder.activities;

import android.os.Bundle;
import android.view.MotionEvent;

import com.norvivia.newlms.R;

public class DialogVoiceRecorder extends ActivityVoiceRecorder {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_voice_recorder);
        setFinishOnTouchOutside(false);


        getWindow().getAttributes();

        // The pager must be connected again because setContentView replaced the views the base
        // onCreate had set up.
        loadTabPager();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean isDialog() {
        return true;
    }
}
