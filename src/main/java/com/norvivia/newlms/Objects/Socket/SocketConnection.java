/*
 * Keeps one shared live-messaging channel for the app. Outgoing messages built from SocketParams
 * go either over an OkHttp WebSocket or as an HTTP post, and incoming messages are parsed into
 * LiveMessage and fanned out. Screens register OnUIMessageReceivedListener objects to get typed
 * events and connect or disconnect notices on the UI thread. One-off senders get their reply
 * through an OnActionCompleteListener matched by message UID; socket replies reach them through
 * notifyListeners, while HTTP replies go straight back. A disconnect triggers restartSocket, which
 * tears down the client and calls startSocket again.
 */
package com.norvivia.newlms.Objects.Socket;

import android.content.Intent;
import android.util.Log;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Notification.NotificationUtils;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DeepLinkParserActivity;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.TaskLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

import org.json.JSONObject;

public class SocketConnection {
    /**
     * Lazily created by getInstance; every caller shares this one instance and its listener
     * collections.
     */
    private static SocketConnection socketConnection;
    /**
     * Screens currently subscribed; each gets every parsed message and every connection change,
     * always delivered via Global.runOnUiThread.
     */
    private final ArrayList<OnUIMessageReceivedListener> onUIMessageReceivedListeners = new ArrayList<>();

    /**
     * When false, startSocket returns at once and sendMessage takes the HTTP path in
     * sendToFirebase.
     */
    private boolean useWebSocket = false;

    /**
     * Starts true, so the constructor skips startSocket and newly registered UI listeners are told
     * they are connected; the socket callbacks flip it later.
     */
    private boolean connected = true;
    /**
     * Pending socket requests keyed by LiveMessage UID; an entry is removed when the matching
     * reply reaches notifyListeners.
     */
    final Map<String, OnActionCompleteListener> actionCompleteListenerMap = new HashMap<>();
    WebSocket ws;
    /**
     * Set by the UI-thread dispatch in notifyListeners when a message matched at least one typed
     * callback, which keeps that message from also going to an action listener.
     */
    boolean notified = false;

    private OkHttpClient client = new OkHttpClient();

    private SocketConnection() {
        if (connected) {

        } else {
            startSocket();
        }
    }

    public static SocketConnection getInstance() {
        if (socketConnection == null)
            socketConnection = new SocketConnection();

        return socketConnection;
    }

    public boolean isConnected() {
        return connected;
    }


    /**
     * Adding a listener re-announces the current state to every registered listener, not only the
     * new one, so a screen learns at once whether it is connected.
     */
    public void registerUIListener(OnUIMessageReceivedListener listener) {
        this.onUIMessageReceivedListeners.add(listener);

        notifyConnection(isConnected());
    }

    public void removeUIListener(OnUIMessageReceivedListener listener) {
        this.onUIMessageReceivedListeners.remove(listener);
    }

    /**
     * Builds a fresh client on each call, so restartSocket can discard the old one before calling
     * here.
     */
    private void startSocket() {

        if (!useWebSocket)
            return;

        try {

            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            builder.retryOnConnectionFailure(true);

            client = builder.build();

            Log.d("fffffff","starting socket");

            // The socket URL is built from the raw_webhost string resource with a fixed port and
            // path.
            final String url = "ws://"+ Global.getInstance().getString(R.string.raw_webhost) +":9000/demo/server.php";

            Request request = new Request.Builder().url(url).build();


            // Incoming payloads are parsed and routed through notifyListeners; the second callback
            // fires when the socket opens and marks the channel connected.
            final EchoWebSocketListener listener = new EchoWebSocketListener(payload -> notifyListeners(new LiveMessage().parseMessage(payload)), message -> {

                connected = true;

                notifyConnection(true);

                Log.d("ggggggggg","socket is connected");
            });
            // On disconnect the restart is queued on the UI thread, listeners are told, and the
            // flag is cleared.
            listener.setOnSocketDisconnectedListner(() -> {

                Global.getInstance().runOnUiThread(SocketConnection.this::restartSocket);


                notifyConnection(false);

                connected = false;

            });


            ws = client.newWebSocket(request, listener);

            // ExecutorService.shutdown lets tasks already submitted, including the connect queued
            // above, still run, but no new calls can be queued on this client; a restart builds a
            // new one.
            client.dispatcher().executorService().shutdown();
        } catch (Exception ignored) {
        }
    }

    /**
     * Posts one runnable per listener so each callback runs on the UI thread, whatever thread
     * reported the change.
     */
    private void notifyConnection(boolean connected) {
        for (OnUIMessageReceivedListener listener : onUIMessageReceivedListeners) {
            Global.getInstance().runOnUiThread(() -> {
                if (connected)
                    listener.onConnected();
                else
                    listener.onDisconnected();
            });
        }
    }

    /**
     * Over the socket, the listener is parked under the message UID until a reply with that UID
     * comes back; otherwise the request goes out over HTTP and the reply is handed straight back.
     */
    public void sendMessage(ArrayList<SocketParams> params, OnActionCompleteListener listener) {
        LiveMessage toSend = new LiveMessage(params);

        Log.d("gggggggggggg","sending>>>>>>>"+ toSend.toString());

        if (useWebSocket) {

            actionCompleteListenerMap.put(toSend.getUID(), listener);

            ws.send(toSend.toString());

        }else{
            sendToFirebase(toSend,listener);
        }
    }

    /**
     * Posts the serialized message as the data parameter to livefunctions.php without a progress
     * dialog, and parses the response body into a LiveMessage for the caller. The error callback
     * does nothing, so on failure the listener is not called.
     */
    void sendToFirebase(LiveMessage toSend,OnActionCompleteListener listener){

        InternetReader reader = new InternetReader(Global.getInstance());


        reader.setOnInternetCompleteListener(result -> {
            listener.onComplete(new LiveMessage().parseMessage(result));
        });
        reader.setOnErrorListener(error -> {

        });

        reader.setUrl("livefunctions.php");

        reader.addParams("data",toSend.toString());

        reader.setShowProgress(false);

        reader.start();
    }

    /**
     * Tells the server to stop broadcasts for the signed-in account; the reply is ignored.
     */
    public void cancelAllBroadcasts(ManagedActivity activity) {
        sendMessage(new SocketParamsCreator().add("type", "unregister").add("myid", activity.getMyAccountSingleton().getId()).getParams(), result -> {

        });
    }

    /**
     * Linear scan comparing keys with equals; returns null when no pending request has this UID.
     */
    OnActionCompleteListener findActionListener(String uid) {
        for (Map.Entry<String, OnActionCompleteListener> m : actionCompleteListenerMap.entrySet()) {

            Log.d("gggggggg","searching>>>" + m.getKey() + "<<>>>" + uid);

            if (m.getKey().equals(uid)) {
                OnActionCompleteListener actionCompleteListener = m.getValue();

                Log.d("gggggggggggggg","found it>>>>");

                return actionCompleteListener;
            }
        }
        return null;
    }

    /**
     * Entry for messages that arrive outside the socket; they are parsed and dispatched the same
     * way as socket payloads.
     */
    public void processPayload(JSONObject payload) {
        notifyListeners(new LiveMessage().parseMessage(payload.toString()));
    }

    /**
     * Dispatch has three steps. Each UI listener gets a runnable that fires every typed callback
     * whose predicate matches, so one message can fire several. A new-live message with no UI
     * listeners becomes a system notification. A message that no typed callback handled goes to
     * the waiting action listener.
     */
    private void notifyListeners(LiveMessage msg) {

        notified = false;


        for (OnUIMessageReceivedListener listener : onUIMessageReceivedListeners) {

            Global.getInstance().runOnUiThread(() -> {

                if(msg.isComment()){
                    listener.onCommentReceived(msg);

                    notified = true;
                }

                if (msg.isAttendance()) {
                    listener.onAttendanceChanged(msg);

                    notified = true;
                }
                if (msg.isNewLive()) {
                    listener.onNewLiveStarted(msg);

                    notified = true;
                }
                if (msg.isLiveEnded()) {
                    listener.onLiveEnded(msg);

                    notified = true;
                }
                if (msg.isUpdate()) {
                    listener.onUpdate(msg);

                    notified = true;
                }
                if (msg.isLiveCheck()) {
                    listener.onLiveCheck(msg);

                    notified = true;
                }

                if (msg.isScreenSync()) {
                    listener.onScreenUpdated(msg);

                    notified = true;
                }

                if (msg.isPostRefresh()) {
                    listener.onPostRefresh(msg);

                    notified = true;
                }
                if (msg.isMoveSlide()) {
                    // The slide number is read from the message text through
                    // Global.getIntegerValue.
                    listener.onMoveSlide(msg.getPostid(), Global.getIntegerValue(msg.getMessage()));

                    notified = true;
                }


            });
        }

        // With no screen listening, only new-live messages surface, as a notification.
        if (onUIMessageReceivedListeners.size()<1){

            if(msg.isNewLive()){

                showNotification(msg);

            }


        }
        if (notified)
            return;

        OnActionCompleteListener listener = findActionListener(msg.getUID());
        if (listener != null) {

            Log.d("gggggggggggggggg","returning " + msg.getUID() + " >>>" + msg.getMessage());

            Global.getInstance().runOnUiThread(() -> listener.onComplete(msg));

            // Removing the entry means each pending request is answered once.
            actionCompleteListenerMap.remove(msg.getUID());

        }


    }

    /**
     * Tapping the notification opens DeepLinkParserActivity with islive set and the post id; the
     * current time in milliseconds is passed as the timestamp text, and any exception is swallowed
     * so dispatch carries on.
     */
    private void showNotification(LiveMessage msg) {

        final Intent resultIntent = new Intent(Global.getInstance(), DeepLinkParserActivity.class);
        resultIntent.putExtra("islive", true);

        resultIntent.putExtra("postid",msg.getPostid());

        try {
            final NotificationUtils notificationUtils = new NotificationUtils(Global.getInstance(), 1);

            notificationUtils.showNotificationMessage(Global.getInstance().getString(R.string.app_name), msg.getMessage(), String.valueOf(System.currentTimeMillis()), resultIntent);
        } catch (final Exception ignored) {
        }
    }

    /**
     * Teardown runs in the loader's completion callback, since runTask does nothing; each step has
     * its own try, so a null ws or client doesn't stop the later steps.
     */
    void restartSocket() {
        try {
            final TaskLoader loader = new TaskLoader(5, null, new TaskLoader.OnTaskActionCompleteListener() {
                @Override
                public Object runTask() {
                    return null;
                }

                @Override
                public void onComplete(Object param) {
                    try {
                        client.dispatcher().cancelAll();
                    } catch (Exception ignored) {
                    }


                    try {
                        ws.cancel();
                    } catch (Exception ignored) {
                    }

                    try {
                        client = null;
                    } catch (Exception ignored) {
                    }


                    // startSocket assigns a new client before using it, replacing the null set
                    // above.
                    startSocket();
                }


                @Override
                public void onPreExecute() {

                }

                @Override
                public void onProgress(int progress) {

                }
            });
            loader.start();
        } catch (Exception ignored) {
        }

    }
}
