/*
 * On confirm, asks ActionUtil to look up the post belonging to the stored album id, and the
 * caller's listener receives the result. Cancel does nothing.
 */
package com.norvivia.newlms.Objects;

import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

class AlbumPostAlertListener implements OnAlertButtonClickListener {
    final ActionUtil actionUtil;
    final String albumId;
    final OnActionCompleteListener onActionCompleteListener;

    AlbumPostAlertListener(ActionUtil actionUtil, String albumId, OnActionCompleteListener onActionCompleteListener) {
        this.actionUtil = actionUtil;
        this.albumId = albumId;
        this.onActionCompleteListener = onActionCompleteListener;
    }

    @Override
    public void onSelect() {
        // Completion reaches the caller only through this lookup, so a cancelled alert never
        // notifies onActionCompleteListener.
        actionUtil.getPostIdByAlbumId(albumId, onActionCompleteListener);
    }

    @Override
    public void onCancel() {

    }
}
