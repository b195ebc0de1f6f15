/*
 * Stand-in for Fast Android Networking's ANRequest and its MultiPartBuilder / DownloadBuilder. A multipart upload
 * or a download really goes over HTTP through okhttp3; progress and the result reach the listeners on the main
 * thread, as with the real library.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ANRequest {

    private static OkHttpClient client;

    private final String url;
    private final Object tag;
    private final Map<String, String> parameters;
    private final Map<String, File> files;
    private final String dirPath;
    private final String fileName;
    private UploadProgressListener uploadProgressListener;
    private DownloadProgressListener downloadProgressListener;

    private ANRequest(String url, Object tag, Map<String, String> parameters, Map<String, File> files,
                      String dirPath, String fileName) {
        this.url = url;
        this.tag = tag;
        this.parameters = parameters;
        this.files = files;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        this.uploadProgressListener = listener;
        return this;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        this.downloadProgressListener = listener;
        return this;
    }

    /**
     * Sends the multipart request; a 2xx answer gives its body to onResponse, anything else an ANError.
     */
    public void getAsString(StringRequestListener listener) {
        Request request;
        try {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                body.addFormDataPart(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, File> entry : files.entrySet()) {
                File file = entry.getValue();
                String type = URLConnection.guessContentTypeFromName(file.getName());
                body.addFormDataPart(entry.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file));
            }
            request = new Request.Builder().url(url).tag(tag).post(new ProgressBody(body.build())).build();
        } catch (RuntimeException e) {
            ANError error = new ANError(e);
            onMain(() -> listener.onError(error));
            return;
        }
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ANError error = new ANError(e);
                onMain(() -> listener.onError(error));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String text = response.body() != null ? response.body().string() : "";
                    if (response.isSuccessful()) {
                        onMain(() -> listener.onResponse(text));
                    } else {
                        ANError error = new ANError("HTTP " + response.code() + ": " + text);
                        onMain(() -> listener.onError(error));
                    }
                } catch (IOException e) {
                    ANError error = new ANError(e);
                    onMain(() -> listener.onError(error));
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Downloads url into dirPath/fileName (the folder is made if missing); a failed download leaves no file.
     */
    public void startDownload(DownloadListener listener) {
        Request request;
        try {
            request = new Request.Builder().url(url).tag(tag).get().build();
        } catch (RuntimeException e) {
            ANError error = new ANError(e);
            onMain(() -> listener.onError(error));
            return;
        }
        File target = new File(dirPath, fileName);
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ANError error = new ANError(e);
                onMain(() -> listener.onError(error));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        String text = response.body() != null ? response.body().string() : "";
                        ANError error = new ANError("HTTP " + response.code() + ": " + text);
                        onMain(() -> listener.onError(error));
                        return;
                    }
                    long total = response.body().contentLength();
                    File dir = target.getParentFile();
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        long reported = 0;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (shouldReport(done, reported, total)) {
                                reported = done;
                                reportDownload(done, total);
                            }
                        }
                        if (reported != done) {
                            reportDownload(done, total);
                        }
                    }
                    onMain(listener::onDownloadComplete);
                } catch (IOException e) {
                    target.delete();
                    ANError error = new ANError(e);
                    onMain(() -> listener.onError(error));
                } finally {
                    response.close();
                }
            }
        });
    }

    /** Reports at most about once a percent (or every 64 KiB when the length is unknown). */
    private static boolean shouldReport(long done, long reported, long total) {
        long step = total > 0 ? Math.max(total / 100, 1) : 64 * 1024;
        return done - reported >= step || (total > 0 && done >= total);
    }

    private void reportDownload(long done, long total) {
        DownloadProgressListener listener = downloadProgressListener;
        if (listener != null) {
            onMain(() -> listener.onProgress(done, total));
        }
    }

    private void reportUpload(long done, long total) {
        UploadProgressListener listener = uploadProgressListener;
        if (listener != null) {
            onMain(() -> listener.onProgress(done, total));
        }
    }

    /** Wraps the multipart body to count the bytes okhttp writes. */
    private class ProgressBody extends RequestBody {
        private final RequestBody body;

        ProgressBody(RequestBody body) {
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                long done = 0;
                long reported = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    done += byteCount;
                    if (shouldReport(done, reported, total)) {
                        reported = done;
                        reportUpload(done, total);
                    }
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            body.writeTo(buffered);
            buffered.flush();
        }
    }

    /** Builder of a multipart upload: AndroidNetworking.upload(url). */
    public static class MultiPartBuilder {
        private final String url;
        private Object tag;
        private final Map<String, String> parameters = new LinkedHashMap<>();
        private final Map<String, File> files = new LinkedHashMap<>();

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            files.put(key, file);
            return this;
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            parameters.put(key, value);
            return this;
        }

        public MultiPartBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public MultiPartBuilder setPriority(Priority priority) {
            // This stub ignores the priority and runs requests in the order they come. The library
            // uses the priority to order its queued requests.
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, tag, parameters, files, null, null);
        }
    }

    /** Builder of a download: AndroidNetworking.download(url, dirPath, fileName). */
    public static class DownloadBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;
        private Object tag;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public DownloadBuilder setPriority(Priority priority) {
            // This stub ignores the priority here too. The library uses it to order queued
            // requests.
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, tag, new LinkedHashMap<>(), new LinkedHashMap<>(), dirPath, fileName);
        }
    }
}
