/*
 * Stand-in for Fetch's Download: a snapshot of one download (the request, its state and how far it has got).
 */
package com.tonyodev.fetch2;

public class Download {

    private final Request request;
    private final Status status;
    private final long downloaded;
    private final long total;

    Download(Request request, Status status, long downloaded, long total) {
        this.request = request;
        this.status = status;
        this.downloaded = downloaded;
        this.total = total;
    }

    public int getId() {
        return request.getId();
    }

    public String getUrl() {
        return request.getUrl();
    }

    public String getFile() {
        return request.getFile();
    }

    public Status getStatus() {
        return status;
    }

    /** Whole percent done, or -1 while the length is not known. */
    public int getProgress() {
        if (status == Status.COMPLETED) {
            return 100;
        }
        if (total <= 0) {
            return -1;
        }
        return (int) (downloaded * 100 / total);
    }

    public Request getRequest() {
        return request;
    }
}
