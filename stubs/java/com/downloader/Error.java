/*
 * Stand-in for PRDownloader's Error: why a download failed (the server's answer, or a connection / file error).
 */
package com.downloader;

public class Error {

    private final boolean serverError;
    private final String message;

    public Error(boolean serverError, String message) {
        this.serverError = serverError;
        this.message = message;
    }

    @Override
    public String toString() {
        return (serverError ? "Server error: " : "Connection error: ") + message;
    }
}
