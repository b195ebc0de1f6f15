/*
 * Drives recording from the UI: the button toggles onRecord, which, once permission is granted,
 * starts or stops RecordingService. It also updates the button, the chronometer, the status text
 * and the keep-screen-on flag. Before starting, the fragment registers itself as DBHelper's
 * listener, so the service's insert calls back onNewDatabaseEntryAdded. That callback reads the
 * newest row and, in dialog mode, returns its path and finishes the activity. isRecording is the
 * only record of state, and onDestroy uses it to stop a recording left running.
 */
package com.norvivia.newlms.VoiceRecorder.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.PermissionRequestListener;
import com.norvivia.newlms.VoiceRecorder.DBHelper;
import com.norvivia.newlms.VoiceRecorder.RecordingItem;
import com.norvivia.newlms.VoiceRecorder.RecordingService;
import com.norvivia.newlms.VoiceRecorder.listeners.OnDatabaseChangedListener;

import java.io.File;

/**
 * The "Record" tab of the voice recorder: one button starts and stops RecordingService, with a
 * running time. When hastext is set, the text to read aloud is shown above it. When the recording
 * is saved: in the dialog recorder the file path goes back to the caller as "result" (RESULT_OK);
 * in the full recorder it is listed under "Saved Recordings".
 */
public class RecordFragment extends Fragment implements OnDatabaseChangedListener {
    /**
     * Keys of the arguments bundle that newInstance writes and the view code reads back.
     */
    private static final String ARG_POSITION = "position";
    private static final String ARG_DIALOG = "dialog";
    private static final String ARG_HAS_TEXT = "hastext";
    private static final String ARG_TEXT = "text";

    /**
     * Changed only inside onGranted, so a denied permission leaves the button and state as they
     * were.
     */
    private boolean isRecording = false;
    private Button recordButton;
    private Chronometer chronometer;
    private TextView status;

    public static RecordFragment newInstance(int position, boolean isDialog, boolean hasText, String text) {
        RecordFragment fragment = new RecordFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putBoolean(ARG_DIALOG, isDialog);
        b.putBoolean(ARG_HAS_TEXT, hasText);
        b.putString(ARG_TEXT, text);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        TextView text = view.findViewById(R.id.record_text);
        // The text shows only when hastext is true and the text is non-null. Otherwise the view is
        // GONE and takes no space.
        String textToRead = getArguments() == null ? null : getArguments().getString(ARG_TEXT);
        boolean hasText = getArguments() != null && getArguments().getBoolean(ARG_HAS_TEXT, false);
        if (hasText && textToRead != null) {
            text.setText(textToRead);
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
        }
        chronometer = view.findViewById(R.id.record_chronometer);
        status = view.findViewById(R.id.record_status);
        recordButton = view.findViewById(R.id.record_button);
        // isRecording is read at tap time and its opposite is passed, so each tap toggles between
        // start and stop.
        recordButton.setOnClickListener(v -> onRecord(!isRecording));
        return view;
    }

    void onRecord(boolean start) {
        // The cast needs the host to be a ManagedActivity, which supplies the permission request
        // and toast used here. A detached fragment returns without doing anything.
        ManagedActivity activity = (ManagedActivity) getActivity();
        if (activity == null) {
            return;
        }
        activity.getAudioRecordingPermission(new PermissionRequestListener() {
            @Override
            public void onGranted() {
                // The intent carries no path extra, so the service records to its default numbered
                // file and saves it to the database.
                Intent intent = new Intent(activity, RecordingService.class);
                if (start) {
                    // mkdir makes only the last folder level. The service also creates missing
                    // parent folders before it records.
                    File folder = new File(Environment.getExternalStorageDirectory() + "/SoundRecorder");
                    if (!folder.exists()) {
                        folder.mkdir();
                    }
                    // this tab hears of the saved recording
                    DBHelper.setOnDatabaseChangedListener(RecordFragment.this);
                    Toast.makeText(activity, R.string.toast_recording_start, Toast.LENGTH_SHORT).show();
                    // The listener is registered before the service starts, so the insert made
                    // when recording stops is reported to this tab.
                    activity.startService(intent);
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // The base is set to now so the chronometer counts from 0:00.
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    chronometer.start();
                    isRecording = true;
                    recordButton.setText("Stop");
                    status.setText("Recording...");
                } else {
                    // The UI changes at once. The "Saved" status appears only when
                    // onNewDatabaseEntryAdded fires after the service has stopped and inserted the
                    // row.
                    chronometer.stop();
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    isRecording = false;
                    recordButton.setText("Record");
                    status.setText("Saving recording...");
                    activity.stopService(intent);
                }
            }

            @Override
            public void onDenied() {
                activity.toast("Could not get permission to record audio");
            }
        });
    }

    @Override
    public void onNewDatabaseEntryAdded() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        DBHelper dbHelper = new DBHelper(activity);
        // The newest row is read at index count − 1. If that lookup returns null, nothing changes.
        RecordingItem item = dbHelper.getItemAt(dbHelper.getCount() - 1);
        if (item == null) {
            return;
        }
        status.setText("Saved: " + item.getName());
        // Dialog mode hands the file path back as the "result" extra and closes the host, so the
        // caller receives it as an activity result.
        if (getArguments() != null && getArguments().getBoolean(ARG_DIALOG, false)) {
            Intent result = new Intent();
            result.putExtra("result", item.getFilePath());
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        }
    }

    @Override
    public void onDatabaseEntryRenamed() {

    }

    @Override
    public void onDestroy() {
        // Stops the service only while a recording is still on, so leaving the screen
        // mid-recording still ends and saves it.
        if (isRecording && getActivity() != null) {
            getActivity().stopService(new Intent(getActivity(), RecordingService.class));
        }
        super.onDestroy();
    }
}
