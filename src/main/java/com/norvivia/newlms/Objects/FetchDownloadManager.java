/*
 * Wraps a single Fetch instance, created lazily by getInstance with up to three downloads running
 * at once, and routes its callbacks. Every lifecycle event is posted as a sticky
 * DownloadEventUpdate, progress goes to listeners keyed by URL, and completion goes to a listener
 * keyed by request id. Callers add downloads, register progress listeners, query status or delete
 * by URL. The status and delete methods answer asynchronously through Fetch.getDownloads. Both
 * listener maps are shared between the public methods and the Fetch callbacks, and a download's
 * entries are cleared only when it completes.
 */
package com.norvivia.newlms.Objects;

import android.content.Context;

import com.norvivia.newlms.Objects.Events.DownloadEventUpdate;
import com.norvivia.newlms.Utils.Callback2;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.ProgressListener;
import com.tonyodev.fetch2.AbstractFetchListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's one Fetch (static fetch) and what the screens ask of it by file URL: add a download,
 * follow its progress, read its status, delete it. Every change of a download is also posted
 * (sticky) as a DownloadEventUpdate for the download list.
 */
public class FetchDownloadManager {
    /**
     * Public and static so other code can reach Fetch directly. It is assigned only when the
     * singleton is first built, so it stays null until getInstance has been called once.
     */
    public static Fetch fetch;
    private static FetchDownloadManager instance;

    /**
     * Progress listeners by URL; they are let go once the download completes.
     */
    private final Map<String, List<ProgressListener>> progressListeners = new HashMap<>();
    /**
     * Completion listeners by request id, told with the downloaded File.
     */
    private final Map<Integer, OnActionCompleteListener> completeListeners = new HashMap<>();

    /**
     * Synchronized so two threads cannot each create a Fetch. The long-lived singleton keeps the
     * application context when there is one, not the caller's context.
     */
    public static synchronized FetchDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new FetchDownloadManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    private FetchDownloadManager(Context context) {
        FetchConfiguration configuration = new FetchConfiguration.Builder(context)
                .setDownloadConcurrentLimit(3)
                .build();
        fetch = Fetch.Impl.getInstance(configuration);
        // The listener is added once and stays for the life of the singleton, so every download
        // Fetch handles passes through it.
        fetch.addListener(new AbstractFetchListener() {
            @Override
            public void onAdded(Download download) {
                // Events with no time estimate pass -1 as eta and 0 as speed. Only onProgress
                // passes Fetch's own figures, and onCompleted passes 0 for both.
                postUpdate(download, -1, 0);
            }

            @Override
            public void onQueued(Download download, boolean waitingOnNetwork) {
                postUpdate(download, -1, 0);
            }

            @Override
            public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
                postUpdate(download, etaInMilliSeconds, downloadedBytesPerSecond);
                // Negative progress values still go out on the bus but are kept from the
                // percentage listeners.
                if (download.getProgress() >= 0) {
                    notifyProgress(download.getUrl(), download.getProgress());
                }
            }

            @Override
            public void onCompleted(Download download) {
                postUpdate(download, 0, 0);
                // Listeners always receive a final 100 before they are dropped, even if the last
                // onProgress reported less.
                notifyProgress(download.getUrl(), 100);
                // This drops every listener for the URL. Anyone who wants progress from a later
                // download of the same URL must call addProgressListener again.
                progressListeners.remove(download.getUrl());
                // remove both returns the listener and clears its entry, so each completion
                // listener runs at most once. A listener whose download never completes stays in
                // the map.
                OnActionCompleteListener listener = completeListeners.remove(download.getId());
                if (listener != null) {
                    listener.onComplete(new File(download.getFile()));
                }
            }

            @Override
            public void onError(Download download, Error error, Throwable throwable) {
                postUpdate(download, -1, 0);
            }

            @Override
            public void onPaused(Download download) {
                postUpdate(download, -1, 0);
            }

            @Override
            public void onResumed(Download download) {
                postUpdate(download, -1, 0);
            }

            @Override
            public void onRemoved(Download download) {
                postUpdate(download, -1, 0);
            }

            @Override
            public void onDeleted(Download download) {
                postUpdate(download, -1, 0);
            }
        });
    }

    private void postUpdate(Download download, long eta, long bytesPerSecond) {
        EventBus.getDefault().postSticky(new DownloadEventUpdate(download, eta, bytesPerSecond));
    }

    private void notifyProgress(String url, int progress) {
        List<ProgressListener> listeners = progressListeners.get(url);
        if (listeners == null) return;
        // The loop runs over a copy, so a listener that registers another listener for the same
        // URL during its callback does not disturb the iteration.
        for (ProgressListener listener : new ArrayList<>(listeners)) {
            listener.onProgressUpdate(url, progress);
        }
    }

    /**
     * Downloads url into the file at path; the listener gets the File once it is complete. A
     * download of the same URL and file that is still under way (or paused) is not started twice;
     * one that has ended is forgotten first, so the file is fetched again.
     */
    public void addDownload(String url, String path, OnActionCompleteListener onActionCompleteListener) {
        // The Request's id is what matches this URL and path against the downloads Fetch already
        // knows in the loop below.
        Request request = new Request(url, path);
        fetch.getDownloads(downloads -> {
            for (Download download : downloads) {
                if (download.getId() == request.getId()) {
                    // Only a completed entry is removed, and remove leaves its file in place, so
                    // enqueue can run it afresh. Entries in any other state are left for enqueue
                    // to handle.
                    if (download.getStatus() == Status.COMPLETED) {
                        fetch.remove(download.getId());
                    }
                }
            }
            if (onActionCompleteListener != null) {
                // The listener is stored before enqueue so it is already in the map when
                // completion arrives. A second call for the same request replaces the earlier
                // listener.
                completeListeners.put(request.getId(), onActionCompleteListener);
            }
            fetch.enqueue(request, result -> {
            }, error -> {
            });
        });
    }

    /**
     * Progress in percent of the download of url, from now until it ends.
     */
    public void addProgressListener(String url, ProgressListener progressListener) {
        // Listeners for a URL build up across calls. If the same listener is added twice, it is
        // told twice.
        List<ProgressListener> listeners = progressListeners.get(url);
        if (listeners == null) {
            listeners = new ArrayList<>();
            progressListeners.put(url, listeners);
        }
        listeners.add(progressListener);
    }

    /**
     * The Status of the latest download of url, or null when none is known.
     */
    public void getRequest(String url, OnActionCompleteListener onActionCompleteListener) {
        fetch.getDownloads(downloads -> onActionCompleteListener.onComplete(findStatus(downloads, url)));
    }

    /**
     * Same lookup as the overload above, answered through Callback2.onSuccess.
     */
    public void getRequest(String url, Callback2<Object> callback) {
        fetch.getDownloads(downloads -> callback.onSuccess(findStatus(downloads, url)));
    }

    private static Status findStatus(List<Download> downloads, String url) {
        // When a URL was downloaded to several paths, the loop keeps overwriting status, so the
        // last matching entry in Fetch's list wins.
        Status status = null;
        for (Download download : downloads) {
            if (download.getUrl().equals(url)) {
                status = download.getStatus();
            }
        }
        return status;
    }

    /**
     * Fire-and-forget form: nobody is told when the deletion ends.
     */
    public void delete(String url) {
        delete(url, null);
    }

    /**
     * Deletes every download of url with its file; the listener gets Boolean true when there was
     * one.
     */
    public void delete(String url, OnActionCompleteListener onActionCompleteListener) {
        fetch.getDownloads(downloads -> {
            // Every match is deleted, not just the first, so a URL saved to two paths loses both
            // files.
            boolean deleted = false;
            for (Download download : downloads) {
                if (download.getUrl().equals(url)) {
                    fetch.delete(download.getId());
                    deleted = true;
                }
            }
            if (onActionCompleteListener != null) {
                onActionCompleteListener.onComplete(deleted);
            }
        });
    }
}
