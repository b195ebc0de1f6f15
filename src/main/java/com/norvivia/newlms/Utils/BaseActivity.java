/*
 * Abstract base for the app's activities that declares the hooks each screen must supply for audio
 * playback, attachment results, comment boxes, side video, vision state, media progress and
 * intercepted notifications. It also receives live-socket and Firebase message callbacks. Most of
 * those callbacks are empty or only log, so subclasses override the ones they need. Of the live
 * callbacks, only onNewLiveStarted acts: it shows a notification whose tap opens
 * DeepLinkParserActivity with live extras. The view-query methods return neutral defaults meaning
 * "not a draft, group, single-post or detailed view".
 */
package com.norvivia.newlms.Utils;

import android.content.Intent;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.Exams.EyeTracker;
import com.norvivia.newlms.Messenger.FirebaseMessageListener;
import com.norvivia.newlms.Notification.NotificationUtils;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.Objects.Socket.LiveMessage;
import com.norvivia.newlms.Objects.Socket.OnUIMessageReceivedListener;
import com.norvivia.newlms.OnlineRadio.LiveVideoBroadcasterActivity;
import com.norvivia.newlms.R;

import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity implements OnUIMessageReceivedListener, FirebaseMessageListener {

    public abstract void playAudioFromActivity(Post post, String url, boolean fromMiniVIew);

    public abstract void playAudioFromActivity(Post post, String url, SeekBar seeker, boolean scale);

    public abstract void playAudioFromActivity(Post post, String url, SeekBar seeker, boolean scale, boolean showLoading,OnActionCompleteListener onActionCompleteListener);

    public abstract boolean hasAudioPlayer();

    public abstract void refreshUI();

    public abstract void onNotificationIntercepted(JSONObject remoteData, String message, String id, String id2, String id3, String type, String link, JSONObject jsonObject);

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onNewLiveStarted(LiveMessage liveMessage) {
        // The broadcasting screen itself is not notified of a live session start.
        if (this instanceof LiveVideoBroadcasterActivity) return;

        // DeepLinkParserActivity.onResume reads islive and groupid to load the group and start
        // listening to the live session.
        Intent resultIntent1 = new Intent(this, DeepLinkParserActivity.class);
        resultIntent1.putExtra("islive", true);
        resultIntent1.putExtra("postid", liveMessage.getPostid());
        resultIntent1.putExtra("groupid", liveMessage.getGroupid());
        try {
            NotificationUtils mNotificationUtils = new NotificationUtils(getApplicationContext(), 1);
            // The current time in milliseconds is passed as the notification's time string.
            mNotificationUtils.showNotificationMessage(getString(R.string.app_name), liveMessage.getMessage(), String.valueOf(System.currentTimeMillis()), resultIntent1);
        } catch (Exception e) {
            // Any failure while building or showing the notification is reported as a toast with
            // the exception text instead of being thrown.
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onLiveEnded(LiveMessage liveessage) {

    }

    @Override
    public void onLiveCheck(LiveMessage liveMessage) {

    }

    @Override
    public void onUpdate(LiveMessage liveessage) {


    }

    @Override
    public void onAttendanceChanged(LiveMessage liveMessage) {
        // Logs the concrete subclass name followed by the message's text form.
        Log.d("gggggggggg", this.getClass().getSimpleName() + liveMessage.toString());
    }

    public void editQuiz(Post post, boolean isExam) {

    }

    @Override
    public void onScreenUpdated(LiveMessage liveMessage) {

    }

    @Override
    public void onPostRefresh(LiveMessage liveMessage) {

    }

    public void setUpAnnouncement() {

    }

    @Override
    public void onCommentReceived(LiveMessage liveMessage) {
        Log.d("gggggggggg", this.getClass().getSimpleName() + liveMessage.toString());
    }

    public boolean isDraftView() {
        return false;
    }

    public abstract String getSearchQuery();

    public void onBlogLoaded() {

    }

    public boolean isGroupView(String groupId) {
        return false;
    }

    /**
     * An empty id together with isGroupView returning false signals that this screen shows no
     * group.
     */
    public String getGroupId() {
        return "";
    }

    public boolean isSinglePostView() {
        return false;
    }

    public String currentProfileViewUserId() {
        // "0" is the default meaning no profile user is being viewed.
        return "0";
    }

    /**
     * The default does nothing and never calls the listener, so a caller waiting on the callback
     * gets none unless a subclass overrides this.
     */
    public void followUser(User user, boolean follow, OnActionCompleteListener onActionCompleteListener) {

    }

    public boolean isDetailedView() {
        return false;
    }

    @Override
    public void onMoveSlide(String uid, int position) {

    }

    public abstract void onFileSelected(Attachment attachment);


    public abstract void onImageSelected(Attachment attachment);

    public abstract void onVideoRecorded(Attachment attachment);

    public abstract void onAudioRecorded(Attachment attachment);

    public abstract void showCommentBox(String id, News news);

    public abstract boolean streamSideVideo(String link, String mediaThumb);

    public abstract void updateVisionView(EyeTracker.Condition conditionNormal);

    public abstract void publishMediaProgress(int progress);
}
