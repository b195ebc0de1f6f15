/*
 * Callbacks for a screen that reacts to live-session traffic: two for connection state and one for
 * each message kind. Most of them take the parsed LiveMessage, while onMoveSlide instead takes a
 * post id and a duration.
 */
package com.norvivia.newlms.Objects.Socket;

public interface OnUIMessageReceivedListener {
    public void onConnected();

    public void onDisconnected();

    public void onCommentReceived(LiveMessage message);

    public void onAttendanceChanged(LiveMessage message);

    public void onNewLiveStarted(LiveMessage message);

    public void onLiveEnded(LiveMessage message);

    public void onUpdate(LiveMessage message);

    public void onMoveSlide(String slidePostId, int duration);

    public void onPostRefresh(LiveMessage message);

    public void onScreenUpdated(LiveMessage message);

    public void onLiveCheck(LiveMessage message);
}
