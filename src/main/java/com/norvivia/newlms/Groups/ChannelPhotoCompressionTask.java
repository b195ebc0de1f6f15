/*
 * When background compression finishes, passes the compressed file to
 * ChannelViewerActivity.uploadThisImage for the activity's current group, with a completion
 * callback that does nothing.
 */
package com.norvivia.newlms.Groups;

import com.norvivia.newlms.Utils.ImageCompressionAsyncTask;

import java.io.File;

class ChannelPhotoCompressionTask extends ImageCompressionAsyncTask {
    final ChannelSettingsActivity activity;

    ChannelPhotoCompressionTask(ChannelSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPostExecute(File compressedImage) {
        ChannelViewerActivity.uploadThisImage(activity, activity.currentGroup, compressedImage, o-> {
        });
    }
}
