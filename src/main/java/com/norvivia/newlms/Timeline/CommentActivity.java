/*
 * Shows the comment thread of one post inside a CommentFragment and passes picked or recorded
 * attachments on to that fragment. A preview of the post appears only when a "post_data" JSON
 * extra is given. For voice notes, startVoiceRecorder shows the recorder panel, starts a counter
 * that shows each timer hop as one second in mm:ss form, and starts RecordingService. Each new
 * recorder database entry is then turned into an audio attachment and removed from the database.
 * Going back stops any recording and returns the post id and the "oid" extra as the activity
 * result.
 */
package com.norvivia.newlms.Timeline;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.Groups.AudioPlayerActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.HopTimer;
import com.norvivia.newlms.Utils.PermissionRequestListener;
import com.norvivia.newlms.VoiceRecorder.DBHelper;
import com.norvivia.newlms.VoiceRecorder.RecordingItem;
import com.norvivia.newlms.VoiceRecorder.RecordingService;
import com.norvivia.newlms.VoiceRecorder.listeners.OnDatabaseChangedListener;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends AudioPlayerActivity implements OnDatabaseChangedListener {
    public CommentFragment commentFragment;
    DBHelper dbHelper;
    HopTimer hopTimer;
    boolean isRecordingVoice = false;
    int recordCounter = 0;
    TextView counter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // Without the extra, the preview area is hidden.
        if (getIntent().getStringExtra("post_data") != null) {
            setUpPostPreview();
        } else {
            findViewById(R.id.post_preview).setVisibility(View.GONE);
        }
        setUpPage();
        final ActionUtil action = new ActionUtil(this);
        action.updatePostView(getIntent().getStringExtra("id"));
        setUpAudioView();
    }

    private void setUpDatabase() {
        dbHelper = new DBHelper(this);
        // The listener is registered statically on DBHelper, so this activity receives every new
        // entry until onBackPressed clears it.
        DBHelper.setOnDatabaseChangedListener(this);
    }

    private void setUpPostPreview() {
        try {
            final News news = new News(new JSONObject(getIntent().getStringExtra("post_data")));
            findViewById(R.id.post_preview).setVisibility(View.VISIBLE);
            final TextView email = findViewById(R.id.email);
            // The content passes through createNewLine and is then read as HTML.
            email.setText(Html.fromHtml(Global.createNewLine(news.getContent())));
        } catch (final JSONException e) {
            // On bad JSON only a toast appears, and the preview is not made visible here.
            toast(e.toString());
        }
    }

    public void setUpPage() {
        commentFragment = new CommentFragment();
        // Later methods use commentFragment directly, so this must run before attachments, back
        // presses or getCurrentNotification.
        getSupportFragmentManager().beginTransaction().replace(R.id.main, commentFragment, "commentf").commit();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so no items appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Post getCurrentNotification() {
        return commentFragment.currentNotification;
    }

    @Override
    public void onBackPressed() {
        if (isRecordingVoice) {
            isRecordingVoice = false;
            // Detached first, so the unfinished clip is not posted as a comment.
            DBHelper.setOnDatabaseChangedListener(null);
            onRecord(false);
        }
        // If the fragment or its post is not ready, getId throws, and the activity finishes
        // without setting a result.
        try {
            final Intent data = new Intent();
            data.putExtra("id", commentFragment.currentNotification.getId());
            // The result's "commentid" comes from the "oid" intent extra.
            data.putExtra("commentid", getIntent().getStringExtra("oid"));
            setResult(RESULT_OK, data);
            finish();
        } catch (final Exception e) {
            finish();
        }
    }

    @Override
    public void onAudioRecorded(Attachment attachment) {
        commentFragment.updateActivityFromAttachment(attachment);
    }

    @Override
    public void onVideoRecorded(Attachment file) {
        commentFragment.updateActivityFromAttachment(file);
    }

    @Override
    public void onFileSelected(Attachment file) {
        commentFragment.updateActivityFromAttachment(file);
    }

    @Override
    public void onImageSelected(Attachment file) {
        commentFragment.updateActivityFromAttachment(file);
    }

    @Override
    public void onNewDatabaseEntryAdded() {
        // Takes the entry at the last index, count minus one, as the clip just recorded.
        RecordingItem item = dbHelper.getItemAt(dbHelper.getCount() - 1);
        Attachment attachment = new Attachment();
        attachment.setFilePath(item.getFilePath());
        attachment.setType("AUDIO");
        onAudioRecorded(attachment);
        findViewById(R.id.sounder).setVisibility(View.GONE);
        //delete item
        dbHelper.removeItemWithId(item.getId());
    }

    @Override
    public void onDatabaseEntryRenamed() {

    }

    @Override
    public void startVoiceRecorder() {
        // Runs on every start, because a back press sets the listener to null.
        setUpDatabase();
        findViewById(R.id.sounder).setVisibility(View.VISIBLE);
        playsound(R.raw.voice_note_start);
        counter = findViewById(R.id.counter);
        final View stopSound = findViewById(R.id.stopsound);
        stopSound.setOnClickListener(view -> {
            isRecordingVoice = false;
            // Unlike the back-press path, the listener stays attached here, so a new database
            // entry after stopping becomes an attachment.
            onRecord(false);
        });
        // Set before the timer starts so that the first hop already counts.
        isRecordingVoice = true;
        startTimer();
        onRecord(true);
    }

    private void onRecord(boolean start) {
        // Starting and stopping both go through the permission request. If permission is denied,
        // neither the service nor the keep-screen-on flag changes.
        getAudioRecordingPermission(new PermissionRequestListener() {
            @Override
            public void onGranted() {

                Intent intent = new Intent(CommentActivity.this, RecordingService.class);

                if (start) {
                    // start recording
                    Toast.makeText(CommentActivity.this, R.string.toast_recording_start, Toast.LENGTH_SHORT).show();
                    // The result of mkdir is not checked.
                    File folder = new File(Environment.getExternalStorageDirectory() + "/SoundRecorder");
                    if (!folder.exists()) {
                        //folder /SoundRecorder doesn't exist, create the folder
                        folder.mkdir();
                    }
                    //start RecordingService
                    startService(intent);
                    //keep screen on while recording
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    //stop recording
                    stopService(intent);
                }
            }

            @Override
            public void onDenied() {
            }
        });

    }

    @Override
    public boolean isSinglePostView() {
        return true;
    }

    @Override
    public boolean isDetailedView() {
        return true;
    }

    @Override
    public boolean hasVoiceRecorder() {
        return true;
    }

    @Override
    public String currentProfileViewUserId() {
        // Returns "0" for the profile user id.
        return "0";
    }

    public void startTimer() {
        recordCounter = 0;
        hopTimer = new HopTimer(216000, new HopTimer.HopTimeListener() {
            @Override
            public void onHop() {
                if (isRecordingVoice) {
                    recordCounter++;
                    // For example, a recordCounter of 125 gives minutes 2 and seconds 5, shown as
                    // "02:05". Past 99 minutes, the minutes field grows to three digits.
                    int minutes = recordCounter / 60;
                    String minutesString = String.format("%02d", minutes);
                    int seconds = recordCounter % 60;
                    String secString = String.format("%02d", seconds);

                    final String finalString = minutesString + ":" + secString;
                    // The text is set through runOnUiThread so the view is only touched on the UI
                    // thread.
                    runOnUiThread(() -> counter.setText(finalString));


                } else {
                    // Once the recording flag is cleared, the next hop stops the timer, so the
                    // counter freezes at its last value.
                    hopTimer.stopTimer();
                }
            }

            @Override
            public void onHopStarted() {

            }

            @Override
            public void OnTimeExceeded() {

            }
        });
        hopTimer.start();
    }


}
