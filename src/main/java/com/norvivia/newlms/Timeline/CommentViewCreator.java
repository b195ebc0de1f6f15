/*
 * Binds one comment row of the full-post screen through CommentViewGenerator and handles marking a
 * comment as the post's answer. A toggle clears the marker on every comment in the activity's
 * tempPost list, sets it on the chosen one, sends the new state to the server and refreshes the
 * activity's adapter.
 */
package com.norvivia.newlms.Timeline;

import android.view.View;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Comment;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommentViewCreator {
    ManagedActivity managedActivity;

    public CommentViewCreator(ManagedActivity managedActivity) {
        this.managedActivity = managedActivity;
    }

    public View createView(View contentView,Comment comment,NewFullPostActivity activity){
        // The generator gets the current post and tempPost's comment list, the same list that
        // clearMarkers walks.
        CommentViewGenerator nav = new CommentViewGenerator(managedActivity,false,true, Post.fromNews(activity.currentNews),activity.tempPost.getCommentArray());
        nav.setUp(comment, contentView, new OnActionCompleteListener() {
            @Override
            public void onComplete(Object object) {
                // The callback's object is the new answer state, true to mark and false to unmark;
                // clearing all markers first leaves at most one comment marked.
                boolean isUp = (Boolean)object;
                clearMarkers(activity.tempPost.getCommentArray());

                comment.setAnswer(isUp);
                uploadAnswer(comment,activity.currentNews.getId(),isUp);
                managedActivity.playsound(isUp ? R.raw.reactions_like_up : R.raw.reactions_like_down);
                activity.dynamicListAdapter.notifyDataSetChanged();
            }
        });
        // Reposting hands the comment and its author to the activity's postComment.
        nav.setRepostListener(o -> activity.postComment(comment.getUser(),comment));
        nav.setOnRefreshListener(o -> activity.dynamicListAdapter.notifyDataSetChanged());
        nav.setEvent(getEvent());
        return contentView;
    }

    //upload the new answer state
    private void uploadAnswer(final Comment entry,String postID,final boolean isUp) {
        InternetReader reader = new InternetReader(managedActivity);
        reader.setOnInternetCompleteListener(s -> {
        });
        Map<String, String> params = new HashMap<>();
        params.put("myid",managedActivity.getMyAccountSingleton().getId());
        params.put("commentid",entry.getId());
        // Sent as the text 'true' or 'false'; the success reply is ignored and only a connection
        // error is reported.
        params.put("isanswered",String.valueOf(isUp));
        params.put("postid",postID);

        reader.setParams(params);
        reader.setUrl("functions.php?setanswer=true");
        reader.setShowProgress(false);
        reader.setProgressMessage("Deleting comment");
        reader.setOnErrorListener(s -> managedActivity.toast("Could not connect."));
        reader.start();
    }
    private String getEvent()
    {
        return "Comment";
    }

    //clears the answer marker on every comment
    private void clearMarkers(ArrayList<Comment> comments) {
        for (Comment comment2 : comments) {
            comment2.setAnswer(false);

        }
    }
}
