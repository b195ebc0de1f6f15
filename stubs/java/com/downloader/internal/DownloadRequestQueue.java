/*
 * Stand-in for PRDownloader's internal request queue: the downloads started in this process, by id, and the
 * okhttp3 client and threads they run on.
 */
package com.downloader.internal;

import com.downloader.PRDownloaderConfig;
import com.downloader.request.DownloadRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class DownloadRequestQueue {

    private static final Map<Integer, DownloadRequest> REQUESTS = new ConcurrentHashMap<>();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "PRDownloader");
        thread.setDaemon(true);
        return thread;
    });
    private static volatile OkHttpClient client;

    private DownloadRequestQueue() {
    }

    public static void initialize(PRDownloaderConfig config) {
        client = new OkHttpClient.Builder()
                .connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS)
                .build();
    }

    public static OkHttpClient client() {
        if (client == null) {
            initialize(PRDownloaderConfig.newBuilder().build());
        }
        return client;
    }

    public static void add(DownloadRequest request) {
        // Requests stay here for the life of the process, so a finished download still reports
        // COMPLETED, whereas the library drops finished requests and getStatus then gives UNKNOWN.
        REQUESTS.put(request.getDownloadId(), request);
    }

    public static DownloadRequest get(int downloadId) {
        return REQUESTS.get(downloadId);
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
