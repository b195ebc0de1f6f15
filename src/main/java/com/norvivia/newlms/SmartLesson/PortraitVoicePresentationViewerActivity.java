/*
 * Portrait voice presentation viewer that supplies its own layout, shows slides in a horizontal
 * row, and reports its post type as P_PRESENTATION.
 */
package com.norvivia.newlms.SmartLesson;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.R;

public class PortraitVoicePresentationViewerActivity extends VoicePresentationViewerActivity {

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return dynamicRecyclerAdapter.getHorizontalLayoutManager();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_portrait_voice_presentation_viewer;
    }

    @Override
    public String getPostType() {
        return "P_PRESENTATION";
    }
}
