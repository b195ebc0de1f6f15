/*
 * Supplies the rows for a post's comments and binds each one through a new CommentViewGenerator.
 * When a comment is marked or unmarked as the answer, the answer flag is cleared on every comment
 * and set again only on that one. The choice is then sent to the server, a sound plays and the
 * list redraws. A repost passes the comment back to the fragment's postComment.
 */
package com.norvivia.newlms.Timeline;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Comment;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.JCViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommentAdapter extends BaseAdapter {

    final ArrayList<Comment> commentArrayList;
    ManagedActivity context;
    CommentFragment commentFragment;

    public CommentAdapter(CommentFragment commentFragment, final ArrayList<Comment> commentArrayList) {
        this.commentArrayList = commentArrayList;
        this.commentFragment = commentFragment;
        this.context = commentFragment.managedActivity;
    }

    String getEvent() {
        // The intent extra wins. Only when it is missing are the fragment's arguments read, and
        // those must then exist.
        String event = context.getIntent().getStringExtra("event");
        return event == null ? commentFragment.getArguments().getString("event") : event;
    }

    @Override
    public int getCount() {
        return commentArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        JCViewHolder holder;

        // Inflates only when no recycled view is given, and stores the holder in the view's tag
        // for reuse.
        if (v == null) {
            holder = new JCViewHolder();
            v = (context).getLayoutInflater().inflate(R.layout.blue_utem_new, null);
            v.setTag(holder);
        } else {
            holder = (JCViewHolder) v.getTag();
        }

        final Comment item = commentArrayList.get(position);
        // A new generator is made on every bind, so it always reads the fragment's current flags
        // and post.
        final CommentViewGenerator generator = new CommentViewGenerator(context, commentFragment.isObjectNotification, commentFragment.shouldHaveNestedComments(), commentFragment.currentNotification, commentArrayList);
        generator.setUp(item, v, object -> {
            // The generator must pass a Boolean here, or the cast throws.
            boolean isAnswer = (boolean) object;
            // Clearing all comments first leaves at most one answer locally. Unmarking a comment
            // clears every comment and sets this one to false, so none stays marked.
            clearMarkers(commentArrayList);
            item.setAnswer(isAnswer);
            // The post id comes from the activity's getCurrentNotification.
            uploadAnswer(item, context.getCurrentNotification().getId(), isAnswer);
            context.playsound(isAnswer ? R.raw.reactions_like_up : R.raw.reactions_like_down);
            notifyDataSetChanged();
        });
        generator.setRepostListener(object -> commentFragment.postComment(item.getUser(), item));
        generator.setOnRefreshListener(object -> notifyDataSetChanged());
        generator.setEvent(getEvent());
        return v;
    }

    private void uploadAnswer(Comment comment, String notificationId, boolean isAnswer) {
        final InternetReader reader = new InternetReader(context);
        // The server reply is ignored; only connection failures are reported, through the error
        // listener's toast.
        reader.setOnInternetCompleteListener(response -> {
        });
        final Map<String, String> params = new HashMap<String, String>();
        params.put("myid", context.getMyAccountSingleton().getId());
        params.put("commentid", comment.getId());
        // Sent as the text "true" or "false".
        params.put("isanswered", String.valueOf(isAnswer));
        params.put("postid", notificationId);
        reader.setParams(params);
        reader.setUrl("functions.php?setanswer=true");
        reader.setShowProgress(false);
        reader.setProgressMessage("Deleting comment");
        reader.setOnErrorListener(message -> context.toast("Could not connect."));
        reader.start();
    }

    private void clearMarkers(ArrayList<Comment> comments) {
        // Changes every comment in the given list in place.
        for (Comment comment : comments) {
            comment.setAnswer(false);
        }
    }

}
