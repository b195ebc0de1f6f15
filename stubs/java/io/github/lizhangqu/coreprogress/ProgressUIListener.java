/*
 * Stand-in for CoreProgress's ProgressUIListener (io.github.lizhangqu:coreprogress, not served by any registry):
 * progress of an okhttp3 request body while it is written, delivered on the main thread.
 */
package io.github.lizhangqu.coreprogress;

public abstract class ProgressUIListener {

    /** Called once, before the first byte is written. */
    public void onUIProgressStart(long totalBytes) {
    }

    /**
     * numBytes of totalBytes written; percent is a fraction from 0 to 1; speed is in bytes per second.
     */
    public abstract void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed);

    /** Called once, after the last byte is written. */
    public void onUIProgressFinish() {
    }
}
