/*
 * Models one live-session socket message. The list constructor builds outgoing JSON from key/value
 * parameters and adds a "uid" taken from the current time. parseMessage fills the fields of this
 * same object from received JSON, treating every key as optional, and turns comment-type messages
 * into a Comment. The is... checks compare the parsed type with the constants, and toString
 * returns the raw JSON text held in data.
 */
package com.norvivia.newlms.Objects.Socket;

import android.util.Log;

import com.norvivia.newlms.Objects.Comment;
import com.norvivia.newlms.Utils.InternetReader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveMessage {
    /**
     * Type strings that are compared with the "type" field of a message.
     */
    public final static String SYNC = "sync";
    public final static String UNREGISTER = "unregister";
    public final static String REFRESH_SLIDE = "refreshslide";
    public static String REGISTER = "register";
    public static String SUBSCRIBE = "subscribe";
    public static String UNSUBSCRIBE = "unsubscribe";
    public static String COMMENT = "comment";
    public static String ATTENDANCE = "attendance";
    public static String SETTINGS_UPDATE = "settings";
    public static String ALL_LIVE = "all_live";
    public static String MOVESLIDE = "moveslide";
    public static String IS_LIVE = "islive";
    public static String NEW_LIVE = "newlive";
    public static String LIVE_ENDED = "live_ended";
    public static String UPDATE = "update";
    public static String COUNT = "count";
    String message = "";
    String sender = "";
    String type = "";
    String color = "";
    /**
     * The JSON text returned by toString; it stays "{}" until the list constructor or parseMessage
     * replaces it.
     */
    String data = "{}";
    String uid = "";
    String postid = "";
    String groupid = "";
    /**
     * The "data" array of a received message, kept as text.
     */
    String extraData = "";
    private String image = "";
    /**
     * Stays null unless parseMessage handles a comment-type message.
     */
    private Comment comment;


    public LiveMessage() {

    }

    /**
     * Each parameter becomes a key, and a later duplicate key overwrites an earlier one. The uid
     * is put last, so it replaces any "uid" parameter. If any put throws, data keeps its previous
     * value.
     */
    public LiveMessage(ArrayList<SocketParams> prams) {
        try {
            JSONObject send = new JSONObject();

            for (SocketParams data : prams) {
                send.put(data.getKey(), data.getValue());
            }
            setUID(String.valueOf(System.currentTimeMillis()));
            send.put("uid", getUID());
            this.data = send.toString();
        } catch (Exception e) {

        }
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Mutates and returns this object rather than a new one. The raw text is stored first, so
     * toString returns the received text even when it is not valid JSON. Each key is read in its
     * own try, so a missing key leaves that field unchanged.
     */
    public LiveMessage parseMessage(String jsonString) {
        LiveMessage liveMessage = this;
        Log.d("ggggggggg<<>>", "receivec>>>" + jsonString);
        liveMessage.data = jsonString;
        try {
            JSONObject object = new JSONObject(jsonString);
            try {
                liveMessage.setColor(object.getString("color"));
            } catch (Exception e) {
            }

            // "status" is read first and "message" second: when both are present the message wins,
            // and when only "status" is present the message holds the status.
            try {
                liveMessage.setMessage(object.getString("status"));
            } catch (Exception e) {
            }

            try {
                liveMessage.setMessage(object.getString("message"));
            } catch (Exception e) {
            }

            try {
                liveMessage.setType(object.getString("type"));
            } catch (Exception e) {
            }
            try {
                liveMessage.setSender(object.getString("username"));
            } catch (Exception e) {
            }
            try {
                liveMessage.setImage(object.getString("image"));
            } catch (Exception e) {
            }
            try {
                liveMessage.setPostid(object.getString("postid"));
            } catch (Exception e) {
            }
            try {
                liveMessage.setGroupid(object.getString("groupid"));
            } catch (Exception e) {
            }
            try {
                liveMessage.setUID(object.getString("uid"));
            } catch (Exception e) {
            }
            try {
                // Set only when "data" is a JSON array; an object or string under that key throws
                // and is skipped.
                liveMessage.setExtraData(object.getJSONArray("data").toString());
            } catch (Exception e) {
            }

            // Relies on the type that was just parsed, because liveMessage and this are the same
            // object.
            if(isComment()){
                try {
                    // Expects the message, once unformatted, to be a JSON array whose first
                    // element is a comment object.
                    String unformatted = Comment.unFormat(liveMessage.getMessage());
                    JSONArray array=new JSONArray(unformatted);
                    Comment comment=new Comment(array.getJSONObject(0));
                    liveMessage.setComment(comment);
                    Log.d("ggggggggg<<>>", "parsed comment successfully"+getType()+" "+isComment());
                }catch (Exception e){
                    // Fallback that builds a comment from the flat fields. If "senderid" is
                    // missing, getString throws before setComment runs; the outer catch then
                    // returns the object with its comment unchanged.
                    Comment comment=new Comment();
                    comment.setComment(liveMessage.getMessage());
                    comment.setImage(liveMessage.getImage());
                    comment.getUser().setFirstName(liveMessage.getSender());
                    comment.getUser().setImage(liveMessage.getImage());
                    comment.getUser().setId(object.getString("senderid"));
                    liveMessage.setComment(comment);
                    Log.d("ggggggggg<<>>", e.toString());
                }
            }



            return liveMessage;
        } catch (JSONException e) {
            return this;
        }

    }

    public boolean isComment() {
        // Case-insensitive, unlike the other type checks, which match exactly.
        return getType().equalsIgnoreCase(COMMENT);
    }

    public boolean isAttendance() {
        return getType().equals(ATTENDANCE);
    }

    public String getUID() {
        return uid;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }



    @Override
    public String toString() {
        // Returns the JSON text that was built or received, not a readable summary.
        return data;
    }

    public String getPostid() {
        return postid;
    }

    public void setPostid(String postid) {
        this.postid = postid;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public boolean isNewLive() {
        return getType().equals(NEW_LIVE);
    }

    public boolean isLiveEnded() {
        return getType().equals(LIVE_ENDED);
    }

    public boolean isMoveSlide() {
        return getType().equals(MOVESLIDE);
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public String getImageUrl(){
        // Prefixes the image name with the blog image directory; an empty image yields only the
        // directory.
        return InternetReader.blogimagedir+getImage();
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public Comment getComment() {
        return comment;
    }

    public boolean isUpdate() {
        return getType().equals(UPDATE);
    }

    public boolean isPostRefresh() {
        // Matches the "refreshslide" type.
        return getType().equals(REFRESH_SLIDE);
    }

    public boolean isLiveCheck() {
        return getType().equals(IS_LIVE);
    }

    public boolean isScreenSync() {
        // Matches the SETTINGS_UPDATE type, whose value is "settings".
        return getType().equals(SETTINGS_UPDATE);
    }
}
