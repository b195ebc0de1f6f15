/*
 * Portrait recorder that supplies its own layout and a horizontal slide list. Its preview intent
 * opens the portrait voice viewer, so previews stay in portrait.
 */
package com.norvivia.newlms.SmartLesson;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.R;

public class PortraitSmartLessonRecorderActivity extends SmartLessonRecorderActivity {
    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return dynamicRecyclerAdapter.getHorizontalLayoutManager();
    }

    @Override
    public Intent getPreviewIntent() {
        return new Intent(this, PortraitVoicePresentationViewerActivity.class);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_portrait_smart_lesson_recorder;

    }
}
