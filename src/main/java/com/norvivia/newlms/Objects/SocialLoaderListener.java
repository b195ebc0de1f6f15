/*
 * Callback reporting a finished load with old and new positions, alert text, col and archive flag.
 */
package com.norvivia.newlms.Objects;

public interface SocialLoaderListener {
    void onLoaded(int oldPosition, int position,String alertMsg,String col,boolean archive);
}
