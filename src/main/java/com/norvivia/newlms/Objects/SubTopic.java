/*
 * Holds one lesson sub-topic parsed from JSON, along with the per-row playback, buffering, upload
 * and voice-recording state that a list adapter reads when drawing it. parse turns a JSON array
 * string into a list with one SubTopic per element. Two timers drive on-screen text:
 * showWaitAnimation cycles dots on waitingMessage while either buffering flag is set, and
 * startTimer writes an elapsed mm:ss recordingMessage while recordingVoice is true. Both push
 * their changes by calling notifyDataSetChanged on the adapter passed in, on the activity's UI
 * thread. Callers set the flags through the setters, and the timers only read them.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Utils.CountdownTimer;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.HopTimer;
import com.norvivia.newlms.Utils.TimerTickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubTopic {
    String id = "";
    String sectionID = "";
    String title = "";
    String file = "";
    private boolean selected;
    private int progress = 0;
    private String hausaFile = "";
    private String yorubaFile = "";
    private String igboFile = "";
    /**
     * Shown until showWaitAnimation first overwrites it during buffering.
     */
    private String waitingMessage = "Loading audio...";
    private String voiceNote = "";
    private boolean uploading = false;
    private String recordingMessage = "";
    HopTimer hopTimer;
    /**
     * Dot phase for showWaitAnimation, cycling through 0, 1 and 2.
     */
    int count=0;
    /**
     * Hops counted by startTimer while recording, formatted as seconds.
     */
    int recordCounter=0;

    /**
     * Keys are read in order, and any failure ends the try. A missing key therefore leaves that
     * field and every later one at its default. For example, a missing "hausa" key keeps the
     * hausa, yoruba, igbo and voice-note fields as empty strings, while id, section, title and
     * file are set.
     */
    public SubTopic(JSONObject info){
        try {
            setId(info.getString("id"));
            setSectionID(info.getString("section_id"));
            setTitle(info.getString("title"));
            setFile(info.getString("file"));
            setHausaFile(info.getString("hausa"));
            setYorubaFile(info.getString("yoruba"));
            setIgboFile(info.getString("igbo"));
            setVoiceNote(info.getString("voice_note"));
        }catch (Exception e){
        }
    }

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }

    public String getSectionID() {
        return sectionID;
    }

    public void setSectionID(String sectionID) {
        this.sectionID = sectionID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    /**
     * Always false for this type.
     */
    public boolean isVideo(){
        return false;
    }

    /**
     * Returns an empty list if the string is not a JSON array. If an element is not an object, the
     * list keeps the topics built before it and drops the rest.
     */
    public static ArrayList<SubTopic> parse(String info){

        ArrayList<SubTopic> subTopics = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(info);
            for (int i = 0; i < array.length(); i++) {
                SubTopic topic = new SubTopic(array.getJSONObject(i));
                subTopics.add(topic);
            }
        }catch (JSONException e){

        }
        return subTopics;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
    public int getProgress() {
        return progress;
    }

    public void setHausaFile(String hausaFile) {
        this.hausaFile = hausaFile;
    }

    public String getHausaFile() {
        return hausaFile;
    }

    public void setYorubaFile(String yorubaFile) {
        this.yorubaFile = yorubaFile;
    }

    public String getYorubaFile() {
        return yorubaFile;
    }

    public void setIgboFile(String igboFile) {
        this.igboFile = igboFile;
    }

    public String getIgboFile() {
        return igboFile;
    }

    public String findLanguageFile(ManagedActivity activity){
        activity.global.readrec("current_lang","yoruba");
        return getFile();
    }

    private boolean isBuffering;
    public void setIsBuffering(boolean isBuffering) {
        this.isBuffering = isBuffering;
    }


    public boolean getIsBuffering() {
        return isBuffering;
    }

    private boolean isPlaying;
    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }
    public boolean getIsPlaying() {
        return isPlaying;
    }




    /**
     * Resets the dot phase so each call starts at one dot.
     */
    public void showWaitAnimation(ManagedActivity managedActivity,DynamicRecyclerAdapter recyclerAdapter){
        count=0;
        new CountdownTimer(20,1000, new TimerTickListener() {
            @Override
            public void onStart() {
            }
            @Override
            public void onTick() {
                // notifyDataSetChanged must run on the main thread, so the whole update is posted
                // there.
                managedActivity.runOnUiThread(() -> {
                    // When neither flag is set, the tick does nothing, so the message and phase
                    // stay where they were until buffering resumes.
                    if(isBuffering ||isUserBuffering){
                        // Wraps the phase back to 0 after three dots, so ticks while buffering
                        // give ".", "..", "..." and then "." again.
                        if(count>=3) count=0;
                        String playingText ="Playing Instructor's recording";

                        // The user's own recording takes precedence over the instructor text.
                        if(getIsPlayingUserRecording())
                            playingText ="Playing your recording";


                        if(count==0){
                            waitingMessage =playingText+".";
                        }
                        if(count==1){
                            waitingMessage =playingText+"..";
                        }
                        if(count==2){
                            waitingMessage =playingText+"...";
                        }
                        recyclerAdapter.notifyDataSetChanged();
                        count=count+1;
                    }
                });
            }

            @Override
            public void onComplete() {

            }
        }).run();
    }


    public void setWaitingMessage(String waitingMessage) {
        this.waitingMessage = waitingMessage;
    }

    public String getWaitingMessage() {
        return waitingMessage;
    }

    public void setVoiceNote(String voiceNote) {
        this.voiceNote = voiceNote;
    }

    public String getVoiceNote() {
        return voiceNote;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public boolean isUploading() {
        return uploading;
    }


    private boolean isPlayingUserRecording;
    public void setIsPlayingUserRecording(boolean isPlayingUserRecording) {
        this.isPlayingUserRecording = isPlayingUserRecording;
    }
    public boolean getIsPlayingUserRecording() {
        return isPlayingUserRecording;
    }


    private boolean isUserBuffering;
    public void setIsUserBuffering(boolean isUserBuffering) {
        this.isUserBuffering = isUserBuffering;
    }
    public boolean getIsUserBuffering() {
        return isUserBuffering;
    }

    private boolean userRecordingClicked;
    public boolean isUserRecordingClicked() {
        return userRecordingClicked;
    }
    public void setUserRecordingClicked(boolean userRecordingClicked) {
        this.userRecordingClicked = userRecordingClicked;
    }

    public void startTimer(ManagedActivity managedActivity,DynamicRecyclerAdapter recyclerAdapter){
        // Starts the mm:ss display at zero for each new recording.
        recordCounter=0;
        hopTimer = new HopTimer(60*3600, new HopTimer.HopTimeListener() {
            @Override
            public void onHopStarted() {
            }
            @Override
            public void onHop() {
                // The timer keeps counting only while recordingVoice stays true. The first hop
                // after it is cleared stops the timer, so a new recording needs another startTimer
                // call.
                if(isRecordingVoice()){
                    recordCounter++;
                    int audioLength = recordCounter;
                    // Each hop counts as one second, so 75 hops give 1 minute 15 seconds, shown as
                    // 01:15. %02d pads to at least two digits, so 100 minutes shows as 100:00.
                    int minutes = audioLength / 60;
                    int second = audioLength % 60;
                    String mins = String.format("%02d", minutes);
                    String sec = String .format("%02d", second);
                    String timeLeft = mins+":"+sec;

                    // The message is set directly, and only the adapter refresh is posted to the
                    // UI thread.
                    setRecordingMessage("Recording audio - "+timeLeft);
                    managedActivity.runOnUiThread(() -> {
                        recyclerAdapter.notifyDataSetChanged();
                    });
                }else{
                    hopTimer.stopTimer();
                }
            }
            @Override
            public void OnTimeExceeded() {
            }
        });
        hopTimer.start();
    }


    private boolean recordingVoice;

    public boolean isRecordingVoice() {
        return recordingVoice;
    }

    public void setRecordingVoice(boolean recordingVoice) {
        this.recordingVoice = recordingVoice;
    }

    public String getRecordingMessage() {
        return recordingMessage;
    }

    public void setRecordingMessage(String recordingMessage) {
        this.recordingMessage = recordingMessage;
    }

}
