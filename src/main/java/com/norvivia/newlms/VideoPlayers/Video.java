/*
 * Builds a lesson video from its JSON and works out where to play it. Offline playback uses a file
 * set on the object, or else the memory-card path from Global, and opens the full-screen
 * SimpleVideoPlayer. Streaming uses the video's own url, or else Global's video host, through a
 * VideoView. toString returns the JSON, so the next screen can rebuild the video with the String
 * constructor.
 */
package com.norvivia.newlms.VideoPlayers;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;

import java.io.File;

import org.json.JSONObject;

import tcking.github.com.giraffeplayer2.VideoInfo;
import tcking.github.com.giraffeplayer2.VideoView;

/**
 * A lesson video of the offline (memory-card) library: id, title, file (its path under the
 * card's Videos folder), url, and the class/subject/blog it belongs to (categoryid, subjectid,
 * blogid). rawData keeps the JSON, passed between screens as the "data" extra.
 */
public class Video {
    /**
     * Every field starts as empty text, so the getters return "" rather than null for a video from
     * the no-argument constructor or from bad JSON.
     */
    String videoId = "";
    String title = "";
    String subFolderAndFileName = "";
    String url = "";
    String categoryId = "";
    String subjectId = "";
    String blogId = "";
    /**
     * Starts as "{}" so toString always gives JSON that parses back into an empty video.
     */
    String rawData = "{}";
    /**
     * While this is null, the memory-card path is worked out again on every call.
     */
    File offlineFileToBePlayed;

    public Video() {
    }

    /**
     * Text that is not a JSON object gives an empty video; a missing key leaves only its field
     * empty.
     */
    public Video(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Holds the object serialised again, not the input text as given.
            rawData = jsonObject.toString();
            // optString gives "" for a missing key but turns a number or boolean into its text, so
            // an id of 42 becomes "42".
            videoId = jsonObject.optString("id");
            title = jsonObject.optString("title");
            subFolderAndFileName = jsonObject.optString("file");
            url = jsonObject.optString("url");
            categoryId = jsonObject.optString("categoryid");
            subjectId = jsonObject.optString("subjectid");
            blogId = jsonObject.optString("blogid");
        } catch (Exception ignored) {

        }
    }

    /**
     * Gives the player the address to play, fitted to the view.
     */
    public static void setUpVideoView(VideoView videoView, String url) {
        VideoInfo videoInfo = new VideoInfo(Uri.parse(url))
                .setAspectRatio(VideoInfo.AR_ASPECT_FIT_PARENT);
        videoView.videoInfo(videoInfo);
    }

    /**
     * Plays the offline file full screen.
     */
    public void playOffline(ManagedActivity activity) {
        Intent intent = new Intent(activity, SimpleVideoPlayer.class);
        intent.putExtra("post", true);
        // Goes through the no-argument getter, so Global's shared instance is needed when no file
        // was set.
        intent.putExtra("path", getOfflineFileToBePlayed().getAbsolutePath());
        activity.startActivity(intent);
    }

    public void setOfflineFileToBePlayed(File offlineFileToBePlayed) {
        this.offlineFileToBePlayed = offlineFileToBePlayed;
    }

    /**
     * The file set for this video, otherwise its place on the memory card.
     */
    public File getOfflineFileToBePlayed() {
        if (offlineFileToBePlayed != null) return offlineFileToBePlayed;
        // Passes the app's shared Global to the overload, which repeats the null check.
        return new File(getOfflineFileToBePlayed(Global.getInstance()));
    }

    /**
     * Path of the video on the memory card (the card root's Videos folder).
     */
    public String getOfflineFileToBePlayed(Global global) {
        if (offlineFileToBePlayed != null) return offlineFileToBePlayed.getAbsolutePath();
        // Hands the "file" value, such as a folder and file name, to Global to build the full
        // path.
        return global.getVideoPath(getSubFolderAndFileName());
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubFolderAndFileName() {
        return subFolderAndFileName;
    }

    /**
     * The address to fetch the video from: its own url, otherwise the school's video host.
     */
    public String getUrl() {
        // An empty url, including one missing from the JSON, falls back to the host.
        if (url.length() > 0) return url;
        return Global.getInstance().getVideoHost(getSubFolderAndFileName());
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getBlogId() {
        return blogId;
    }

    @NonNull
    @Override
    public String toString() {
        // Returns the JSON rather than a readable label, so new Video(video.toString()) rebuilds
        // the same fields; offlineFileToBePlayed is not carried over.
        return rawData;
    }
}
