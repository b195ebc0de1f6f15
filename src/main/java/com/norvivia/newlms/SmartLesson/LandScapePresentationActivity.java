/*
 * Landscape presentation viewer that supplies its own layout and sets the video size to 80 before
 * processing. It starts playback once extras are processed and leaves the orientation and
 * configuration hooks empty.
 */
package com.norvivia.newlms.SmartLesson;

import android.content.res.Configuration;

import com.norvivia.newlms.R;

public class LandScapePresentationActivity extends FullPresentationViewerActivity {
    @Override
    public void setLayout() {
        setContentView(R.layout.activity_land_scape_presentation);
    }

    @Override
    public void preProcess() {
        currentVideoSize = 80;
    }

    @Override
    public void processExtra() {
        startPlayBack(true);
    }

    @Override
    public void onBackPressed() {
        // Back ends the activity with finish instead of the inherited handling.
        finish();
    }

    @Override
    public boolean isLandscapeView() {
        return true;
    }

    @Override
    public void setOrientation() {

    }

    @Override
    public void manageOrientation() {

    }

    @Override
    public void changeConfig(Configuration configuration) {

    }
}
