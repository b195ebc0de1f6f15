/*
 * Stand-in for CoreProgress's ProgressHelper: wraps a real okhttp3 RequestBody so that the bytes okhttp writes
 * are reported to a ProgressUIListener on the main thread.
 */
package io.github.lizhangqu.coreprogress;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ProgressHelper {

    private ProgressHelper() {
    }

    public static RequestBody withProgress(RequestBody requestBody, ProgressUIListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return requestBody.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return requestBody.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long total = contentLength();
                long started = System.nanoTime();
                onMain(() -> listener.onUIProgressStart(total));
                ForwardingSink counting = new ForwardingSink(sink) {
                    long done = 0;
                    long reported = 0;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        done += byteCount;
                        long step = total > 0 ? Math.max(total / 100, 1) : 64 * 1024;
                        if (done - reported >= step || (total > 0 && done >= total)) {
                            reported = done;
                            long bytes = done;
                            long elapsed = Math.max((System.nanoTime() - started) / 1000000L, 1);
                            float percent = total > 0 ? bytes / (float) total : 0f;
                            float speed = bytes * 1000f / elapsed;
                            onMain(() -> listener.onUIProgressChanged(bytes, total, percent, speed));
                        }
                    }
                };
                BufferedSink buffered = Okio.buffer(counting);
                requestBody.writeTo(buffered);
                buffered.flush();
                onMain(listener::onUIProgressFinish);
            }
        };
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
