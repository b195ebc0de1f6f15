/*
 * Stand-in for Fetch (com.tonyodev.fetch2, not served by any registry). Files are really downloaded over HTTP
 * (okhttp3) to the request's file, as many at once as the configuration allows; every change reaches the
 * listeners and callbacks on the main thread. Downloads are known for the life of the process only. A paused or
 * failed download goes on from the bytes already in its file (Range), or starts over if the server sends it all.
 */
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Response;

public class Fetch {

    private final ExecutorService executor;
    private final OkHttpClient client = new OkHttpClient();
    private final Map<Integer, Entry> entries = new LinkedHashMap<>();
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();

    /** Fetch.Impl.getInstance(configuration) gives a Fetch. */
    public static class Impl {
        private Impl() {
        }

        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Fetch(configuration);
        }
    }

    private Fetch(FetchConfiguration configuration) {
        executor = Executors.newFixedThreadPool(configuration.downloadConcurrentLimit, runnable -> {
            Thread thread = new Thread(runnable, "Fetch");
            thread.setDaemon(true);
            return thread;
        });
    }

    /** One download and where it stands. */
    private static class Entry {
        final Request request;
        volatile Status status = Status.NONE;
        volatile long downloaded;
        volatile long total = -1;
        volatile boolean running;
        volatile boolean stopRequested;

        Entry(Request request) {
            this.request = request;
        }

        Download snapshot() {
            return new Download(request, status, downloaded, total);
        }
    }

    private interface Event {
        void sendTo(FetchListener listener);
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void notifyListeners(Event event) {
        onMain(() -> {
            for (FetchListener listener : listeners) {
                event.sendTo(listener);
            }
        });
    }

    public Fetch addListener(FetchListener listener) {
        listeners.add(listener);
        return this;
    }

    public Fetch removeListener(FetchListener listener) {
        listeners.remove(listener);
        return this;
    }

    /**
     * Adds the request and queues it. A request already known (same URL and file) that is not removed or failed
     * is left as it is; func is told either way.
     */
    public Fetch enqueue(Request request, Func<Request> func, Func<Error> func2) {
        Entry entry;
        synchronized (entries) {
            entry = entries.get(request.getId());
            if (entry != null && entry.status != Status.FAILED) {
                entry = null;
            } else {
                entry = new Entry(request);
                entries.put(request.getId(), entry);
            }
        }
        if (entry != null) {
            entry.status = Status.ADDED;
            Download added = entry.snapshot();
            notifyListeners(listener -> listener.onAdded(added));
            queue(entry, false);
        }
        // func2 is never called in this stub, while Fetch passes it the Error when an enqueue
        // fails.
        if (func != null) {
            onMain(() -> func.call(request));
        }
        return this;
    }

    /** All downloads known, in the order they were added. */
    public Fetch getDownloads(Func<List<Download>> func) {
        List<Download> downloads = new ArrayList<>();
        synchronized (entries) {
            for (Entry entry : entries.values()) {
                downloads.add(entry.snapshot());
            }
        }
        onMain(() -> func.call(downloads));
        return this;
    }

    public Fetch pause(int id) {
        Entry entry = find(id);
        if (entry != null && (entry.status == Status.QUEUED || entry.status == Status.DOWNLOADING)) {
            entry.stopRequested = true;
            if (!entry.running) {
                paused(entry);
            }
        }
        return this;
    }

    public Fetch resume(int id) {
        Entry entry = find(id);
        if (entry != null && entry.status == Status.PAUSED) {
            Download resumed = entry.snapshot();
            notifyListeners(listener -> listener.onResumed(resumed));
            queue(entry, true);
        }
        return this;
    }

    public Fetch retry(int id) {
        Entry entry = find(id);
        if (entry != null && entry.status == Status.FAILED) {
            queue(entry, true);
        }
        return this;
    }

    /** Forgets the download; its file stays. */
    public Fetch remove(int id) {
        Entry entry = forget(id);
        if (entry != null) {
            entry.status = Status.REMOVED;
            Download removed = entry.snapshot();
            notifyListeners(listener -> listener.onRemoved(removed));
        }
        return this;
    }

    /** Forgets the download and deletes its file. */
    public Fetch delete(int id) {
        Entry entry = forget(id);
        if (entry != null) {
            entry.status = Status.DELETED;
            if (!entry.running) {
                new File(entry.request.getFile()).delete();
            }
            Download deleted = entry.snapshot();
            notifyListeners(listener -> listener.onDeleted(deleted));
        }
        return this;
    }

    private Entry find(int id) {
        synchronized (entries) {
            return entries.get(id);
        }
    }

    private Entry forget(int id) {
        Entry entry;
        synchronized (entries) {
            entry = entries.remove(id);
        }
        if (entry != null) {
            entry.stopRequested = true;
        }
        return entry;
    }

    private void queue(Entry entry, boolean resume) {
        entry.stopRequested = false;
        entry.status = Status.QUEUED;
        Download queued = entry.snapshot();
        // waitingOnNetwork is always false here because this stub never holds a download back for
        // the network, while Fetch passes true when a queued download is waiting for the network
        // it needs.
        notifyListeners(listener -> listener.onQueued(queued, false));
        executor.execute(() -> download(entry, resume));
    }

    private void paused(Entry entry) {
        entry.status = Status.PAUSED;
        Download paused = entry.snapshot();
        notifyListeners(listener -> listener.onPaused(paused));
    }

    private void download(Entry entry, boolean resume) {
        if (entry.status != Status.QUEUED || entry.stopRequested) {
            return;
        }
        entry.running = true;
        entry.status = Status.DOWNLOADING;
        File file = new File(entry.request.getFile());
        long existing = resume && file.isFile() ? file.length() : 0;
        try {
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(entry.request.getUrl()).get();
            if (existing > 0) {
                builder.header("Range", "bytes=" + existing + "-");
            }
            try (Response response = client.newCall(builder.build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    failed(entry, Error.REQUEST_NOT_SUCCESSFUL,
                            new IOException("HTTP " + response.code() + " " + response.message()));
                    return;
                }
                boolean append = existing > 0 && response.code() == 206;
                long done = append ? existing : 0;
                long length = response.body().contentLength();
                entry.downloaded = done;
                entry.total = length < 0 ? -1 : done + length;
                progress(entry, -1, 0);
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                long started = System.nanoTime();
                long startBytes = done;
                try (InputStream in = response.body().byteStream();
                     OutputStream out = new FileOutputStream(file, append)) {
                    byte[] buffer = new byte[8192];
                    long reported = done;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        entry.downloaded = done;
                        if (entry.stopRequested) {
                            break;
                        }
                        long step = entry.total > 0 ? Math.max(entry.total / 100, 1) : 64 * 1024;
                        if (done - reported >= step) {
                            reported = done;
                            long millis = Math.max((System.nanoTime() - started) / 1000000L, 1);
                            long perSecond = (done - startBytes) * 1000L / millis;
                            long eta = entry.total > 0 && perSecond > 0 ? (entry.total - done) * 1000L / perSecond : -1;
                            progress(entry, eta, perSecond);
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            if (!entry.stopRequested) {
                failed(entry, Error.UNKNOWN_IO_ERROR, e);
                return;
            }
        } finally {
            entry.running = false;
        }
        if (entry.status == Status.DELETED) {
            file.delete();
        } else if (entry.status == Status.REMOVED) {
            return;
        } else if (entry.stopRequested) {
            paused(entry);
        } else {
            entry.status = Status.COMPLETED;
            Download completed = entry.snapshot();
            notifyListeners(listener -> listener.onCompleted(completed));
        }
    }

    private void progress(Entry entry, long eta, long perSecond) {
        Download download = entry.snapshot();
        notifyListeners(listener -> listener.onProgress(download, eta, perSecond));
    }

    private void failed(Entry entry, Error error, Throwable throwable) {
        entry.status = Status.FAILED;
        Download failed = entry.snapshot();
        notifyListeners(listener -> listener.onError(failed, error, throwable));
    }
}
