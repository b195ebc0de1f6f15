/*
 * Shows a lesson note passed in the "note" argument inside the host activity's sliding panel, with
 * an empty-state message when the note is blank.
 */
package com.norvivia.newlms.Groups;

import android.view.View;
import android.widget.TextView;

import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.BaseFragment;
import com.norvivia.newlms.Utils.ScrollViewInsideSlidingUpPanelLayout;

public class NoteViewerFragment extends BaseFragment {
    ChannelViewerActivity channelViewerActivity;

    @Override
    public void setUpView(View rootView) {
        channelViewerActivity = (ChannelViewerActivity) getActivity();
        // Registering the scroll view with the host's panel layout lets it scroll inside the
        // sliding panel; the host must be a ChannelViewerActivity for this cast.
        channelViewerActivity.mLayout.setScrollViewInside((ScrollViewInsideSlidingUpPanelLayout) rootView.findViewById(R.id.myscrollview));
       TextView contentView = rootView.findViewById(R.id.content);
        ((TextView) root.findViewById(R.id.empty_top)).setText("No lesson notes");
        ((TextView) root.findViewById(R.id.empty_bottom)).setText("");

        // The "note" argument must be present; an empty string shows the empty layout instead of
        // text.
        String content= getArguments().getString("note");
        root.findViewById(R.id.empty_Layout).setVisibility(content.length()>0?View.GONE:View.VISIBLE);
        // An empty click listener still makes the empty layout clickable, so taps on it do not
        // fall through to views beneath.
        root.findViewById(R.id.empty_Layout).setOnClickListener(view -> {

        });
        contentView.setText(content);




    }

    @Override
    public int getLayout() {
        return R.layout.note_layout;
    }

    @Override
    public void refreshFragment() {

    }
}
