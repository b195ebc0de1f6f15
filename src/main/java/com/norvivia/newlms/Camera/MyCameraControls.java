package com.norvivia.newlms.Camera;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.HopTimer;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.TimerTickListener;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.VideoResult;

import java.io.File;

/**
 * The record / stop button of CameraCaptureActivity. Recording takes a video with the activity's
 * CameraView into the app's Movies folder and ticks once a second (hopTimer, which the activity
 * stops when it closes) for the activity's counter; a recording stops by the button or after
 * MAXIMUM_SECONDS. When the camera hands the video over, onComplete gets its path.
 */
public class MyCameraControls extends LinearLayout {
    static final int MAXIMUM_SECONDS = 60 * 60;

    /**
     * Ticks for whichever controls are recording; shared so the activity can stop it on close.
     */
    public static HopTimer hopTimer = new HopTimer(MAXIMUM_SECONDS, new HopTimer.HopTimeListener() {
        @Override
        public void onHopStarted() {
            if (current != null && current.onTickListener != null) current.onTickListener.onStart();
        }

        @Override
        public void onHop() {
            if (current != null && current.onTickListener != null) current.onTickListener.onTick();
        }

        @Override
        public void OnTimeExceeded() {
            final MyCameraControls controls = current;
            if (controls != null) controls.post(controls::stopRecording);
        }
    });
    private static MyCameraControls current;

    public boolean isRecording = false;
    CameraCaptureActivity activity;
    private OnActionCompleteListener onComplete;
    private TimerTickListener onTickListener;
    private final Button recordButton;
    private int seconds = 0;

    public MyCameraControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.my_camera_controls, this, true);
        recordButton = findViewById(R.id.camera_record);
        recordButton.setOnClickListener(v -> {
            if (isRecording) {
                stopRecording();
            } else {
                startRecording();
            }
        });
    }

    public void setActivity(CameraCaptureActivity activity) {
        this.activity = activity;
        activity.camera.addCameraListener(new CameraListener() {
            @Override
            public void onVideoTaken(@NonNull VideoResult result) {
                if (onComplete != null) {
                    onComplete.onComplete(result.getFile().getAbsolutePath());
                }
            }
        });
    }

    public void setOnComplete(OnActionCompleteListener onComplete) {
        this.onComplete = onComplete;
    }

    public void setOnTickListener(TimerTickListener onTickListener) {
        this.onTickListener = onTickListener;
    }

    /**
     * Seconds recorded so far, shown on the stop button.
     */
    public void setTime(int seconds) {
        this.seconds = seconds;
        if (isRecording) {
            recordButton.setText(String.format("Stop  %02d:%02d", seconds / 60, seconds % 60));
        }
    }

    void startRecording() {
        if (activity == null) {
            return;
        }
        File folder = activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (folder == null) {
            folder = activity.getFilesDir();
        }
        folder.mkdirs();
        File file = new File(folder, "VID_" + System.currentTimeMillis() + ".mp4");
        isRecording = true;
        current = this;
        seconds = 0;
        recordButton.setText("Stop");
        activity.camera.takeVideo(file);
        hopTimer.start();
    }

    void stopRecording() {
        if (!isRecording) {
            return;
        }
        hopTimer.stopTimer();
        isRecording = false;
        recordButton.setText("Record");
        if (onTickListener != null) {
            onTickListener.onComplete();
        }
        activity.camera.stopVideo();
    }
}
