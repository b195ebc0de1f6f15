/*
 * Runs a two-level list in one ListView. showSubjects fills it with the card database's subjects,
 * a tap calls showVideos for that subject's lessons, and Back returns to the subjects before
 * leaving the screen. The subjects and videos lists back the adapters, so tapped positions index
 * them directly. currentSubject marks which level is shown. Before showing anything, onCreate
 * redirects to ContentProviderActivity when no key was passed, and to Activate when the library is
 * neither activated nor in trial mode.
 */
package com.norvivia.newlms.OfflineStudy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.VideoPlayers.SimpleVideoPlayer;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The offline (memory-card) video library: its subjects, then the lessons of a subject, each
 * played by SimpleVideoPlayer. Extras: key (the library, as Activate saves it) and name.
 * <p>
 * The library opens only when the product has been activated on Activate (record "key_<key>"
 * starting with "running") or in the trial mode Activate's "try" starts; otherwise Activate is
 * opened instead. In trial mode only the first lesson of each subject plays ("Some functions have
 * been disabled"); the others lead back to Activate.
 */
public class OfflineVideoActivity extends ManagedActivity {
    Database database;
    ListView list;
    TextView status;
    final ArrayList<JSONObject> subjects = new ArrayList<>();
    final ArrayList<JSONObject> videos = new ArrayList<>();
    JSONObject currentSubject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_video);
        setTitle(getLibraryName().length() > 0 ? getLibraryName() : "Offline Study");
        list = findViewById(R.id.offline_list);
        status = findViewById(R.id.offline_status);

        if (getKey().length() < 1) {
            // opened with no library chosen (the dashboard tile, the side list): the libraries to choose from
            startActivity(new Intent(this, ContentProviderActivity.class));
            // finish follows each redirect, so Back from the opened screen does not return to this
            // one.
            finish();
            return;
        }
        // Trial mode is a static flag read here without the key, so it applies to every library.
        if (!isActivated() && !Application.isProductTrialMode) {
            openActivation();
            finish();
            return;
        }
        // The database is created only after both checks pass, which is why onDestroy checks it
        // for null.
        database = new Database(global, this);
        showSubjects();
    }

    String getKey() {
        String key = getIntent().getStringExtra("key");
        return key == null ? "" : key;
    }

    String getLibraryName() {
        String name = getIntent().getStringExtra("name");
        return name == null ? "" : name;
    }

    /**
     * Activate's saveActivation writes "running|..." to key_<key>.
     */
    boolean isActivated() {
        // Any other stored value, including an empty record, counts as not activated.
        return global.readrec("key_" + getKey()).startsWith("running");
    }

    void openActivation() {
        Intent intent = new Intent(this, Activate.class);
        intent.putExtra("name", getLibraryName());
        intent.putExtra("key", getKey());
        // Activate gets the key twice, as key and as category, plus the class saved in the sdclass
        // record.
        intent.putExtra("category", getKey());
        intent.putExtra("activationclass", global.readrec("sdclass"));
        startActivity(intent);
    }

    void showSubjects() {
        currentSubject = null;
        subjects.clear();
        // Without the card root there is nothing to query, so the list is emptied and the database
        // is not touched.
        if (!global.rootispresent()) {
            showStatus("The e-Learning Memory Card was not found on this device. Scan the device or select the memory card location from the dashboard.");
            list.setAdapter(null);
            return;
        }
        subjects.addAll(database.getSubjects());
        if (subjects.isEmpty()) {
            showStatus("No lessons were found on this memory card.");
        } else {
            showStatus(Application.isProductTrialMode ? "Trial mode: some functions have been disabled." : "");
        }
        ArrayList<String> names = new ArrayList<>();
        for (JSONObject subject : subjects) {
            names.add(subject.optString("name"));
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // The listener is replaced at each level change, so the same list maps taps to subjects
        // here and to videos in showVideos.
        list.setOnItemClickListener((parent, view, position, id) -> showVideos(subjects.get(position)));
    }

    void showVideos(JSONObject subject) {
        currentSubject = subject;
        videos.clear();
        videos.addAll(database.getVideos(subject.optString("id")));
        setTitle(subject.optString("name"));
        showStatus(videos.isEmpty() ? "No lessons in this subject yet." : (Application.isProductTrialMode ? "Trial mode: only the first lesson can be watched." : ""));
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < videos.size(); i++) {
            // Numbering starts at 1 while position stays zero-based, so lesson "1." is position 0,
            // the only lesson trial mode plays.
            titles.add((i + 1) + ". " + videos.get(i).optString("title"));
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> playVideo(position));
    }

    void playVideo(int position) {
        // isActivated is checked too, so an activated library plays every lesson even while trial
        // mode is on. In trial mode without activation, position 0 plays and position 2 shows the
        // alert.
        if (Application.isProductTrialMode && !isActivated() && position > 0) {
            showAlert("This lesson is not available in trial mode. Activate the product to watch all the lessons.", "ACTIVATE", "CANCEL", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    openActivation();
                }

                @Override
                public void onCancel() {

                }
            });
            return;
        }
        Intent intent = new Intent(this, SimpleVideoPlayer.class);
        // The player receives the whole video row, with every column as a string.
        intent.putExtra("data", videos.get(position).toString());
        startActivity(intent);
    }

    void showStatus(String text) {
        status.setText(text);
        // GONE rather than INVISIBLE gives the list the status view's space when there is no
        // message.
        status.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // currentSubject is non-null only while lessons are shown, so Back from lessons restores
        // the subjects and Back from subjects closes the screen.
        if (currentSubject != null) {
            setTitle(getLibraryName().length() > 0 ? getLibraryName() : "Offline Study");
            showSubjects();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (database != null) {
            database.close();
        }
        super.onDestroy();
    }
}
