/*
 * Holds one lesson note and converts it between the server's JSON, intents and the upload format.
 * parseObject fills fields from a JSON object and skips any missing key except id and the images
 * array, and toString writes a one-element JSON array back. The body is kept Base64-encoded, and
 * getDecodedNote turns it into text. processNote scans that text for local .jpg file references,
 * rewrites them to upload names and reports the encoded result with the images to send. open
 * passes the fields as extras to a viewer or editor activity.
 */
package com.norvivia.newlms.NoteManager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Note
{
    /**
     * Every string starts empty, so fields that are never parsed read as "" rather than null.
     */
    private String id="",note="",title="",teachersName="",teacherImage="",teacherId="",subject="",currentClass="",currentTerm="",date="",type="";
    private boolean isPrivate;
    /**
     * Filled from the images array by parseObject and cleared before each parse.
     */
    final ArrayList<Attachment> attachments=new ArrayList<>();
    public Note(){}
    public Note(JSONObject item)
    {
        parseObject(item);
    }
    /**
     * Only the first element is used; an empty or malformed array leaves every field at its
     * default.
     */
    public Note(JSONArray jsonArray)
    {
        try {
            parseObject(jsonArray.getJSONObject(0));
        }catch (JSONException e){}
    }
    void parseObject(JSONObject item){
        try{
            // id is read outside the per-field guards: if it is missing, the whole parse stops and
            // no other field is set.
            setId(item.getString("id"));
            try {
                setSubject(item.getString("subject"));
            }catch(Exception e){}
            try {
                setNote(item.getString("note"));
            }catch(Exception e){}

            try {
                setCurrentClass(item.getString("class"));
            }catch(Exception e){}
            try {
                setCurrentTerm(item.getString("term"));
            }catch(Exception e){}
            try {
                setTeacherImage(item.getString("photo"));
            }catch(Exception e){}
            try {
                setTitle(item.getString("title"));
            }catch(Exception e){}
            try {
                setTeacherId(item.getString("userid"));
            }catch(Exception e){}
            // When both userid and uuid are present, uuid wins because it is applied last.
            try {
                setTeacherId(item.getString("uuid"));
            }catch(Exception e){}
            try {
                setDate(item.getString("date"));
            }catch(Exception e){}
            try {
                setType(item.getString("type"));
            }catch(Exception e){}
            try {
                // A privacy value of "0" marks the note private; any other value marks it public.
                setIsPrivate(item.getString("privacy").equalsIgnoreCase("0"));
            }catch(Exception e){}
            try {
                // The name is stored last name first: lastname L and firstname F give "L F".
                setTeachersName(item.getString("lastname")+" "+item.getString("firstname"));
            }catch(Exception e){}
            attachments.clear();
            // A missing images array throws here, leaving attachments empty while the earlier
            // fields stay set; a bad entry keeps the images read before it.
            JSONArray images=item.getJSONArray("images");
            for (int y=0;y<images.length();y++){
                JSONObject item2=images.getJSONObject(y);
                Attachment attachment=new Attachment();
                attachment.setId(item2.getString("id"));
                attachment.setImageUrl(item2.getString("image"));
                attachment.setType("IMAGE");
                attachment.setUploaded(true);
                attachments.add(attachment);
            }
        }catch(Exception e){}
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * Writes a one-element array in the shape parseObject reads, but with only some fields. The
     * whole name goes into firstname with an empty lastname, so parsing it back adds a leading
     * space: "L F" becomes " L F".
     */
    public String toString()
    {
        JSONObject item=new JSONObject();
        JSONArray jsonArray=new JSONArray();
        try {
            item.put("id",getId());
            item.put("subject",getSubject());
            item.put("note",getNote());
            item.put("photo",getTeacherImage());
            item.put("title",getTitle());
            item.put("userid",getTeacherId());
            item.put("firstname",getTeachersName());
            item.put("lastname","");
            item.put("date",getDate());
            jsonArray.put(item);
        }catch (Exception e){}
        return jsonArray.toString();
    }

    public String getId() {
        return id;
    }

    public String getBlogId() {
        return "NOTE_"+getId();
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNote() {
        return note;
    }

    /**
     * Decodes the stored Base64 body and builds the text with the platform default charset.
     */
    public String getDecodedNote(){
        byte[] n= MyBase64.decode(note);
        return new String(n);
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTeachersName() {
        return teachersName;
    }

    public void setTeachersName(String teachersName) {
        this.teachersName = teachersName;
    }

    public String getTeacherImage() {
        return teacherImage;
    }
    public String getTeacherImageUrl() {
        return InternetReader.defimagedir+teacherImage;
    }

    public void setTeacherImage(String teacherImage) {
        this.teacherImage = teacherImage;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    /**
     * Returns the stored body unchanged, still encoded.
     */
    public String getProcessedNoteForUpload() {
        return getNote();
    }

    /**
     * Always returns a fresh empty list, not the parsed attachments.
     */
    public ArrayList<Attachment> getImages() {
        return new ArrayList<>();
    }

    public String getCurrentClass() {
        return currentClass;
    }

    public void setCurrentClass(String currentClass) {
        this.currentClass = currentClass;
    }

    public String getCurrentTerm() {
        return currentTerm;
    }

    public void setCurrentTerm(String currentTerm) {
        this.currentTerm = currentTerm;
    }

    public void processNote(User currentuser, NoteProcessedListener noteProcessedListener) {
        String[] workingdata = Application.split(getDecodedNote(), "file:///");
        ArrayList<Attachment> images = new ArrayList<>();
        ArrayList<String> imagessourses = new ArrayList<>();
        int y = 0;
        for (String item : workingdata) {
            if (item.contains(".jpg") && !item.contains("lms-host.example")) {
                String item2 = item;
                int k = item2.indexOf(".jpg");
                if (k >= 0) {
                    item2 = item2.substring(0, k) + ".jpg";
                    item2 = "/" + item2;
                    imagessourses.add(item2);
                }
            }
        }
        String finalstuff = getDecodedNote();
        for (String item2 : imagessourses) {
            Attachment image = new Attachment();
            // The name seed is the time plus the loop index, joined to the user id as text: time
            // 1000, y 0 and id 42 give "100042". y keeps names distinct within one call.
            String s=(System.currentTimeMillis() + y) + currentuser.getId();
            String param = MyBase64.encode(s.getBytes()) + ".jpg";
            y++;
            finalstuff = finalstuff.replace("file://" + item2, InternetReader.blogimagedir + param);
            Log.d("xxxxx", item2);
            // The attachment keeps the local path so uploadNote can read and compress the file.
            image.setFilePath(item2);
            image.setName(param);
            image.setType("IMAGE");
            images.add(image);
        }
        // The rewritten text is Base64-encoded again, matching how the body is stored and sent.
        noteProcessedListener.onProcessed(MyBase64.encode(finalstuff.getBytes()), images);
    }

    public interface NoteProcessedListener {
        void onProcessed(String note, ArrayList<Attachment> attachments);
    }

    /**
     * Opens NoteViewerActivity by default.
     */
    public void open(Context context) {
        open(context, NoteViewerActivity.class);
    }

    /**
     * The extras use the keys NewNoteActivity reads; note is passed still encoded.
     */
    public void open(Context context, Class cls) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("title", getTitle());
        intent.putExtra("note", getNote());
        intent.putExtra("userid", getTeacherId());
        intent.putExtra("noteid", getId());
        intent.putExtra("subject", getSubject());
        intent.putExtra("term", getCurrentTerm());
        intent.putExtra("class", getCurrentClass());
        context.startActivity(intent);
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setIsPrivate(boolean check) {
        this.isPrivate = check;
    }

    public boolean getIsPrivate() {
        return isPrivate;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
