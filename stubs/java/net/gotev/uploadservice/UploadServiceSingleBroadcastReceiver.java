/*
 * Stand-in for Android Upload Service's UploadServiceSingleBroadcastReceiver: while registered, it hands the
 * state of the one upload whose id it is given to its delegate (on the main thread, like the real broadcast).
 */
package net.gotev.uploadservice;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadServiceSingleBroadcastReceiver {

    static final List<UploadServiceSingleBroadcastReceiver> REGISTERED = new CopyOnWriteArrayList<>();

    private final UploadStatusDelegate delegate;
    private volatile String uploadId;

    public UploadServiceSingleBroadcastReceiver(UploadStatusDelegate delegate) {
        this.delegate = delegate;
    }

    public void setUploadID(String uploadId) {
        this.uploadId = uploadId;
    }

    /**
     * Ignores the context and only joins a static list the requests read; the library registers a
     * real broadcast receiver with it.
     */
    public void register(Context context) {
        if (!REGISTERED.contains(this)) {
            REGISTERED.add(this);
        }
    }

    public void unregister(Context context) {
        REGISTERED.remove(this);
    }

    /** The delegate, if this receiver listens for uploadId. */
    UploadStatusDelegate delegateFor(String uploadId) {
        return uploadId != null && uploadId.equals(this.uploadId) ? delegate : null;
    }
}
