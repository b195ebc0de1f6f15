/*
 * Records a lesson as three streams kept on one clock: the camera video, the strokes timed through
 * TouchDrawView.setTime, and the slide manifest timed by elapsed(). onCreate sets up the camera,
 * the boards and the slide strip, and loads the slides. The record button switches between
 * startRecording and stopRecording. beginRecording resets the board, the strokes file, the
 * manifest and recordingStart together, so all times count from the same instant. Stopping ends
 * the clock and asks the camera for the video; the camera's onVideoTaken then calls openPreview,
 * unless the recording was discarded. isRecording, isStopping and isDiscarded are shared by these
 * paths so each step runs only once.
 */
package com.norvivia.newlms.SmartLesson;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.NoteManager.Note;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.GlideApp;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.PermissionRequestListener;
import com.norvivia.newlms.Objects.Events.PostPublishSuccessfulEvent;
import com.obrolin.touchdraw.TouchDrawView;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.VideoCodec;
import com.otaliastudios.cameraview.size.SizeSelectors;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONException;

/**
 * Records a smart lesson (opened by VoicePresentationActivity once the lesson is saved as a note).
 * Extras: title, groupid, tabid, noteid (the saved lesson note) and content (the lesson text).
 * The slides are the text slides of the content (split as the editor splits them) followed by the
 * note's photos. While recording, the front camera films the teacher with the voice, every stroke
 * on the slide board (touchmain) and on the whiteboards is written by TouchDrawView with its time
 * from the start ("cmd:x:y:time" lines), and every slide shown is noted in the manifest
 * ({time_in_milli, slide}). Stopping opens the preview (getPreviewIntent) with the video, the
 * strokes file and the manifest, from where the lesson is published.
 */
public class SmartLessonRecorderActivity extends WhiteBoardActivity {

    /**
     * Filled in place by loadSlides; the recycler adapter holds this same list.
     */
    final ArrayList<Attachment> slides = new ArrayList<>();
    DynamicRecyclerAdapter dynamicRecyclerAdapter;
    RecyclerView recyclerView;
    TextView lessonnote, counter;
    ImageView imagerx;
    Button recordButton;
    CameraView camera;
    /**
     * Recorded as the first manifest entry when recording begins, so the manifest always says
     * which slide was on screen at time 0.
     */
    int currentSlidePosition = 0;
    /**
     * Taken from the loaded note and passed to the preview as its title; it stays "" when no note
     * loads.
     */
    String lessonTitle = "";

    boolean isRecording = false;
    /**
     * Set between stopRecording and openPreview, so a second stop while the camera is still
     * finishing does nothing.
     */
    boolean isStopping = false;
    /**
     * Set only by the discard choice in onBackPressed; it stops onVideoTaken from opening the
     * preview.
     */
    boolean isDiscarded = false;
    /**
     * An elapsedRealtime value, so every time in the manifest and the strokes is relative to the
     * start of the recording.
     */
    long recordingStart = 0;
    Timer clock;
    /**
     * Replaced with a new array at each beginRecording, so entries from an earlier take are not
     * carried over.
     */
    JSONArray manifest = new JSONArray();
    File videoFile;

    /**
     * True while the phone is in a call, when the microphone cannot be used for a lesson.
     */
    public static boolean isCallActive(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (manager == null) {
            return false;
        }
        int mode = manager.getMode();
        // MODE_IN_COMMUNICATION also counts, so an app voice or video call blocks recording as
        // well as a phone call.
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
    }

    /**
     * False when another app is recording from the microphone.
     */
    public static boolean getMicrophoneAvailable(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // getActiveRecordingConfigurations exists only from Android N (API 24); on older versions
        // the microphone is taken as free.
        if (manager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return true;
        }
        return manager.getActiveRecordingConfigurations().isEmpty();
    }

    public int getLayout() {
        return R.layout.activity_smart_lesson_recorder;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        // Uses dynamicRecyclerAdapter, so this may only be called after the adapter exists;
        // setUpRecycler calls it after creating it.
        return dynamicRecyclerAdapter.getVerticalLayoutManager();
    }

    /**
     * The screen that previews and publishes the recording.
     */
    public Intent getPreviewIntent() {
        // A subclass can override this to send the same extras to another preview screen.
        return new Intent(this, VoicePresentationViewerActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        String title = getIntent().getStringExtra("title");
        setTitle(title == null ? "New Recording" : title);

        lessonnote = findViewById(R.id.lessonnote);
        imagerx = findViewById(R.id.imagerx);
        counter = findViewById(R.id.counter);
        recordButton = findViewById(R.id.record_button);
        recyclerView = findViewById(R.id.attachment_recyclerx);

        camera = findViewById(R.id.camera);
        // With the activity as lifecycle owner, the camera follows the screen's lifecycle;
        // onResume and onPause also open and close it.
        camera.setLifecycleOwner(this);
        camera.setVideoCodec(VideoCodec.H_264);
        camera.setFacing(Facing.FRONT);
        // Audio and video both use 24000 bits per second, and frames are at most 640 pixels wide.
        camera.setAudioBitRate(24000);
        camera.setVideoBitRate(24000);
        camera.setVideoSize(SizeSelectors.maxWidth(640));
        camera.setPreviewStreamSize(SizeSelectors.maxWidth(640));
        camera.addCameraListener(new CameraListener() {
            @Override
            public void onVideoTaken(@NonNull VideoResult result) {
                // A discarded take never opens the preview; otherwise openPreview runs on the main
                // thread because it changes views.
                if (!isDiscarded) {
                    runOnUiThread(() -> openPreview(result.getFile()));
                }
            }
        });

        // setUpRecycler must come before loadSlides, whose callback calls notifyDataSetChanged on
        // the adapter.
        setUpPager();
        setUpWhiteBoard();
        setUpRecycler();
        TouchDrawView.enableWriter();
        // Input recording is off while idle; beginRecording turns on read and write mode when a
        // take starts.
        TouchDrawView.recordInput(false);

        // Opens the first whiteboard over the slides; the button is visible only while recording
        // (showIdle hides it).
        findViewById(R.id.whiteboard_btn).setOnClickListener(v -> {
            board.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(0);
            currentWhiteBoard = whiteboardFragments.get(0);
            TouchDrawView.saveBoardOpen();
            setNavigationVisibility();
        });
        recordButton.setOnClickListener(v -> {
            if (isRecording) {
                stopRecording();
            } else {
                startRecording();
            }
        });
        showIdle();
        // When the slides arrive, the first one is shown and highlighted; a lesson with no slides
        // shows nothing and cannot be recorded.
        loadSlides(this, getIntent().getStringExtra("content"), getIntent().getStringExtra("noteid"), slides, note -> {
            if (note != null) {
                lessonTitle = note.getTitle();
            }
            dynamicRecyclerAdapter.notifyDataSetChanged();
            if (slides.size() > 0) {
                showSlide(0);
            }
        });
    }

    public interface OnSlidesLoadedListener {
        void onLoaded(Note note);
    }

    /**
     * Fills slides with the text slides of content, then the photos of the saved lesson note
     * (schoolfunctions.php?getthisnote); the listener gets the note (null when it could not be
     * loaded).
     */
    static void loadSlides(ManagedActivity activity, String content, String noteId, ArrayList<Attachment> slides, OnSlidesLoadedListener listener) {
        // Cleared first, so a second load replaces the slides rather than adding to them.
        slides.clear();
        slides.addAll(textSlides(content == null ? "" : content));
        // An empty, null or "0" id means there is no saved note: the listener is called at once
        // with null, and only the text slides remain.
        if (noteId == null || noteId.length() == 0 || noteId.equals("0")) {
            listener.onLoaded(null);
            return;
        }
        InternetReader internetReader = new InternetReader(activity);
        internetReader.setUrl("schoolfunctions.php?getthisnote=true");
        internetReader.addParams("id", noteId);
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Loading lesson slides");
        internetReader.setOnInternetCompleteListener(json -> {
            Note note = null;
            try {
                // Photos come after the text slides, so with 3 text parts and 2 photos, slides 0
                // to 2 are text and 3 and 4 are photos; the manifest uses these indexes.
                note = new Note(new JSONArray(json));
                for (Attachment attachment : note.getAttachments()) {
                    if (attachment.isImage()) {
                        slides.add(attachment);
                    }
                }
            } catch (JSONException e) {
                // If the note cannot be parsed, the listener still gets a note of null and the
                // text slides stay.
                activity.toast("Could not load the lesson's photos");
            }
            listener.onLoaded(note);
        });
        internetReader.setOnErrorListener(error -> {
            activity.toast("Could not connect");
            // On a connection error the text slides are kept and the listener gets null.
            listener.onLoaded(null);
        });
        internetReader.start();
    }

    /**
     * The lesson text split into slides on blank lines, falling back to single line breaks (as the
     * lesson editor and the lesson player split it); blank parts are dropped.
     */
    static ArrayList<Attachment> textSlides(String content) {
        // Each separator is tried only when the one before gave fewer than two parts, so a text
        // with one blank line is split only there and its single line breaks stay inside slides.
        String[] parts = Global.split(content, "\n\n");
        if (parts.length < 2) parts = Global.split(content, "\r\r");
        if (parts.length < 2) parts = Global.split(content, "\n");
        if (parts.length < 2) parts = Global.split(content, "\r");
        ArrayList<Attachment> list = new ArrayList<>();
        for (String part : parts) {
            if (part.trim().length() > 0) {
                // Each part is trimmed, so surrounding spaces and leftover line breaks never show
                // on a slide.
                list.add(new Attachment(part.trim(), "-1"));
            }
        }
        return list;
    }

    static void loadPhoto(ManagedActivity activity, Attachment attachment, ImageView view) {
        // A local copy of the photo is used when its path exists on disk; otherwise the image is
        // loaded from its URL with a placeholder.
        if (attachment.getFilePath() != null && attachment.getFilePath().length() > 0 && new File(attachment.getFilePath()).exists()) {
            GlideApp.with(activity).load(new File(attachment.getFilePath())).into(view);
        } else {
            activity.global.loadWebImage(view, Image.checkHttp(attachment.getImageUrl()), R.drawable.one_direction_blur, activity);
        }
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
                // Only the slide marked selected by showSlide is green; the number shown is
                // 1-based, so position 0 shows "1".
                view.findViewById(R.id.wrapper).setBackgroundColor(getRealColor(attachment.getIsSelected() ? R.color.review_green : R.color.transparent));
                ((TextView) view.findViewById(R.id.slidecounter)).setText("" + (position + 1));
                view.findViewById(R.id.deletebtn).setVisibility(View.GONE);
                view.findViewById(R.id.progressBar7).setVisibility(View.GONE);
                view.findViewById(R.id.size).setVisibility(View.GONE);
                ImageView imageView = view.findViewById(R.id.imageView21);
                TextView name = view.findViewById(R.id.name);
                if (attachment.isImage()) {
                    name.setText("");
                    loadPhoto(SmartLessonRecorderActivity.this, attachment, imageView);
                } else {
                    name.setText("View Slide");
                    imageView.setImageResource(R.drawable.lesson_note);
                }
                // The image and the whole row both open the slide, so a tap anywhere on the item
                // works.
                imageView.setOnClickListener(v -> showSlide(position));
                view.setOnClickListener(v -> showSlide(position));
            }
        };
        recyclerView.setAdapter(dynamicRecyclerAdapter);
        recyclerView.setLayoutManager(getLayoutManager());
    }

    /**
     * Shows a slide on the slide board; while recording, the change is noted in the manifest.
     */
    void showSlide(int position) {
        // Positions outside the list are ignored, so a click on a stale row cannot throw.
        if (position < 0 || position >= slides.size()) {
            return;
        }
        currentSlidePosition = position;
        // Every flag is cleared before one is set, so exactly one slide is highlighted.
        for (Attachment attachment : slides) {
            attachment.setIsSelected(false);
        }
        Attachment attachment = slides.get(position);
        attachment.setIsSelected(true);
        if (attachment.isImage()) {
            loadPhoto(this, attachment, imagerx);
            imagerx.setVisibility(View.VISIBLE);
            lessonnote.setVisibility(View.GONE);
        } else {
            // A text slide keeps its text as the attachment's name, which is shown on the board.
            lessonnote.setText(attachment.getName());
            lessonnote.setVisibility(View.VISIBLE);
            imagerx.setVisibility(View.GONE);
        }
        dynamicRecyclerAdapter.notifyDataSetChanged();
        try {
            recyclerView.smoothScrollToPosition(position);
        } catch (Exception ignored) {
        }
        // Slide changes enter the manifest only while recording; browsing before the start adds
        // nothing.
        if (isRecording) {
            noteSlide(position);
        }
    }

    void noteSlide(int position) {
        try {
            JSONObject entry = new JSONObject();
            // Example: moving to slide 3 at 12.5 seconds into the take adds
            // {"time_in_milli":12500,"slide":3}.
            entry.put("time_in_milli", elapsed());
            entry.put("slide", position);
            manifest.put(entry);
        } catch (JSONException ignored) {
        }
    }

    long elapsed() {
        // elapsedRealtime keeps counting while the device sleeps and does not change when the wall
        // clock is set, so times stay in order.
        return SystemClock.elapsedRealtime() - recordingStart;
    }

    void showIdle() {
        recordButton.setText("Start Recording");
        counter.setText("00:00");
        findViewById(R.id.whiteboard_btn).setVisibility(View.GONE);
    }

    void startRecording() {
        // A take needs at least one slide, because the manifest always starts with a slide entry.
        if (slides.isEmpty()) {
            toast("This lesson has no slides");
            return;
        }
        // Both the call check and the busy microphone check come before the permission request, so
        // no dialog is shown when recording could not start anyway.
        if (isCallActive(this) || !getMicrophoneAvailable(this)) {
            toast("Unable to start recording. Mic is in use");
            return;
        }
        // The permission answer arrives later; only a grant starts the take.
        getAudioRecordingPermission(new PermissionRequestListener() {
            @Override
            public void onGranted() {
                beginRecording();
            }

            @Override
            public void onDenied() {
                toast("Could not get permission to record audio");
            }
        });
    }

    void beginRecording() {
        // a fresh board and a fresh strokes file for this recording
        try {
            touchmain.clear();
        } catch (Exception ignored) {
        }
        cleanWhiteBoards();
        board.setVisibility(View.GONE);
        try {
            TouchDrawView.sourceFile.getParentFile().mkdirs();
            // Opening the file with append false truncates it, so the strokes file holds only this
            // take; the folder is made first in case it does not exist.
            new FileWriter(TouchDrawView.sourceFile, false).close();
        } catch (Exception ignored) {
        }
        manifest = new JSONArray();
        // recordingStart is set before noteSlide and the clock, so the first manifest entry is at
        // about 0 ms, matching TouchDrawView.setTime(0).
        recordingStart = SystemClock.elapsedRealtime();
        TouchDrawView.setTime(0);
        TouchDrawView.prepareForCapture();
        setUpAsReadAndWrite();
        // isRecording becomes true before noteSlide, so later slide changes are noted too.
        isRecording = true;
        noteSlide(currentSlidePosition);

        // Falls back to internal storage when external app storage is not available.
        File folder = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (folder == null) {
            folder = getFilesDir();
        }
        folder.mkdirs();
        // The millisecond time stamp gives each take its own file name.
        videoFile = new File(folder, "smart_lesson_" + System.currentTimeMillis() + ".mp4");
        camera.takeVideo(videoFile);

        // Keeps the screen on during a take, so a timeout does not pause the activity and stop it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        recordButton.setText("Stop");
        findViewById(R.id.whiteboard_btn).setVisibility(View.VISIBLE);
        // A daemon timer fires every 10 ms, so stroke times move in steps of about 10 ms; the
        // timer runs off the main thread.
        clock = new Timer("SmartLessonClock", true);
        clock.scheduleAtFixedRate(new TimerTask() {
            long lastSecond = -1;

            @Override
            public void run() {
                long time = elapsed();
                TouchDrawView.setTime(time);
                long second = time / 1000;
                // The counter text is posted to the UI only when the whole second changes, about
                // once a second rather than a hundred times.
                if (second != lastSecond) {
                    lastSecond = second;
                    // Example: 125000 ms gives second 125, shown as "02:05".
                    String text = String.format("%02d:%02d", second / 60, second % 60);
                    runOnUiThread(() -> counter.setText(text));
                }
            }
        }, 0, 10);
    }

    void stopRecording() {
        // Returns at once when idle or already stopping, so the button and onPause can both call
        // this safely.
        if (!isRecording || isStopping) {
            return;
        }
        isStopping = true;
        // isRecording is cleared first, so a slide change made while stopping is not noted.
        isRecording = false;
        if (clock != null) {
            clock.cancel();
            clock = null;
        }
        TouchDrawView.recordInput(false);
        try {
            TouchDrawView.stopCapture();
        } catch (Exception ignored) {
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        recordButton.setText("Saving...");
        // The button stays disabled until openPreview runs, so a take cannot start before the last
        // one is saved.
        recordButton.setEnabled(false);
        // the preview opens when the camera hands the video over (onVideoTaken)
        camera.stopVideo();
    }

    /**
     * Keeps a copy of this recording's strokes and opens the preview.
     */
    void openPreview(File video) {
        // Resets the stop state and the idle controls before the preview opens.
        isStopping = false;
        recordButton.setEnabled(true);
        showIdle();
        // The strokes are copied to a new cache file because the next beginRecording truncates
        // sourceFile.
        File strokes = new File(getCacheDir(), "smart_lesson_" + System.currentTimeMillis() + ".txt");
        try (InputStream in = new FileInputStream(TouchDrawView.sourceFile); OutputStream out = new FileOutputStream(strokes)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            // no strokes were written
            strokes.delete();
        }
        Intent intent = getPreviewIntent();
        // A null file becomes "" so the extra is always a string.
        intent.putExtra("video", video == null ? "" : video.getAbsolutePath());
        intent.putExtra("instructions", strokes.getAbsolutePath());
        // The manifest and the original extras travel with the take, so the preview can publish it
        // into the same group, tab and note.
        intent.putExtra("manifest", manifest.toString());
        intent.putExtra("content", getIntent().getStringExtra("content"));
        intent.putExtra("title", lessonTitle);
        intent.putExtra("groupid", getIntent().getStringExtra("groupid"));
        intent.putExtra("tabid", getIntent().getStringExtra("tabid"));
        intent.putExtra("noteid", getIntent().getStringExtra("noteid"));
        startActivity(intent);
    }

    /**
     * The lesson was published from the preview: the recorder closes too (the lesson editor
     * consumes the sticky event).
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PostPublishSuccessfulEvent event) {
        finish();
    }

    @Override
    public int getAttachmentCount() {
        return slides.size();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera is opened again on every return to the screen.
        camera.open();
    }

    @Override
    protected void onPause() {
        // Leaving the screen mid-take stops it before the camera closes, so the camera can still
        // hand over the video.
        stopRecording();
        camera.close();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The clock may still exist if the screen is destroyed without pausing through
        // stopRecording.
        if (clock != null) {
            clock.cancel();
        }
        if (isRecording) {
            TouchDrawView.recordInput(false);
        }
        camera.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open whiteboard and records the close, without leaving the screen.
        if (board.getVisibility() == View.VISIBLE) {
            board.setVisibility(View.GONE);
            TouchDrawView.saveBoardClose();
            setNavigationVisibility();
            return;
        }
        if (isRecording) {
            showAlert("Stop and discard this recording?", "DISCARD", "CONTINUE", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    // isDiscarded is set before stopVideo, so the onVideoTaken that follows skips
                    // the preview.
                    isDiscarded = true;
                    isRecording = false;
                    if (clock != null) {
                        clock.cancel();
                        clock = null;
                    }
                    TouchDrawView.recordInput(false);
                    try {
                        TouchDrawView.stopCapture();
                    } catch (Exception ignored) {
                    }
                    camera.stopVideo();
                    finish();
                }

                @Override
                public void onCancel() {

                }
            });
            return;
        }
        // When idle, back just closes the screen.
        finish();
    }
}
