/*
 * Binds one Post into a small card: a name line, a snippet, an image and a video badge. A tap
 * opens the full post through ActionUtil and then runs a completion listener. Both shorter setUp
 * overloads pass defaults down to the three-argument one, whose default listener finishes the host
 * activity.
 */
package com.norvivia.newlms.Timeline;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.OnActionCompleteListener;

class SmallTimelineViewer {

    ManagedActivity managedActivity;
    View view;

    public SmallTimelineViewer(ManagedActivity managedActivity, View view) {
        this.managedActivity = managedActivity;
        this.view = view;
    }

    public void setUp(Post post) {
        setUp(post, false);
    }

    public void setUp(Post post, boolean isStory) {
        // The default listener finishes the host activity, so tapping a card leaves the current
        // screen.
        setUp(post, isStory, (o -> managedActivity.finish()));
    }

    public void setUp(Post post, boolean isStory, OnActionCompleteListener onActionCompleteListener) {
        ImageView imageView = view.findViewById(R.id.imageView21);
        TextView name = view.findViewById(R.id.name);
        LinearLayout linearLayout = view.findViewById(R.id.parent);
        // Story cards are square and a third of the activity width, so 1080 gives 360 by 360.
        if (isStory) {
            linearLayout.getLayoutParams().width = managedActivity.getWidth() / 3;
            linearLayout.getLayoutParams().height = managedActivity.getWidth() / 3;
        }
        // The name is the title if there is one, otherwise the group's channel number for group
        // posts, otherwise the author's full name.
        name.setText(post.hasTitle() ? post.getTitle() : post.isFromGroup() ? post.getGroup().getChannelNumber() : post.getUser().getFullName());
        TextView textView = view.findViewById(R.id.textView31);
        view.findViewById(R.id.videox).setVisibility(post.hasVideo() || post.getAttachment().isHashTag() ? View.VISIBLE : View.GONE);
        // Titled posts outside a group show the author here; all others show the unformatted
        // partial content.
        textView.setText(post.hasTitle() && !post.isFromGroup() ? post.getUser().getFullName() : post.getPartialContentWithoutFormatting());
        // Falls back to the group's channel number when the snippet is empty or only whitespace.
        if (textView.getText().toString().trim().length() < 1)
            textView.setText(post.getGroup().getChannelNumber());
        managedActivity.global.loadWebImageWithPlaceholder(imageView, post.getBestImageUrl(), managedActivity, R.drawable.one_direction_blur);
        // The listener runs after showFullPost is called, and it gets an empty string.
        view.setOnClickListener(o -> {
            ActionUtil actionUtil = new ActionUtil(managedActivity);
            actionUtil.showFullPost(post);
            onActionCompleteListener.onComplete("");
        });
    }
}
