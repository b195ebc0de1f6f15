/*
 * Stand-in for CameraView (com.otaliastudios:cameraview; a camera device, so a plain stand-in). A FrameLayout
 * that keeps the settings it is given; there is no camera here, so open() shows no preview, and a video "taken"
 * is an empty file handed to the listeners when it is stopped.
 */
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleOwner;

import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.VideoCodec;
import com.otaliastudios.cameraview.size.SizeSelector;

public class CameraView extends FrameLayout {

    private LifecycleOwner lifecycleOwner;
    private Facing facing = Facing.BACK;
    private VideoCodec videoCodec = VideoCodec.DEVICE_DEFAULT;
    private int audioBitRate;
    private int videoBitRate;
    private SizeSelector videoSize;
    private SizeSelector pictureSize;
    private SizeSelector previewStreamSize;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Only stored, and cleared by destroy(); the library's CameraView watches this owner to open,
     * close and destroy the camera along with its lifecycle.
     */
    public void setLifecycleOwner(LifecycleOwner owner) {
        this.lifecycleOwner = owner;
    }

    /**
     * These settings are kept but nothing here reads them, whereas in the library they shape the
     * camera's preview and recordings.
     */
    public void setFacing(Facing facing) {
        this.facing = facing;
    }

    public void setVideoCodec(VideoCodec codec) {
        this.videoCodec = codec;
    }

    public void setAudioBitRate(int bitRate) {
        this.audioBitRate = bitRate;
    }

    public void setVideoBitRate(int bitRate) {
        this.videoBitRate = bitRate;
    }

    public void setVideoSize(SizeSelector selector) {
        this.videoSize = selector;
    }

    public void setPictureSize(SizeSelector selector) {
        this.pictureSize = selector;
    }

    public void setPreviewStreamSize(SizeSelector selector) {
        this.previewStreamSize = selector;
    }

    private final java.util.List<CameraListener> listeners = new java.util.ArrayList<>();
    private java.io.File videoFile;

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    /** Starts a "recording" into the file; nothing is captured. */
    public void takeVideo(java.io.File file) {
        videoFile = file;
    }

    /** Ends the recording: the file exists (empty) and the listeners get it. */
    public void stopVideo() {
        if (videoFile == null) return;
        try {
            videoFile.createNewFile();
        } catch (java.io.IOException e) {
            // the listeners still hear of the file
        }
        VideoResult result = new VideoResult(videoFile);
        videoFile = null;
        for (CameraListener listener : listeners) listener.onVideoTaken(result);
    }

    /** There is no camera to open: the view stays black. */
    public void open() {
    }

    public void close() {
    }

    public void destroy() {
        lifecycleOwner = null;
    }
}
