/*
 * Callback that takes one raw text message; EchoWebSocketListener passes each text frame it
 * receives to it unchanged.
 */
package com.norvivia.newlms.Objects.Socket;

public interface OnMessageRecievedListener {
    public void onMessageRecieved(String message);
}
