/*
 * Opens the voice recorder once audio permission is granted. It opens either DialogVoiceRecorder,
 * started for a result, or ActivityVoiceRecorder. Both use ActionUtil.REQUEST_RECORD_AUDIO as the
 * request code, and a denial does nothing.
 */
package com.norvivia.newlms.Objects;

import android.content.Intent;

import com.norvivia.newlms.Utils.PermissionRequestListener;
import com.norvivia.newlms.VoiceRecorder.activities.ActivityVoiceRecorder;
import com.norvivia.newlms.VoiceRecorder.activities.DialogVoiceRecorder;

class RecordAudioResultListener implements PermissionRequestListener {
    final RecordAudioPermissionListener outer;
    final boolean isDialog;
    final boolean hasText;
    final String text;

    RecordAudioResultListener(RecordAudioPermissionListener outer, boolean isDialog, boolean hasText, String text) {
        this.outer = outer;
        this.isDialog = isDialog;
        this.hasText = hasText;
        this.text = text;
    }

    @Override
    public void onGranted() {
        if (isDialog){
            Intent intent = new Intent(outer.actionUtil.managedActivity, DialogVoiceRecorder.class);
            // The text extras are added only when hasText is true. With hasText false, the dialog
            // gets no text even if text is set.
            if (hasText){
                intent.putExtra("hastext", hasText);
                intent.putExtra("text", text);
            }
            outer.actionUtil.managedActivity.startActivityForResult(intent, ActionUtil.REQUEST_RECORD_AUDIO);
        }
        else {
            // This uses the managed activity's startActivity overload, which takes a class and a
            // request code, so no text extras reach ActivityVoiceRecorder.
            outer.actionUtil.managedActivity.startActivity(ActivityVoiceRecorder.class, ActionUtil.REQUEST_RECORD_AUDIO);
        }
    }

    @Override
    public void onDenied() {

    }
}
