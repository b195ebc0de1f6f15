/*
 * Serves a single file over HTTP on loopback for a media player in the same app. init opens the
 * socket, and start launches the accept loop in run. Each accepted connection is handled on its
 * own daemon thread by handle, which parses the request, writes headers through writeHeaders and
 * streams the body with sendBytes. Subclasses change what is served, how long it is and when it is
 * finished through getServedFile, getTotalLength and isFileComplete, which are called on every
 * request. isRunning is shared by the accept loop and every sender, so stop ends all of them.
 */
package com.norvivia.streamingplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * A small HTTP server that serves one local file to a media player on the same device. It listens
 * on the loopback address only, on a free port, answers GET and HEAD with byte-range support, and
 * can serve a file that is still being written (play while downloading or decrypting): a request
 * for bytes past the current end waits until they are written or the file is complete.
 */
public class LocalFileStreamingServer implements Runnable {
    private static final String TAG = "LocalFileStreaming";
    /**
     * 64 KiB is the most sendBytes reads and writes in one step.
     */
    private static final int BUFFER_SIZE = 64 * 1024;
    /**
     * Context used to show the server's messages; set by servers that have one.
     */
    static Context toastContext;

    protected File mFile;
    protected String ipAddress = "127.0.0.1";
    /**
     * Read by the accept loop and by every sending thread. stop clears it to end them.
     */
    protected boolean isRunning = false;
    /**
     * When true, the base isFileComplete returns false, so senders wait for more bytes instead of
     * ending at the file's current end.
     */
    protected boolean supportPlayWhileDownloading = false;
    private ServerSocket serverSocket;
    private Thread thread;
    /**
     * Stays 0 until init binds, and getFileUrl builds its address from this value.
     */
    private int port = 0;

    public LocalFileStreamingServer(File file) {
        mFile = file;
    }

    /**
     * Opens the listening socket on a free loopback port. The address passed in is kept for the
     * record only: the player runs on this device, so the server is never exposed to the network.
     */
    public void init(String ip) {
        if (ip != null && ip.length() > 0) {
            ipAddress = ip;
        }
        try {
            if (serverSocket == null || serverSocket.isClosed()) {
                // Port 0 lets the system pick a free port, with up to 8 pending connections. The
                // literal address needs no name lookup.
                serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
                port = serverSocket.getLocalPort();
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not open the streaming socket", e);
        }
    }

    public int getPort() {
        return port;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setSupportPlayWhileDownloading(boolean supportPlayWhileDownloading) {
        this.supportPlayWhileDownloading = supportPlayWhileDownloading;
    }

    public File getFile() {
        return mFile;
    }

    /**
     * Starts accepting players on a background thread; opens the socket first if init was not
     * called.
     */
    public void start() {
        // A second start while running is ignored. If init fails, serverSocket stays null and the
        // server does not start.
        if (isRunning) {
            return;
        }
        if (serverSocket == null || serverSocket.isClosed()) {
            init(ipAddress);
        }
        if (serverSocket == null) {
            return;
        }
        isRunning = true;
        thread = new Thread(this, TAG);
        // Daemon, so this thread does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        isRunning = false;
        try {
            if (serverSocket != null) {
                // Closing the socket makes the blocked accept() throw SocketException, which ends
                // run's loop.
                serverSocket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Error closing the streaming socket", e);
        }
        serverSocket = null;
        if (thread != null) {
            // Interrupts the accept thread only. Client threads end on their own once they see
            // isRunning is false.
            thread.interrupt();
            thread = null;
        }
    }

    /**
     * The address a player opens to play the file, e.g. http://127.0.0.1:41234/video.mp4
     */
    public String getFileUrl() {
        String name = mFile == null ? "" : mFile.getName();
        try {
            // URLEncoder turns spaces into '+', so they are replaced with %20 for a URL path.
            // Example: "my video.mp4" becomes "my%20video.mp4". If encoding fails, the raw name is
            // used.
            name = URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (Exception ignored) {
        }
        return "http://127.0.0.1:" + port + "/" + name;
    }

    /**
     * Total length of the content served, or -1 while it is not known yet.
     */
    protected long getTotalLength() {
        // The base uses the file's current length, so a growing file reports whatever size it has
        // at request time.
        return getServedFile().length();
    }

    /**
     * Whether the served file has all its bytes. A server that writes the file while serving it
     * says so here.
     */
    protected boolean isFileComplete() {
        return !supportPlayWhileDownloading;
    }

    protected File getServedFile() {
        return mFile;
    }

    @Override
    public void run() {
        // Players often open several connections, for example one per seek, and each is served at
        // the same time on its own thread.
        while (isRunning) {
            try {
                final Socket client = serverSocket.accept();
                Thread worker = new Thread(() -> handle(client), TAG + "-client");
                worker.setDaemon(true);
                worker.start();
            } catch (SocketException e) {
                // the socket was closed by stop()
                break;
            } catch (Exception e) {
                Log.e(TAG, "Error accepting a player", e);
            }
        }
    }

    private void handle(Socket client) {
        try {
            // ISO-8859-1 maps each byte to one char, so header bytes are read unchanged.
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
            String requestLine = reader.readLine();
            if (requestLine == null) {
                client.close();
                return;
            }
            // Only the method is used. The requested path is ignored, so any URL on this port gets
            // the same file.
            String[] parts = requestLine.split(" ");
            String method = parts[0];
            // The defaults mean the whole file: start at 0, and an end of -1 means through the
            // last byte.
            long rangeStart = 0;
            long rangeEnd = -1;
            boolean hasRange = false;
            String header;
            while ((header = reader.readLine()) != null && header.length() > 0) {
                String lower = header.toLowerCase(Locale.US);
                // Only the "bytes=" unit is parsed. A later Range header overwrites values from an
                // earlier one.
                if (lower.startsWith("range:") && lower.contains("bytes=")) {
                    String range = lower.substring(lower.indexOf("bytes=") + 6).trim();
                    int dash = range.indexOf('-');
                    try {
                        // Example: "bytes=1000-" gives start 1000 and no end. "bytes=1000-1999"
                        // also sets the end to 1999.
                        if (dash > 0) {
                            rangeStart = Long.parseLong(range.substring(0, dash).trim());
                        }
                        String end = range.substring(dash + 1).trim();
                        // With a list like "0-10,20-30" the end stays -1, so the reply runs from
                        // the first start to the end of the file.
                        if (end.length() > 0 && !end.contains(",")) {
                            rangeEnd = Long.parseLong(end);
                        }
                        hasRange = true;
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            OutputStream out = client.getOutputStream();
            // The method is checked only after all header lines are read, so the whole request is
            // consumed before any reply.
            if (!method.equals("GET") && !method.equals("HEAD")) {
                writeHeaders(out, "405 Method Not Allowed", "text/plain", 0, null);
                client.close();
                return;
            }
            File file = getServedFile();
            // A missing file gets 404 only once it is marked complete. An incomplete one may still
            // appear, so the request goes on and sendBytes waits for it.
            if (file == null || (!file.exists() && isFileComplete())) {
                writeHeaders(out, "404 Not Found", "text/plain", 0, null);
                client.close();
                return;
            }
            // Example: total 10,000 with "bytes=9000-" gives end 9999, length 1,000 and 206 with
            // "bytes 9000-9999/10000". Without a Range header the reply is 200 with Content-Length
            // 10000.
            long total = getTotalLength();
            String status = "200 OK";
            String contentRange = null;
            long length = -1;
            // When the total is -1, no Content-Length is sent and the body runs until the file is
            // complete (length -1).
            if (total >= 0) {
                if (rangeEnd < 0 || rangeEnd >= total) {
                    rangeEnd = total - 1;
                }
                // An empty file (total 0) skips the 416: the end becomes -1 and the length clamps
                // to 0.
                if (rangeStart > rangeEnd && total > 0) {
                    writeHeaders(out, "416 Range Not Satisfiable", "text/plain", 0, "bytes */" + total);
                    client.close();
                    return;
                }
                length = Math.max(0, rangeEnd - rangeStart + 1);
                if (hasRange) {
                    status = "206 Partial Content";
                    contentRange = "bytes " + rangeStart + "-" + rangeEnd + "/" + total;
                }
            }
            writeHeaders(out, status, getMimeType(file), length, contentRange);
            // HEAD gets the same headers with no body.
            if (method.equals("GET")) {
                sendBytes(out, file, rangeStart, length);
            }
            out.flush();
            client.close();
        } catch (Exception e) {
            // players close the connection when they seek; nothing to do
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void writeHeaders(OutputStream out, String status, String mime, long length, String contentRange) throws IOException {
        StringBuilder headers = new StringBuilder();
        headers.append("HTTP/1.1 ").append(status).append("\r\n");
        headers.append("Content-Type: ").append(mime).append("\r\n");
        // A negative length leaves out Content-Length. "Connection: close" lets the closed socket
        // mark the end of the body.
        if (length >= 0) {
            headers.append("Content-Length: ").append(length).append("\r\n");
        }
        if (contentRange != null) {
            headers.append("Content-Range: ").append(contentRange).append("\r\n");
        }
        headers.append("Accept-Ranges: bytes\r\n");
        headers.append("Connection: close\r\n\r\n");
        out.write(headers.toString().getBytes("ISO-8859-1"));
    }

    /**
     * Copies length bytes from the given offset (everything to the end when length is -1),
     * waiting for bytes that are not written yet while the file is incomplete.
     */
    private void sendBytes(OutputStream out, File file, long offset, long length) throws IOException, InterruptedException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long position = offset;
        long remaining = length;
        // Loops until the requested length is sent, until the file end is reached once the file is
        // complete, or until the server stops. A length of -1 runs until one of the last two.
        while (isRunning && (length < 0 || remaining > 0)) {
            long available = file.exists() ? file.length() - position : 0;
            if (available <= 0) {
                // completeness is read before the length, so bytes written in between are not lost
                boolean complete = isFileComplete();
                available = file.exists() ? file.length() - position : 0;
                if (available <= 0) {
                    if (complete) {
                        break;
                    }
                    // Polls every 200 ms for the writer to add bytes, since nothing else signals
                    // new data.
                    Thread.sleep(200);
                    continue;
                }
            }
            // Example: with a 64 KiB buffer, 10,000 bytes available and 3,000 remaining, it reads
            // 3,000.
            int toRead = (int) Math.min(buffer.length, available);
            if (length >= 0) {
                toRead = (int) Math.min(toRead, remaining);
            }
            int read;
            // The file is reopened for each chunk, so each read sees the length the writer has
            // reached. The seek uses the position carried across chunks.
            try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                raf.seek(position);
                read = raf.read(buffer, 0, toRead);
            }
            // An empty read is retried after a pause rather than treated as the end.
            if (read <= 0) {
                Thread.sleep(200);
                continue;
            }
            out.write(buffer, 0, read);
            position += read;
            if (length >= 0) {
                remaining -= read;
            }
        }
    }

    static String getMimeType(File file) {
        // Guessed from the file name's extension. An unknown extension falls back to video/mp4.
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        return mime == null ? "video/mp4" : mime;
    }

    /**
     * Shows a short message from the server on the main thread (and logs it).
     */
    public static void toast(final String message) {
        Log.d(TAG, message);
        final Context context = toastContext;
        if (context == null) {
            return;
        }
        // Toasts must be shown on the main thread, while this is called from worker threads.
        // Failures are swallowed so a message never breaks a stream.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {
            }
        });
    }
}
