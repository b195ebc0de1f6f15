/*
 * Stand-in for Android Upload Service's MultipartUploadRequest (net.gotev:uploadservice 3.x, not served by any
 * registry). startUpload really sends the multipart request with okhttp3 (UploadService.HTTP_STACK) on a
 * background thread; progress, the server's answer (2xx: onCompleted, else onError) or the connection error go on
 * the main thread to the request's delegate and to each registered UploadServiceSingleBroadcastReceiver set to this
 * upload's id. A connection error is retried up to setMaxRetries times.
 */
package net.gotev.uploadservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class MultipartUploadRequest {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "UploadService");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;
    private final String uploadId;
    private final String serverUrl;
    private final Map<String, File> files = new LinkedHashMap<>();
    private final List<String[]> parameters = new ArrayList<>();
    private String method = "POST";
    private int maxRetries;
    private boolean usesFixedLengthStreamingMode;
    private UploadNotificationConfig notificationConfig;
    private UploadStatusDelegate delegate;

    public MultipartUploadRequest(Context context, String uploadId, String serverUrl) throws MalformedURLException {
        new URL(serverUrl);
        this.context = context;
        this.uploadId = uploadId;
        this.serverUrl = serverUrl;
    }

    public MultipartUploadRequest addFileToUpload(String path, String parameterName) throws FileNotFoundException {
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException("Could not find file at path: " + path);
        }
        files.put(parameterName, file);
        return this;
    }

    public MultipartUploadRequest addParameter(String paramName, String paramValue) {
        parameters.add(new String[]{paramName, paramValue});
        return this;
    }

    public MultipartUploadRequest setNotificationConfig(UploadNotificationConfig config) {
        // Only stored and never read; the library shows upload progress in a notification built
        // from this config.
        this.notificationConfig = config;
        return this;
    }

    /** okhttp sends a body of known length with a Content-Length either way. */
    public MultipartUploadRequest setUsesFixedLengthStreamingMode(boolean fixedLength) {
        this.usesFixedLengthStreamingMode = fixedLength;
        return this;
    }

    public MultipartUploadRequest setMethod(String method) {
        this.method = method;
        return this;
    }

    public MultipartUploadRequest setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    public MultipartUploadRequest setDelegate(UploadStatusDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    /** Starts the upload and returns its id. */
    public String startUpload() {
        // Runs on a daemon thread of this class's pool instead of starting UploadService through
        // the context as the library does, so no service keeps the process alive while the upload
        // runs.
        EXECUTOR.execute(this::upload);
        return uploadId;
    }

    private void upload() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String[] parameter : parameters) {
            builder.addFormDataPart(parameter[0], parameter[1]);
        }
        for (Map.Entry<String, File> entry : files.entrySet()) {
            File file = entry.getValue();
            String type = URLConnection.guessContentTypeFromName(file.getName());
            builder.addFormDataPart(entry.getKey(), file.getName(),
                    RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file));
        }
        MultipartBody body = builder.build();
        long total;
        try {
            total = body.contentLength();
        } catch (IOException e) {
            total = -1;
        }
        long length = total;
        RequestBody counted = new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                ForwardingSink counting = new ForwardingSink(sink) {
                    long done = 0;
                    int lastPercent = -1;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        done += byteCount;
                        UploadInfo info = new UploadInfo(uploadId, done, length);
                        if (info.getProgressPercent() != lastPercent) {
                            lastPercent = info.getProgressPercent();
                            deliver(delegate -> delegate.onProgress(context, info));
                        }
                    }
                };
                BufferedSink buffered = Okio.buffer(counting);
                body.writeTo(buffered);
                buffered.flush();
            }
        };

        IOException failure = null;
        // Retries follow at once, with no wait between attempts; the library waits longer before
        // each retry.
        for (int attempt = 0; attempt <= maxRetries; attempt++) {
            Request request;
            try {
                request = new Request.Builder().url(serverUrl).method(method, counted).build();
            } catch (RuntimeException e) {
                UploadInfo info = new UploadInfo(uploadId, 0, length);
                deliver(delegate -> delegate.onError(context, info, null, e));
                return;
            }
            try (Response response = UploadService.HTTP_STACK.getClient().newCall(request).execute()) {
                byte[] bytes = response.body() != null ? response.body().bytes() : new byte[0];
                ServerResponse serverResponse = new ServerResponse(response.code(), bytes);
                UploadInfo info = new UploadInfo(uploadId, Math.max(length, 0), length);
                if (response.code() >= 200 && response.code() < 400) {
                    deliver(delegate -> delegate.onCompleted(context, info, serverResponse));
                } else {
                    deliver(delegate -> delegate.onError(context, info, serverResponse, null));
                }
                return;
            } catch (IOException e) {
                failure = e;
            }
        }
        IOException error = failure;
        UploadInfo info = new UploadInfo(uploadId, 0, length);
        deliver(delegate -> delegate.onError(context, info, null, error));
    }

    private interface Event {
        void sendTo(UploadStatusDelegate delegate);
    }

    /** Hands the event, on the main thread, to the request's delegate and to the receivers set to this upload. */
    private void deliver(Event event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<UploadStatusDelegate> targets = new ArrayList<>();
            if (delegate != null) {
                targets.add(delegate);
            }
            for (UploadServiceSingleBroadcastReceiver receiver : UploadServiceSingleBroadcastReceiver.REGISTERED) {
                UploadStatusDelegate target = receiver.delegateFor(uploadId);
                if (target != null && !targets.contains(target)) {
                    targets.add(target);
                }
            }
            for (UploadStatusDelegate target : targets) {
                event.sendTo(target);
            }
        });
    }
}
