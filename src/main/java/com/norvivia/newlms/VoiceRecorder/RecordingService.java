/*
 * Runs one microphone recording per service lifetime: onStartCommand opens it through
 * startRecording, and onDestroy, reached through stopService, closes it in stopRecording. The
 * "path" extra decides both the output file and whether the finished recording is added through
 * DBHelper. Without that extra, setFileNameAndPath picks the next unused numbered file. mRecorder
 * doubles as the is-recording flag. While it is set, repeated start commands are ignored, and a
 * failed prepare resets it to null so onDestroy has nothing to stop.
 */
package com.norvivia.newlms.VoiceRecorder;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;

/**
 * Records from the microphone while it runs: startService begins a recording, stopService ends it.
 * Without a "path" extra the recording goes to /sdcard/SoundRecorder ("My Recording_<n>.mp4") and
 * is saved in the recordings database (DBHelper), whose listener hears of it; with a "path" extra
 * (the drawing recorder's narration) it is written there and not listed. MPEG-4 / AAC, at high
 * quality when the recorder's setting asks for it.
 */
public class RecordingService extends Service {
    private static final String LOG_TAG = "RecordingService";

    private MediaRecorder mRecorder = null;
    private String mFileName = null;
    private String mFilePath = null;
    /**
     * Set in startRecording from the path extra and read in stopRecording, so both calls act on
     * the same recording.
     */
    private boolean saveToDatabase = true;
    /**
     * Wall-clock start, set only after start() succeeds. stopRecording subtracts it to get the
     * stored length, for example 12,000 ms for a 12-second recording.
     */
    private long mStartingTimeMillis = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mRecorder == null) {
            String path = intent == null ? null : intent.getStringExtra("path");
            startRecording(path);
        }
        // Not sticky: after the process is killed the service is not recreated, so recording never
        // restarts on its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mRecorder != null) {
            stopRecording();
        }
        super.onDestroy();
    }

    void startRecording(String path) {
        if (path != null && path.length() > 0) {
            mFilePath = path;
            mFileName = new File(path).getName();
            saveToDatabase = false;
        } else {
            setFileNameAndPath();
            saveToDatabase = true;
        }
        // Creates the target file's folder before the recorder is given the path, so a path inside
        // a new folder works.
        File parent = new File(mFilePath).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        mRecorder = new MediaRecorder();
        // MediaRecorder needs the source, format, output file and encoder set in this order, all
        // before prepare().
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mFilePath);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setAudioChannels(1);
        // The high-quality setting asks for 44.1 kHz and 192 kbit/s. Otherwise the device's AAC
        // defaults apply.
        if (MySharedPreferences.getPrefHighQuality(this)) {
            mRecorder.setAudioSamplingRate(44100);
            mRecorder.setAudioEncodingBitRate(192000);
        }
        try {
            mRecorder.prepare();
            mRecorder.start();
            mStartingTimeMillis = System.currentTimeMillis();
        } catch (Exception e) {
            Log.e(LOG_TAG, "prepare() failed", e);
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * The first free "My Recording_<n>.mp4" in /sdcard/SoundRecorder, n counting on from the
     * saved recordings.
     */
    void setFileNameAndPath() {
        // Counting starts from the number of saved recordings so the names continue the series. If
        // counting fails it starts from 0, and the loop still skips taken names. Example: with 3
        // saved and My Recording_4.mp4 already on disk, it tries 4, finds the file, then uses 5.
        int count = 0;
        try {
            count = new DBHelper(this).getCount();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Could not count the saved recordings", e);
        }
        File folder = new File(Environment.getExternalStorageDirectory() + "/SoundRecorder");
        File file;
        do {
            count++;
            mFileName = "My Recording_" + count + ".mp4";
            file = new File(folder, mFileName);
        } while (file.exists());
        mFilePath = file.getAbsolutePath();
    }

    void stopRecording() {
        // Elapsed time is measured before stop() and release, so the time they take is not added
        // to the stored length.
        long elapsedMillis = System.currentTimeMillis() - mStartingTimeMillis;
        try {
            mRecorder.stop();
        } catch (Exception e) {
            // stop() fails when nothing was recorded (stopped right after starting)
            Log.e(LOG_TAG, "stop() failed", e);
        }
        mRecorder.release();
        mRecorder = null;
        // Only recordings on the default path are stored. A database failure is logged and the
        // file stays on disk without a row.
        if (saveToDatabase) {
            try {
                new DBHelper(getApplicationContext()).addRecording(mFileName, mFilePath, elapsedMillis);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Could not save the recording", e);
            }
        }
    }
}
