/*
 * Stand-in for PRDownloader's Progress: bytes in the file so far, and the full length (-1 if the server gave
 * none).
 */
package com.downloader;

public class Progress {

    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
