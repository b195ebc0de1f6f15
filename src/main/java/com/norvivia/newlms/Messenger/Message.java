/*
 * Holds a single chat message: its text, sender, receiver, group membership, attachment details
 * and posting status. A message is made either locally, with its id taken from the current time in
 * milliseconds, or from a server JSON object, which fills in the sender and receiver as User
 * objects. The text can be shown as a 400-character preview or in full, and trottledMessage
 * switches between the two. Dates are normalised through Global.formatDate whenever they are set.
 */
package com.norvivia.newlms.Messenger;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.User;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {
    /**
     * Values for type; a new message defaults to Server.
     */
    public static final int P2P = 0;
    public static final int Server = 1;
    public static final int ADD_MORE = 2;
    /**
     * The date and the millisecond id are taken when the object is created; the no-arg constructor
     * sets the id again from the clock.
     */
    String date = Global.getDate();
    String id = String.valueOf(System.currentTimeMillis());
    String message = "";
    String answerCount = "0";
    private User user = new User();
    private User counterPart = new User();

    private String status = "Posting...";
    private int type = Server;
    private boolean isAccessible = true;
    private boolean isPosting = false;
    private String attachmentType = "";
    private String uploadFilePath = "";
    private String uploadFileSnapshot = "";
    private String senderId = "";
    private String reply = "";
    private String groupID = "";
    private String unreadCount = "";
    private String userRealID = "";
    private boolean isGroup = false;
    private File fileAttachment;
    boolean isPreview=true;
    private boolean encoded;
    private boolean isServer;
    private boolean groupLive;

    public Message() {
        setId(String.valueOf(System.currentTimeMillis()));
    }

    /**
     * The keys message, date, group_id, isgroup, sender_id, attachmenttype, attachmentname,
     * firstname, lastname, photo and userid are required; the first missing one stops parsing,
     * keeping the fields set so far plus the defaults. The keys reply, isserver, islive and
     * priority are optional, each in its own try. The id is never read from JSON and keeps its
     * creation-time value.
     */
    public Message(JSONObject jsonObject)
    {
        try {
            // The message text arrives Base64-encoded and is stored decoded.
            setMessage( MyBase64.decodeToString(jsonObject.getString("message")));
            setDate(jsonObject.getString("date"));
            setGroupID(jsonObject.getString("group_id"));
            setIsGroup( Global.toBoolean(jsonObject.getString("isgroup")));
            setDate(jsonObject.getString("date"));
            try {
                setReply(jsonObject. getString("reply"));
            }catch (Exception ss){}

            try {
                setIsServer( Global.toBoolean(jsonObject.getString("isserver")));
            }catch (Exception ss){}

            try {
                setGroupLive( Global.toBoolean(jsonObject.getString("islive")));
            }catch (Exception ss){}
            try {
                setPriority( Global.getIntegerValue(jsonObject.getString("priority")));
            }catch (Exception ss){}
            setSenderId(jsonObject.getString("sender_id"));

            setAttachmentType(jsonObject.getString("attachmenttype"));
            setUploadFilePath(jsonObject.getString("attachmentname"));
            User person = new User();
            person.setId(jsonObject.getString("sender_id"));
            person.setFirstName(jsonObject.getString("firstname"));
            person.setLastname(jsonObject.getString("lastname"));
            person.setImage(jsonObject.getString("photo"));
            setUser(person);
            User receiver = new User();
            receiver.setId(jsonObject.getString("userid"));
            // The sender is stored as user and the receiver built just above as counterpart.
            setCounterPart(receiver);
        }catch (JSONException ss){}
    }
    public String getMessage() {
        return message;
    }
    /**
     * Flips between the preview and the full text; a new message starts in preview mode.
     */
    public void trottledMessage(){isPreview = !isPreview;}
    public String getTrottledMessage()
    {
        return isPreview?getMessagePreview():getMessage();
    }
    public String getMessagePreview()
    {
       // Text longer than 400 characters is cut to its first 400 characters plus a
       // continue-reading marker: a 1000-character message shows 400 characters and the marker,
       // while one of exactly 400 is returned whole.
       if(getMessage().length()>400)return getMessage().substring(0,400)+"...*[continue reading]*";
       else return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        // The date is stored already formatted, so getDate returns Global.formatDate's output
        // rather than the raw input.
        this.date = Global.formatDate(date);
    }

    public boolean isPosting() {
        return isPosting;
    }

    public void setIsPosting(boolean isPosting) {
        this.isPosting = isPosting;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isAccessible() {
        return isAccessible;
    }

    public void setIsAccessible(boolean isAccessible) {
        this.isAccessible = isAccessible;
    }

    public String getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(String answerCount) {
        this.answerCount = answerCount;
    }

    public boolean isRead() {
        // A message counts as read only when its status equals "read", ignoring case; the default
        // status "Posting..." counts as unread.
        if( getStatus().equalsIgnoreCase("read"))
            return true;
        return false;
    }

    public boolean isMine(String id) {
        // The given id is compared with the sender id, ignoring case; a null argument throws.
        if(id.equalsIgnoreCase(getSenderId()))
        return true;
        return false;
    }
    /**
     * Defaults to 0 and is set from JSON only when the priority key parses.
     */
    private int priority=0;

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderId() {
        return senderId;
    }
    public void setIsGroup(boolean senderId) {
        this.isGroup = senderId;
    }

    public boolean getIsGroup() {
        return this.isGroup;
    }
    public void setGroupID(String senderId) {
        this.groupID = senderId;
    }

    public String getGroupID() {
        return groupID;
    }
    public void setFileAttachment(File file) {
        this.fileAttachment = file;
    }

    public File getFileAttachment() {
        return fileAttachment;
    }

    public void setAttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public void setUploadFilePath(String attachmentType) {
        this.uploadFilePath = attachmentType;
    }

    public String getUploadFilePath() {
        return uploadFilePath;
    }
    public void setUploadFileSnapshot(String attachmentType) {
        this.uploadFileSnapshot = attachmentType;
    }

    public String getUploadFileSnapshot() {
        return uploadFileSnapshot;
    }

    public boolean isAttachmentUploaded() {
        // True whenever an upload path is set; a message built from JSON gets this path from its
        // attachmentname key.
        return getUploadFilePath().length()>0;
    }

    public void setEncoded(boolean encoded) {
        this.encoded = encoded;
    }
    public void setIsServer(boolean encoded) {
        this.isServer = encoded;
    }
    public boolean getIsServer() {
        return isServer;
    }
    public boolean getEncoded() {
        return encoded;
    }

    public File getDownloadPath() {
        // Downloads go to an AUDIO folder under the app download path, named "msg_" plus the
        // message id, for example msg_12345.
        return new File( Global.getAppDownloadPath()+"/AUDIO" , "msg_" + getId());
    }

    public void setUnreadCount(String unreadCount) {
        this.unreadCount = unreadCount;
    }
    public String getUnreadCount() {
        return unreadCount;
    }

    public void setUserRealID(String unreadCount) {
        this.userRealID = unreadCount;
    }
    public String getUserRealID() {
        return userRealID;
    }

    public void setReply(String unreadCount) {
        this.reply = unreadCount;
    }
    public String getReply() {
        return reply;
    }

    public User getCounterPart() {
        return counterPart;
    }

    public void setCounterPart(User counterPart) {
        this.counterPart = counterPart;
    }

    public boolean isGroupLive() {
        return groupLive;
    }

    public void setGroupLive(boolean groupLive) {
        this.groupLive = groupLive;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
