/*
 * Portrait presentation viewer with its own layout and a horizontal slide list. It sets the video
 * size to 80, starts playback when extras are processed, and leaves the orientation and
 * configuration hooks empty.
 */
package com.norvivia.newlms.SmartLesson;

import android.content.res.Configuration;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.R;

public class PortraitPresentationActivity extends FullPresentationViewerActivity {


    @Override
    public void setLayout() {
        setContentView(R.layout.activity_portrait_presentation);

    }

    @Override
    public void preProcess() {
        currentVideoSize = 80;
    }

    @Override
    public void processExtra() {
        startPlayBack(true);
    }

    /**
     * Slides scroll sideways through the adapter's horizontal layout manager instead of the
     * parent's.
     */
    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return dynamicRecyclerAdapter.getHorizontalLayoutManager();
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
