/*
 * Shows the language lessons of one section, fetched from the server, as a list where each row can
 * play the instructor's audio or video, play the learner's uploaded recording, or record a new
 * voice clip. Recording is done by RecordingService. When that service adds a row to the local
 * recordings database, the newest entry is uploaded for the lesson held in the static
 * currentSubTopic, then the local copy is removed and the list reloaded. Row taps, record and play
 * buttons, and the shared audio player listener all read or set currentSubTopic, so it must be set
 * before recording or playback starts. School owners can rename, re-record or delete a lesson by
 * long-pressing its row.
 */
package com.norvivia.newlms.LanguageTraining;

import android.content.Intent;
import android.os.Environment;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.easyandroidanimations.library.FadeInAnimation;
import com.easyandroidanimations.library.FadeOutAnimation;
import com.example.jean.jcplayer.JcPlayerView;
import com.example.jean.jcplayer.JcStatus;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.Objects.SubTopic;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.BaseFragment;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.PermissionRequestListener;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.VideoPlayers.Video;
import com.norvivia.newlms.VoiceRecorder.DBHelper;
import com.norvivia.newlms.VoiceRecorder.RecordingItem;
import com.norvivia.newlms.VoiceRecorder.RecordingService;
import com.norvivia.newlms.VoiceRecorder.listeners.OnDatabaseChangedListener;
import com.sasank.roundedhorizontalprogress.RoundedHorizontalProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tcking.github.com.giraffeplayer2.VideoView;

/**
 * Implements the database listener so that a finished recording, once saved by the recording
 * service, triggers its upload from this fragment.
 */
public class SubTopicFragment extends BaseFragment implements OnDatabaseChangedListener {

    DynamicRecyclerAdapter dynamicRecyclerAdapter;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    JcPlayerView.JcPlayerViewStatusListener jcPlayerViewStatusListener;
    DBHelper dbHelper;
    JcPlayerView jcPlayerView;
    /**
     * The adapter is built on this very list, so loadPage clears and refills it in place rather
     * than replacing it; the field is final for that reason.
     */
    private final ArrayList<SubTopic> subTopicArrayList = new ArrayList<>();
    /**
     * One flag for the whole list, flipped by whichever row's record button is tapped; a second
     * tap on any row therefore takes the stop branch.
     */
    private boolean isRecording;
    /**
     * Read from the "review" argument; in review mode the submissions button is hidden, long-press
     * options are disabled and uploads are sent under the "userid" argument instead of the
     * signed-in account.
     */
    private boolean isReview;
    /**
     * Static, so it outlives a reload of the list and is shared by every instance; loadPage uses
     * its id to mark the same lesson selected again after the list is rebuilt.
     */
    static SubTopic currentSubTopic;

    @Override
    public void setUpView(View v) {
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.activity_main_swipe_refresh_layout);
        recyclerView = (RecyclerView) v.findViewById(R.id.listView);
        jcPlayerView = (JcPlayerView)v.findViewById(R.id.jcplayer);
        v.findViewById(R.id.submitv).setOnClickListener(v1 -> {
            viewSubmissions();
        });
        // If there are no arguments the exception is swallowed and isReview stays false.
        try {
             isReview = getArguments().getBoolean("review",false);
        }
        catch (Exception e){

        }
        if(isReview){
            v.findViewById(R.id.submitv).setVisibility(View.GONE);
        }
        else {
            // Outside review, the submissions button is shown only to school owners.
            v.findViewById(R.id.submitv).setVisibility(managedActivity.getMyAccountSingleton().isSchoolOwner()? View.VISIBLE:View.GONE);
        }
        // The database listener is registered here, before any recording can start, so the first
        // saved clip already reaches onNewDatabaseEntryAdded.
        setUpDatabase();
        // One listener serves both the instructor and the learner playback paths, and every
        // callback changes currentSubTopic rather than the row whose button was pressed.
        jcPlayerViewStatusListener = new  JcPlayerView.JcPlayerViewStatusListener(){

            @Override
            public void onCompletedAudioStatus(JcStatus jcStatus) {
                // Progress 100 is what getView checks to force the play icon back on the
                // instructor button once a clip ends.
                currentSubTopic.setProgress(100);
                dynamicRecyclerAdapter.notifyDataSetChanged();
                jcPlayerView.stopPlayBack();
                currentSubTopic.setIsPlaying(false);
                currentSubTopic.setIsPlayingUserRecording(false);
            }

            @Override
            public void onContinueAudioStatus(JcStatus jcStatus) {

            }

            @Override
            public void onPreparedAudioStatus(JcStatus jcStatus) {
                // isUserRecordingClicked, set by the two play buttons, decides which playing flag
                // turns on once the clip is ready; both buffering flags are then cleared.
                if(currentSubTopic.isUserRecordingClicked())
                    currentSubTopic.setIsPlayingUserRecording(true);
                else
                    currentSubTopic.setIsPlaying(true);
                currentSubTopic.setIsBuffering(false);
                currentSubTopic.setIsUserBuffering(false);
            }

            @Override
            public void onTimeChangedStatus(JcStatus jcStatus) {
                // Position over duration as a fraction, scaled to a percentage: for example 30000
                // of 120000 gives 0.25, which becomes 25.
                float pixels = (Float.parseFloat(String.valueOf(jcStatus.getCurrentPosition())) / Float.parseFloat(String.valueOf(jcStatus.getDuration())));
                int finalPixels =  (int)(pixels*100);
                // The progress change and the list refresh are posted to the UI thread.
                managedActivity.runOnUiThread(()->{
                    Log.d("asdfasdfasdf",currentSubTopic.getTitle()+"<<<<progress is"+finalPixels+">>>"+jcStatus.getCurrentPosition()+">>>"+jcStatus.getDuration());
                    currentSubTopic.setProgress(finalPixels);
                    dynamicRecyclerAdapter.notifyDataSetChanged();
                });
            }

            @Override
            public void onPausedStatus(JcStatus jcStatus) {

            }

            @Override
            public void onPlayingStatus(JcStatus jcStatus) {

            }
        };
        // Binds each SubTopic to a subtopic_item row. All click listeners are set again on every
        // bind and capture that row's SubTopic c.
        dynamicRecyclerAdapter = new DynamicRecyclerAdapter(managedActivity,subTopicArrayList) {
            @Override
            public void getView(int position, Object object, View view) {
                TextView nametv = (TextView) view.findViewById(R.id.name);
                TextView statustv = (TextView) view.findViewById(R.id.status);
                TextView istatustv = (TextView) view.findViewById(R.id.istatus);
                SubTopic c = (SubTopic) object;

                // While the instructor clip is buffering, the row's label shows the waiting
                // message in place of the fixed caption.
                if(c.getIsBuffering())
                    istatustv.setText(c.getWaitingMessage());
                else
                    istatustv.setText("Instructor's Recording");
                // Priority is playing the learner's clip, then recording in progress, then the
                // default caption.
                if(c.getIsPlayingUserRecording())
                    statustv.setText(c.getWaitingMessage());
                else if(c.isRecordingVoice())
                    statustv.setText(c.getRecordingMessage());
                else
                    statustv.setText("Your Recording");

                view.findViewById(R.id.tempview).setVisibility(c.isSelected()?View.VISIBLE:View.GONE);
                ImageView imageView = (ImageView)view.findViewById(R.id.recorder);
                ImageView uplay = (ImageView)view.findViewById(R.id.player);
                View uplay_btn = view.findViewById(R.id.play_btn);
                ProgressBar uprogress = (ProgressBar)view.findViewById(R.id.progressBar7);
                // Taps are ignored while the learner's clip is already playing. The flags are set
                // before playAudio so that onPreparedAudioStatus marks the learner clip, not the
                // instructor's, as playing.
                uplay_btn.setOnClickListener(v12 -> {
                    if(c.getIsPlayingUserRecording())
                        return;
                      c.setUserRecordingClicked(true);
                      c.setIsPlayingUserRecording(true);
                      c.setIsUserBuffering(true);
                      c.setIsPlaying(false);
                      c.showWaitAnimation(managedActivity,dynamicRecyclerAdapter);
                      // The player view is hidden; playback state is shown only through the row's
                      // own icons and progress bars.
                      new ActionUtil(managedActivity).playAudio(Image.checkHttp(c.getVoiceNote()),c.getTitle(),jcPlayerView,false,jcPlayerViewStatusListener);
                      jcPlayerView.setVisibility(View.GONE);
                      notifyDataSetChanged();
                });
                uprogress.setVisibility(c.getIsUserBuffering()?View.VISIBLE:View.GONE);
                ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progressBar5);
                progressBar.setVisibility(c.getIsBuffering()?View.VISIBLE:View.GONE);
                ImageView iplayer = (ImageView)view.findViewById(R.id.iplayer);
                iplayer.setVisibility(c.getIsBuffering()?View.GONE:View.VISIBLE);
                nametv.setText(c.getTitle());
                RoundedHorizontalProgressBar progressBar1 = (RoundedHorizontalProgressBar) view.findViewById(R.id.progress_bar_1);
                progressBar1.setProgress(c.getProgress());
                View play = view.findViewById(R.id.record_btn);
                Log.d("asfasdfasdfasdf>>>",c.getVoiceNote()+"<<>>><");
                // A row that is uploading keeps its play button but hides the icon; a row with an
                // empty voice note has no play button at all.
                if(c.isUploading()){
                    uplay_btn.setVisibility(View.VISIBLE);
                    uplay.setVisibility(View.GONE);
                }
                else if(c.getVoiceNote().length()>0){
                    uplay_btn.setVisibility(View.VISIBLE);
                    uplay.setVisibility(View.VISIBLE);
                }
                else {
                    uplay_btn.setVisibility(View.GONE);
                }
                // Buffering of the learner clip overrides the icon visibility chosen just above.
                if(c.getIsUserBuffering()){
                    uprogress.setVisibility(View.VISIBLE);
                    uplay.setVisibility(View.GONE);
                }
                else {
                    uprogress.setVisibility(View.GONE);
                    uplay.setVisibility(View.VISIBLE);
                }
                // Toggles recording. Any playback is stopped first, and an error from stopping is
                // ignored.
                play.setOnClickListener(v -> {
                    try{
                        jcPlayerView.stopPlayBack();
                    }catch (Exception e){

                    }
                    // currentSubTopic is set before the service starts, because the upload fired
                    // by the new database entry is sent for that lesson.
                    if(!isRecording) {
                        currentSubTopic = c;
                        managedActivity.playsound(R.raw.voice_note_start);
                        statustv.setText("Recording audio...");
                        c.setRecordingVoice(true);
                        c.startTimer(managedActivity,dynamicRecyclerAdapter);
                        play.setBackgroundColor(managedActivity.getRealColor(R.color.md_red_200));
                        onRecord(true);
                        imageView.setImageResource(R.drawable.cwac_cam2_ic_stop);
                    }
                    else {
                        currentSubTopic = c;
                        managedActivity.playsound(R.raw.voice_note_stop);
                        statustv.setText("Recording stopped...");
                        play.setBackgroundColor(managedActivity.getRealColor(R.color.gray));
                        c.setRecordingVoice(false);
                        onRecord(false);
                        imageView.setImageResource(R.mipmap.audio);
                    }
                    // Flipped after either branch, so the next tap on any row does the opposite.
                    isRecording = !isRecording;
                });
                progressBar1.setProgressColors(managedActivity.getRealColor(R.color.white),managedActivity.getRealColor(R.color.light_blue_100));
                iplayer.setImageResource(!c.getIsPlaying()?R.drawable.inline_audio_play_normal:R.drawable.inline_audio_pause_normal);
                uplay.setImageResource(!c.getIsPlayingUserRecording()?R.drawable.inline_audio_play_normal:R.drawable.inline_audio_pause_normal);
                // A finished clip always shows the play icon, whatever isPlaying holds.
                if(c.getProgress()==100)
                    iplayer.setImageResource(R.drawable.inline_audio_play_normal);
                // Tapping a row clears selection and progress on every row, then selects this one
                // and makes it current.
                view.setOnClickListener(v -> {
                    clearSelections();
                    currentSubTopic = c;
                    c.setSelected(true);
                    notifyDataSetChanged();
                });
                // The long press is always consumed; only school owners outside review get the
                // options sheet and a vibration.
                view.setOnLongClickListener(v -> {
                    if(isReview)
                        return true;
                    if(managedActivity.getMyAccountSingleton().isSchoolOwner()) {
                        showOptions(c);
                        managedActivity.vibrate();
                    }
                    return true;
                });
                // Instructor play button. Video lessons go to the side video player. If audio is
                // already playing, the tap stops it and resets progress to 0; otherwise it buffers
                // and plays the lesson file.
                view.findViewById(R.id.iplay_btn).setOnClickListener(v -> {
                    // Clearing these flags first makes onPreparedAudioStatus mark the instructor
                    // clip as playing.
                    c.setIsPlayingUserRecording(false);
                    c.setUserRecordingClicked(false);
                    Log.d("adlfaskfjlaskdf","called on click now>>>"+c.isSelected());
                    currentSubTopic = c;
                    if(c.isVideo()) {
                        playVideo(c);
                        return;
                    }
                    if(c.getIsPlaying()) {
                        managedActivity.stopPlayer();
                        try {
                            jcPlayerView.stopPlayBack();
                        } catch (Exception e) {
                        }
                        c.setProgress(0);
                        c.setIsPlaying(false);
                        notifyDataSetChanged();
                        return;
                    }
                    c.setIsBuffering(true);
                    c.setIsPlaying(false);
                    c.showWaitAnimation(managedActivity,dynamicRecyclerAdapter);
                    new ActionUtil(managedActivity).playAudio(Image.checkHttp(c.getFile()),c.getTitle(),jcPlayerView,false,jcPlayerViewStatusListener);
                    jcPlayerView.setVisibility(View.GONE);
                });
            }

            // Resets both selection and progress, so only one row keeps a progress bar after a
            // tap.
            private void clearSelections() {
                for(SubTopic t:subTopicArrayList){
                    t.setSelected(false);
                    t.setProgress(0);
                }
            }

            @Override
            public int getLayout() {
                return R.layout.subtopic_item;
            }

            @Override
            public boolean isFiltered(Object object, String filter) {
                return false;
            }
        };

        recyclerView.setAdapter(dynamicRecyclerAdapter);
        recyclerView.setLayoutManager(dynamicRecyclerAdapter.getVerticalLayoutManager());

        // Pull-to-refresh reloads the list. The first load is posted to the swipe layout so that
        // its spinner can be shown before the request starts.
        swipeRefreshLayout.setOnRefreshListener(this::loadPage);
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadPage();
        });
    }

    /**
     * Opens the submissions for this section, sent as a Post of quiz type LANGUAGE built from the
     * "id" and "title" arguments.
     */
    private void viewSubmissions() {
        Post post = new Post();
        post.setQuizType("LANGUAGE");
        post.setQuiz(getArguments().getString("id"));
        post.setTitle(getArguments().getString("title"));
        new ActionUtil(managedActivity).viewSubmissions(post,false);
    }

    private void setUpDatabase() {
        dbHelper = new DBHelper(getContext());
        DBHelper.setOnDatabaseChangedListener(this);
    }


    /**
     * Builds a bottom sheet with three actions for one lesson: rename, replace audio and delete.
     */
    private void showOptions(SubTopic subTopic) {
        ArrayList<DynamicMenuButton> optionList = new ArrayList<>();
        optionList.add(new DynamicMenuButton("Rename Lesson", () -> {
             managedActivity.showTextProviderDialog("Lesson Title", subTopic.getTitle(), InputType.TYPE_TEXT_FLAG_CAP_WORDS, new StringSelectionListener() {
                 @Override
                 public void onSelection(String value) {
                     // An empty title is rejected with a toast and nothing is sent.
                     if(value.length()<1)
                     {
                         managedActivity.toast("Enter a valid title");
                         return;
                     }
                     renameLesson(value,subTopic);
                 }

                 @Override
                 public void onCancel() {

                 }
             },"UPDATE","CANCEL");
        }));
        // The activity's edit flag and target lesson are set before a file is picked or recorded,
        // so that the activity's onAudioRecorded can apply the result to this lesson.
        optionList.add(new DynamicMenuButton("Update Audio", () -> {
            ((TopicViewerActivity)managedActivity).isEditLesson = true;
            ((TopicViewerActivity)managedActivity).currentSubtopic = subTopic;
            ActionUtil actionUtil = new ActionUtil(managedActivity);
            actionUtil.showFileSelectionOption(Attachment.AUDIO_FILTER, new DynamicMenuButton("Record Audio", ()->actionUtil.openAudioRecorder(false,true,"Edit Audio Lesson")), object -> managedActivity.onAudioRecorded((Attachment)object));
        }));
        optionList.add(new DynamicMenuButton("Delete Lesson", () -> {
            // Deletion waits for confirmation; only the DELETE choice calls removeLesson.
            managedActivity.showAlert("This action cannot be undone", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    removeLesson(subTopic);
                }

                @Override
                public void onCancel() {

                }
            },"DELETE","CANCEL");
        }));
        managedActivity.showBottomSheet("Lesson Options",optionList,R.drawable.def_logo);
    }
    /**
     * Deletes the lesson on the server by its id. A reply of "OK", in any letter case, shows a
     * toast and reloads the list; any other reply is shown as a toast as it stands.
     */
    public void removeLesson(SubTopic subTopic){
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("functions.php?deletelanguagelesson=true");
        internetReader.addParams("sid",subTopic.getId());
        internetReader.setProgressMessage("Removing lesson. Please wait");
        internetReader.setOnErrorListener(message->{
            managedActivity.toast("Could not connect.");
        });
        internetReader.setOnInternetCompleteListener(output->{
            if("OK".equalsIgnoreCase(output)){
                managedActivity.toast("Lesson deleted");
                refreshFragment();
            }
            else {
                managedActivity.toast(output);
            }
        });
        internetReader.start();
    }
    /**
     * Sends the lesson id and new title to the server; it handles the reply the same way
     * removeLesson does.
     */
    public void renameLesson(String newName,SubTopic subTopic){
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("functions.php?renamelanguagelesson=true");
        internetReader.addParams("sid",subTopic.getId());
        internetReader.addParams("name",newName);
        internetReader.setProgressMessage("Renaming lesson. Please wait");
        internetReader.setOnErrorListener(message->{
            managedActivity.toast("Could not connect.");
        });
        internetReader.setOnInternetCompleteListener(output->{
            if("OK".equalsIgnoreCase(output)){
                managedActivity.toast("Lesson renamed");
                refreshFragment();
            }
            else {
                managedActivity.toast(output);
            }
        });
        internetReader.start();
    }
    private void playVideo(SubTopic c) {
        // The video address comes from the lesson through findLanguageFile and is passed through
        // Image.checkHttp before streaming.
        final String url = c.findLanguageFile(managedActivity);
        streamSideVideo(Image.checkHttp(url));
    }
    /**
     * Loads the address into the layout's VideoView and starts it. The layout is made invisible
     * and then faded in; the close button stops the player and fades it out. It returns true in
     * every case.
     */
    public boolean streamSideVideo(String videoURL){
        VideoView videoView = (VideoView) root.findViewById(R.id.video_view);
        Video.setUpVideoView(videoView,videoURL);
        videoView.getPlayer().start();
        root.findViewById(R.id.video_layout).setVisibility(View.INVISIBLE);
        new FadeInAnimation(root.findViewById(R.id.video_layout)).animate();
        root.findViewById(R.id.closebtn).setOnClickListener(v -> {
            videoView.getPlayer().stop();
            new FadeOutAnimation(root.findViewById(R.id.video_layout)).animate();
        });
        Log.d("sdfsdfdfasf", "about to play it");
        return true;
    }

    /**
     * Fetches the lessons for this section and user and replaces the list contents. The lesson
     * whose id matches currentSubTopic, ignoring letter case, is selected again; only the first
     * match is marked. Both success and error stop the swipe spinner.
     */
    void loadPage() {
        InternetReader reader = new InternetReader(managedActivity);
        reader.setUrl("functions.php?getlanguagesubtopics=true");
        reader.addParams("myid", managedActivity.getCurrentUser().getId());
        reader.addParams("id", getArguments().getString("id"));
        // No progress dialog is shown here; the swipe layout's spinner shows the loading state
        // instead.
        reader.setShowProgress(false);
        reader.setProgressMessage("Loading account details");
        reader.setOnInternetCompleteListener(output -> {
            subTopicArrayList.clear();
            subTopicArrayList.addAll(SubTopic.parse(output));
            if(currentSubTopic!=null){
                for(SubTopic st:subTopicArrayList){
                    if(st.getId().equalsIgnoreCase(currentSubTopic.getId())){
                        st.setSelected(true);
                        break;
                    }
                }
            }
            dynamicRecyclerAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            Log.d("alaskjdflaksjdfas", "done refreshing");
        });
        reader.setOnErrorListener(message -> {
            managedActivity.toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
        });
        reader.start();
    }

    @Override
    public int getLayout() {
        return R.layout.subtopic_fragment;
    }

    /**
     * Posts a reload to the swipe layout with its spinner on; any exception from posting is only
     * logged.
     */
    @Override
    public void refreshFragment() {
        Log.d("alaskjdflaksjdfas", "refreshing ragment");
        try {
            swipeRefreshLayout.post(() -> {
                swipeRefreshLayout.setRefreshing(true);
                loadPage();
            });
        } catch (Exception e) {
            Log.d("alaskjdflaksjdfas", "refreshing error " + e.toString());
        }
    }
    /**
     * Every start or stop first asks the activity for audio-recording permission, and nothing
     * happens if it is denied.
     */
    private void onRecord(boolean start) {
        managedActivity.getAudioRecordingPermission(new PermissionRequestListener() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(getActivity(), RecordingService.class);
                if (start) {
                    // start recording
                    Toast.makeText(getActivity(),R.string.toast_recording_start,Toast.LENGTH_SHORT).show();
                    // Starting also creates a SoundRecorder folder on external storage if it is
                    // missing, and keeps the screen on until recording stops.
                    File folder = new File(Environment.getExternalStorageDirectory() + "/SoundRecorder");
                    if (!folder.exists()) {
                        //folder /SoundRecorder doesn't exist, create the folder
                        folder.mkdir();
                    }

                    //start RecordingService
                    getActivity().startService(intent);
                    //keep screen on while recording
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    //stop recording
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // Stopping clears the keep-screen-on flag and stops the service, which is
                    // expected to save the clip and fire onNewDatabaseEntryAdded.
                    getActivity().stopService(intent);
                    Log.d("alaskjdflaksjdfas", "service stopped");
                }
            }

            @Override
            public void onDenied() {

            }
        });

    }

    /**
     * Treats the entry at index count - 1 as the newest recording and uploads it, on the UI
     * thread, for currentSubTopic.
     */
    @Override
    public void onNewDatabaseEntryAdded() {
        Log.d("alaskjdflaksjdfas", "bew dtabsed added");
        managedActivity.runOnUiThread(() -> {
            //Item added to internal database
            RecordingItem item = dbHelper.getItemAt(dbHelper.getCount() - 1);
            uploadFile(item,currentSubTopic);
        });

    }

    @Override
    public void onDatabaseEntryRenamed() {

    }

    /**
     * Marks the lesson as uploading so that its row updates, then sends the recording as a
     * multipart upload along with the lesson id, the section id from the arguments and, when
     * available, the current topic id.
     */
    private void uploadFile(RecordingItem item,SubTopic subTopic) {
        Log.d("alaskjdflaksjdfas", "started upload>>>");
        subTopic.setUploading(true);
        dynamicRecyclerAdapter.notifyDataSetChanged();
        InternetReader r = new InternetReader(managedActivity);
        r.setUrl("functions.php?uploadvoicerecording=true");
        Map<String, String> params = new HashMap<>();
        params.put("image", "im");
        params.put("sid", subTopic.getId());
        params.put("sectionid", getArguments().getString("id"));
        // topic_id is added only when the activity is a TopicViewerActivity with a current topic;
        // otherwise the exception is ignored and the field is left out.
        try {
            params.put("topic_id", ((TopicViewerActivity) managedActivity).currentTopic.getId());
        } catch (Exception e) {
        }
        // In review mode the clip is filed under the "userid" argument; otherwise it goes under
        // the signed-in account.
        if(isReview){
            params.put("myid", getArguments().getString("userid"));
        }
        else {
            params.put("myid", managedActivity.getMyAccountSingleton().getId());
        }
        try {
            // If the file cannot be attached the error is ignored, and the upload still goes out
            // with only the form fields.
            r.addInputStreamBody(new File(item.getFilePath()));
        } catch (Exception e) {

        }
        r.setParams(params);
        r.setOnInternetCompleteListener(output -> {
            // A reply other than OK is shown, and the recording and its row are kept.
            if (!output.equalsIgnoreCase("OK")) {
                managedActivity.toast(output);
                subTopic.setUploading(false);
                refreshFragment();
                return;
            }
            managedActivity.toast("File uploaded");
            try {
                // After the OK the local file and its database row are removed and the uploading
                // flag cleared; an error here is ignored and the list is still reloaded.
                File f=new File(item.getFilePath());
                f.delete();
                dbHelper.removeItemWithId(item.getId());
                subTopic.setUploading(false);
            } catch (Exception e) {
            }
            refreshFragment();
        });
        // A progress dialog with "Uploading file" is shown while the upload runs.
        r.setShowProgress(true);

        // A connection failure only shows a toast; the local file and its database row are left in
        // place.
        r.setOnErrorListener(message -> {
            managedActivity.toast("Could not connect");
        });
        r.setProgressMessage("Uploading file");
        r.uploadAllData();
        Log.d("alaskjdflaksjdfas", "started upload");

    }

    @Override
    public void onDestroy() {
        // Leaving while recording stops the service; the unfinished clip is not uploaded.
        if (isRecording && getActivity() != null) {
            DBHelper.setOnDatabaseChangedListener(null);
            getActivity().stopService(new Intent(getActivity(), RecordingService.class));
        }
        super.onDestroy();
    }

}
