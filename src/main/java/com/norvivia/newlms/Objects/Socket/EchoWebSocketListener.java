/*
 * Handles an OkHttp WebSocket's lifecycle. On open it sends a greeting, starts a background ping
 * loop and reports the handshake response to a completion listener, and each incoming text frame
 * goes straight to the message listener. The ping loop runs ConnectionThread on a fresh thread,
 * which sleeps five minutes between sends through the stored socket. Closing and failure both stop
 * that thread by interrupting it, and failure alone also calls the optional disconnect listener.
 */
package com.norvivia.newlms.Objects.Socket;

import android.util.Log;

import com.norvivia.newlms.Utils.OnInternetCompleteListener;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONObject;

public final class EchoWebSocketListener extends WebSocketListener {
    /**
     * The WebSocket protocol's normal-closure status code.
     */
    private static final int NORMAL_CLOSURE_STATUS = 1000;
    OnMessageRecievedListener onMessageRecievedListener;
    OnInternetCompleteListener onInternetCompleteListener;
    /**
     * Set by startPingService; the ping loop, running on another thread, sends through this
     * reference.
     */
    WebSocket webSocket;
    /**
     * Optional and null until the setter is called; only onFailure calls it, so an orderly close
     * does not.
     */
    OnSocketDisconnectedListner onSocketDisconnectedListner;
    /**
     * Created lazily once and reused for every ping thread.
     */
    ConnectionThread connectionThread;
    /**
     * Volatile, so that a stop issued from a socket callback thread sees the thread that the
     * latest start stored here.
     */
    private volatile Thread pingThread;

    public EchoWebSocketListener(

            OnMessageRecievedListener onMessageRecievedListener, OnInternetCompleteListener onInternetCompleteListener) {

        this.onMessageRecievedListener = onMessageRecievedListener;
        this.onInternetCompleteListener = onInternetCompleteListener;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // The greeting is sent before the ping loop starts and before the completion listener
        // runs.
        webSocket.send(  getJsonObject("Hiii")
                );
        output("connected successfully");
        startPingService(webSocket);
        onInternetCompleteListener.OnInternetComplete(response.toString());
    }

    public String getJsonObject(String message){
        JSONObject object=new JSONObject();
        try {
            object.put("type","usermsg");
            object.put("message",message);
            object.put("name","Android");
            object.put("color","CF00BE");
        }catch (Exception e){

        }
        return object.toString();
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        output("Receiving : " + text);
        onMessageRecievedListener.onMessageRecieved(text);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        // Binary frames are only logged as hex and are not passed on to any listener.
        output("Receiving bytes : " + bytes.hex());
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        // Stops the pings before answering the peer's close with the normal-closure code.
        stopPingService();
        webSocket.close(NORMAL_CLOSURE_STATUS, null);
        output("Closing : " + code + " / " + reason);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        output("Error in socket : " + t.getMessage());
        // Stops the pings before notifying, so that no ping thread outlives a failed socket.
        stopPingService();
        if (onSocketDisconnectedListner != null)
            onSocketDisconnectedListner.onDisconnected();
    }

    /**
     * Only the most recent listener is kept; passing null disables the callback.
     */
    public void setOnSocketDisconnectedListner(OnSocketDisconnectedListner onSocketDisconnectedListner) {
        this.onSocketDisconnectedListner = onSocketDisconnectedListner;
    }

    /**
     * The runnable is reused; each call stops the previous ping thread before starting another.
     */
    public void startPingService(WebSocket webSocket){
        // Stored before the thread starts, so that the ping loop sends through this socket.
        this.webSocket=webSocket;
        if(connectionThread==null) {
            connectionThread = new ConnectionThread();
        }
        // Interrupts any earlier ping thread so that only one loop pings at a time.
        stopPingService();
        Thread thread=new Thread(() -> {
            connectionThread.run();
        });
        pingThread=thread;
        thread.start();
    }

    /**
     * Clears the field before interrupting, so that the field never points to a thread that has
     * already been told to stop.
     */
    private void stopPingService(){
        Thread thread=pingThread;
        pingThread=null;
        if(thread!=null) {
            thread.interrupt();
        }
    }

    private class ConnectionThread implements Runnable{

        @Override
        public void run() {
            // The loop is ended by an interrupt in one of two ways: during the sleep it returns
            // through the catch, and at any other point the flag is caught by this check.
            while (!Thread.currentThread().isInterrupted()){
               try {
                   // 300000 ms is five minutes between pings.
                   Thread.sleep(300000);
               }catch (InterruptedException e){
                   return;
               }
               // A failed send is logged and the loop keeps going, so one error does not end the
               // pinging.
               try {
                   webSocket.send(getJsonObject("PING!!!"));
                   output("PING!!!");
               }catch (Exception e){
                   output(e.toString());
               }

            }
        }
    }

    /**
     * Every message is logged at debug level under one tag.
     */
    void output(String message){
        Log.d("ggggggggg",message);
    }

    /**
     * Called only from onFailure and only when a listener has been set.
     */
    public interface OnSocketDisconnectedListner {
        public void onDisconnected();
    }
}
