/*
 * Plays back a recorded lesson and lets the user publish it. The recorded video drives the
 * playback: while it plays, a main-thread ticker reads the video position every few milliseconds
 * and brings the read-only boards up to that time, drawing strokes and switching slides. The
 * strokes and the slide manifest are loaded in the background first, and Play is refused until
 * that finishes. Publishing first creates the post. Only then is the video uploaded, into the
 * album id that the post callback returns.
 */
package com.norvivia.newlms.SmartLesson;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.Objects.Events.PostPublishSuccessfulEvent;
import com.norvivia.newlms.Objects.Socket.SocketParams;
import com.norvivia.newlms.Objects.StatusUpdater;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.TaskLoader;
import com.obrolin.touchdraw.TouchDrawView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.greenrobot.eventbus.EventBus;

/**
 * Preview of a smart lesson just recorded (SmartLessonRecorderActivity): plays the recorded video
 * and replays the strokes and slide changes with it, on read-only boards. "Publish" posts the
 * lesson to the channel section (functions.php?gallery with type getPostType(), the lesson text,
 * the Base64 strokes as instructions, the Base64 slide manifest and the note id of its slides),
 * then uploads the video into the post's album (functions.php?upload); "Record again" goes back.
 * Extras: video, instructions (the strokes file), manifest, content, title, groupid, tabid, noteid.
 */
public class VoicePresentationViewerActivity extends WhiteBoardActivity {
    /**
     * Milliseconds between replay ticks. Each tick catches the boards up to the video's current
     * position.
     */
    private static final int TICK = 10;

    /**
     * Filled by loadSlides and shown by the recycler. A slide number handed to showSlide is an
     * index into this list.
     */
    final ArrayList<Attachment> slides = new ArrayList<>();
    DynamicRecyclerAdapter dynamicRecyclerAdapter;
    RecyclerView recyclerView;
    TextView lessonnote, progressText;
    ImageView imagerx;
    VideoView videoView;
    Button playButton;
    /**
     * Set once the strokes and manifest have been loaded in the background. Until then togglePlay
     * only shows a wait message.
     */
    boolean isDataReady = false;
    boolean isPlaying = false;
    /**
     * Set when the video reaches its end, so that the next Play restarts from zero instead of
     * resuming.
     */
    boolean hasPlayed = false;
    final Handler ticker = new Handler(Looper.getMainLooper());
    /**
     * The tick reposts itself every TICK ms. The chain ends on the first run after isPlaying turns
     * false, so pausing needs no removeCallbacks.
     */
    final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying) {
                return;
            }
            replayUpTo(videoView.getCurrentPosition());
            ticker.postDelayed(this, TICK);
        }
    };

    @Override
    public boolean isReadOnly() {
        return true;
    }

    public int getLayout() {
        return R.layout.activity_voice_presentation_viewer;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        // Valid only once dynamicRecyclerAdapter exists; setUpRecycler calls this right after
        // building the adapter.
        return dynamicRecyclerAdapter.getVerticalLayoutManager();
    }

    /**
     * The type of the published post: a lesson recorded on the slide board plays in the landscape
     * lesson player.
     */
    public String getPostType() {
        return "L_PRESENTATION";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        setTitle("Lesson Preview");
        lessonnote = findViewById(R.id.lessonnote);
        imagerx = findViewById(R.id.imagerx);
        progressText = findViewById(R.id.preview_time);
        videoView = findViewById(R.id.preview_video);
        playButton = findViewById(R.id.preview_play);
        recyclerView = findViewById(R.id.attachment_recyclerx);

        setUpListeners();
        setUpPager();
        setUpWhiteBoard();
        setUpAsReadOnlyBoard();
        setUpRecycler();

        String video = getIntent().getStringExtra("video");
        // A missing or empty path leaves the video view without a source. publish checks the same
        // path again and refuses to post.
        if (video != null && video.length() > 0 && new File(video).exists()) {
            videoView.setVideoPath(video);
        }
        videoView.setOnCompletionListener(mp -> {
            isPlaying = false;
            hasPlayed = true;
            playButton.setText("Play");
        });
        playButton.setOnClickListener(v -> togglePlay());
        findViewById(R.id.preview_record_again).setOnClickListener(v -> finish());
        findViewById(R.id.preview_publish).setOnClickListener(v -> publish());

        // The callback uses the adapter, so setUpRecycler must already have run. Once the slides
        // arrive, the list is redrawn and slide 0 is shown.
        SmartLessonRecorderActivity.loadSlides(this, getIntent().getStringExtra("content"), getIntent().getStringExtra("noteid"), slides, note -> {
            dynamicRecyclerAdapter.notifyDataSetChanged();
            showSlide(0);
        });
        new TaskLoader(this, new TaskLoader.OnTaskActionCompleteListener() {
            @Override
            public Object runTask() {
                // Runs off the main thread. Any failure, such as a null path, a missing file or a
                // read error, loads an empty stroke stream instead. That way the manifest is still
                // loaded and onComplete still marks the data ready.
                try (FileInputStream in = new FileInputStream(getIntent().getStringExtra("instructions"))) {
                    uploadData(in, getIntent().getStringExtra("manifest"));
                } catch (Exception e) {
                    uploadData(new java.io.ByteArrayInputStream(new byte[0]), getIntent().getStringExtra("manifest"));
                }
                return null;
            }

            @Override
            public void onComplete(Object result) {
                isDataReady = true;
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgress(int percentCompleted) {
            }
        }).start();
    }

    private void setUpRecycler() {
        dynamicRecyclerAdapter = new DynamicRecyclerAdapter(this, slides) {
            @Override
            public int getLayout() {
                return R.layout.new_blue_attachment_item_tiny_voice;
            }

            @Override
            public boolean isFiltered(Object object, String query) {
                return false;
            }

            @Override
            public void getView(int position, Object object, View view) {
                Attachment attachment = (Attachment) object;
                // Only the selected slide gets the green background. The counter is 1-based, so
                // position 0 shows "1".
                view.findViewById(R.id.wrapper).setBackgroundColor(getRealColor(attachment.getIsSelected() ? R.color.review_green : R.color.transparent));
                ((TextView) view.findViewById(R.id.slidecounter)).setText("" + (position + 1));
                view.findViewById(R.id.deletebtn).setVisibility(View.GONE);
                view.findViewById(R.id.progressBar7).setVisibility(View.GONE);
                view.findViewById(R.id.size).setVisibility(View.GONE);
                ImageView imageView = view.findViewById(R.id.imageView21);
                TextView name = view.findViewById(R.id.name);
                // Image slides get a loaded thumbnail; any other slide shows the fixed note icon
                // and "View Slide".
                if (attachment.isImage()) {
                    name.setText("");
                    SmartLessonRecorderActivity.loadPhoto(VoicePresentationViewerActivity.this, attachment, imageView);
                } else {
                    name.setText("View Slide");
                    imageView.setImageResource(R.drawable.lesson_note);
                }
            }
        };
        recyclerView.setAdapter(dynamicRecyclerAdapter);
        recyclerView.setLayoutManager(getLayoutManager());
    }

    void showSlide(int position) {
        // Out-of-range positions are ignored. This covers a recorded slide index past the end of
        // the list, and showSlide(0) before any slides have loaded.
        if (position < 0 || position >= slides.size()) {
            return;
        }
        // Every selection is cleared first, so exactly one slide is highlighted after the call.
        for (Attachment attachment : slides) {
            attachment.setIsSelected(false);
        }
        Attachment attachment = slides.get(position);
        attachment.setIsSelected(true);
        if (attachment.isImage()) {
            SmartLessonRecorderActivity.loadPhoto(this, attachment, imagerx);
            imagerx.setVisibility(View.VISIBLE);
            lessonnote.setVisibility(View.GONE);
        } else {
            lessonnote.setText(attachment.getName());
            lessonnote.setVisibility(View.VISIBLE);
            imagerx.setVisibility(View.GONE);
        }
        dynamicRecyclerAdapter.notifyDataSetChanged();
        // A failed scroll is ignored because the selection and the main view are already updated.
        try {
            recyclerView.smoothScrollToPosition(position);
        } catch (Exception ignored) {
        }
    }

    void togglePlay() {
        if (!isDataReady) {
            toast("Preparing the lesson. Please wait");
            return;
        }
        // Pausing only clears isPlaying; the pending tick sees that and stops reposting itself.
        if (isPlaying) {
            videoView.pause();
            isPlaying = false;
            playButton.setText("Play");
            return;
        }
        if (hasPlayed) {
            // from the start again: empty boards, strokes and slides read from the beginning
            hasPlayed = false;
            drawingDatabaseHelper.refreshDatabases();
            try {
                touchmain.clear();
            } catch (Exception ignored) {
            }
            cleanWhiteBoards();
            showSlide(0);
            videoView.seekTo(0);
        }
        // Posting the tick starts the replay chain that follows the video's position.
        videoView.start();
        isPlaying = true;
        playButton.setText("Pause");
        ticker.post(tick);
    }

    /**
     * Draws the strokes and shows the slides recorded up to this time of the video.
     */
    void replayUpTo(int position) {
        try {
            // The video time is passed as milliseconds in text form. When several slide indices
            // come back for one time, each is shown in turn, so the last one stays. Replay errors
            // are swallowed so that the clock below still updates.
            drawPath(String.valueOf(position));
            for (String slide : drawingDatabaseHelper.findSlidePositionsWithTime(String.valueOf(position))) {
                if (slide.length() > 0) {
                    showSlide(Global.getIntegerValue(slide));
                }
            }
        } catch (Exception ignored) {
        }
        // Worked example: 83500 ms gives 83 s, which shows as "01:23". Minutes are not wrapped, so
        // 3600 s shows "60:00".
        int seconds = position / 1000;
        progressText.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
    }

    static String readFile(String path) {
        if (path == null) {
            return "";
        }
        // "\A" matches only at the start of input, so the first token is the whole file. An empty
        // file has no token and gives "".
        try (Scanner scanner = new Scanner(new File(path), "UTF-8")) {
            scanner.useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } catch (Exception e) {
            return "";
        }
    }

    void publish() {
        String videoPath = getIntent().getStringExtra("video");
        // This is the same check as in onCreate, because the video file is uploaded at the end of
        // publishing.
        if (videoPath == null || videoPath.length() == 0 || !new File(videoPath).exists()) {
            showalert("No video was recorded. Please record the lesson again.");
            return;
        }
        // Playback is paused first, so the ticker stops while the publish runs.
        if (isPlaying) {
            togglePlay();
        }
        String title = getIntent().getStringExtra("title");
        if (title == null || title.trim().length() == 0) {
            title = "Smart Lesson";
        }
        String content = getIntent().getStringExtra("content");
        if (content == null) {
            content = "";
        }
        ArrayList<SocketParams> params = new ArrayList<>();
        // The content and the raw text of the stroke file are sent Base64-encoded; the stroke text
        // is "" when the file can't be read. The manifest falls back to "[]" and the note id to
        // "".
        params.add(new SocketParams("rawdata", MyBase64.encode(content)));
        params.add(new SocketParams("instructions", MyBase64.encode(readFile(getIntent().getStringExtra("instructions")))));
        String manifest = getIntent().getStringExtra("manifest");
        params.add(new SocketParams("manifest", MyBase64.encode(manifest == null ? "[]" : manifest)));
        String noteId = getIntent().getStringExtra("noteid");
        params.add(new SocketParams("noteid", noteId == null ? "" : noteId));
        String groupId = getIntent().getStringExtra("groupid");
        String tabId = getIntent().getStringExtra("tabid");

        StatusUpdater statusUpdater = new StatusUpdater(this, false, false, "0");
        // The callback receives the new post's album id, or null on failure. The video is uploaded
        // only into an album that already exists.
        statusUpdater.addParams(params).postToTimelineOrGroup(getPostType(), title, groupId == null ? "" : groupId, tabId == null ? "" : tabId, content, "Publishing lesson", albumId -> {
            if (albumId == null) {
                showalert("Could not publish the lesson. Please try again");
                return;
            }
            statusUpdater.uploadFile(false, new File(videoPath), (String) albumId, done -> runOnUiThread(() -> {
                // The event is posted sticky, so screens that register afterwards still receive
                // it.
                EventBus.getDefault().postSticky(new PostPublishSuccessfulEvent());
                // Either button closes the preview once the lesson is published.
                showAlert("Lesson published", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                }, "OK");
            }));
        });
    }

    @Override
    public int getAttachmentCount() {
        return slides.size();
    }

    @Override
    protected void onPause() {
        // hasPlayed is left unchanged, so the next Play resumes from where the video stopped.
        if (isPlaying) {
            videoView.pause();
            isPlaying = false;
            playButton.setText("Play");
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending tick so it cannot touch the views after the activity is destroyed.
        ticker.removeCallbacks(tick);
        super.onDestroy();
    }
}
