/*
 * Backs up an unfinished post (title, content, attachments and post type) into Global's record
 * store and later restores it into a StatusUpdateInterface. backUp writes one part, chosen by a
 * code, inside a TaskLoader task. hasBackUp decides whether anything worth restoring is stored,
 * restoreBackUp reads every record back and pushes it into the interface, and clear resets the
 * records. All four methods share the keys _title, _content, _attachments and _posttype, so those
 * keys must stay the same across them.
 */
package com.norvivia.newlms.Timeline.InputManager;

import android.util.Log;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.TaskLoader;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusSaver {
    Global global;
    ManagedActivity managedActivity;
    StatusUpdateInterface statusUpdateInterface;

    public StatusSaver(ManagedActivity managedActivity, StatusUpdateInterface statusUpdateInterface) {
        this.managedActivity = managedActivity;
        this.statusUpdateInterface = statusUpdateInterface;
        this.global = managedActivity.global;
    }


    /**
     * itemToBackUp picks what is saved: 1 saves the title, 2 the content, 3 the attachment list
     * together with the post type. Any other value saves nothing but still logs the records.
     */
    public void backUp(int itemToBackUp) {
        Log.d("xxxxxxx", "sttting backup setupssssssss");
        new TaskLoader(managedActivity, new TaskLoader.OnTaskActionCompleteListener() {

            @Override
            public Object runTask() {
                Log.d("xxxxxxx", "sttting backup setupvvvvvvvv");

                if (itemToBackUp == 1) global.saverec("_title", statusUpdateInterface.getPostTitle());
                if (itemToBackUp == 2) global.saverec("_content", statusUpdateInterface.getContent());
                if (itemToBackUp == 3) {
                    global.saverec("_attachments", getAttachmentsAsString());
                    global.saverec("_posttype", statusUpdateInterface.getPostType());
                }

                printRecords();

                return null;
            }

            // Attachments whose id is "-1" are skipped; each other one becomes a {path, type}
            // object, so an empty list yields "[]".
            private String getAttachmentsAsString() {
                JSONArray jsonArray = new JSONArray();
                for (Attachment a : statusUpdateInterface.getAttachments()) {
                    if (a.getId().equalsIgnoreCase("-1")) {
                        continue;
                    }

                    JSONObject j = new JSONObject();
                    try {
                        j.put("path", a.getFilePath());
                        j.put("type", a.getType());
                    } catch (JSONException e) {

                    }
                    jsonArray.put(j);
                }
                return jsonArray.toString();
            }

            @Override
            public void onComplete(Object result) {

            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgress(int progress) {

            }
        }).start();
    }

    private void printRecords() {
        Log.d("xxxxxxx", global.readrec("_title") + ">>>" + global.readrec("_content") + ">>>>" + global.readrec("_attachments"));
    }

    public boolean hasBackUp() {
        // An attachment record longer than 3 characters counts as a backup, so the two-character
        // "[]" written by clear does not. Title and content are trimmed, so whitespace alone
        // doesn't count.
        return global.readrec("_content").trim().length() > 0 || global.readrec("_attachments").length() > 3 || global.readrec("_title").trim().length() > 0;
    }

    public void restoreBackUp() {

        String title = global.readrec("_title");
        Log.d("xxxxxxx", "setting title to " + title);
        printRecords();
        statusUpdateInterface.updatePostTitle(title, false);
        String attaches = global.readrec("_attachments");

        // Restored attachments are appended to the interface's existing list. A parse error stops
        // the loop, and entries added before it stay. The type is guessed from the file name, not
        // read from the stored type field.
        try {
            JSONArray jsonArray = new JSONArray(attaches);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Attachment attachment = new Attachment();
                String path = jsonObject.getString("path");
                Log.d("lalfkajlsdfjas", "restoring attach>>>" + path);

                attachment.setFilePath(path);
                attachment.guessFileTypeFromName(new File(path).getName());
                statusUpdateInterface.getAttachments().add(attachment);
            }
        } catch (Exception e) {
        }

        statusUpdateInterface.restoreBackUpText(global.readrec("_content"));
        statusUpdateInterface.refreshAdapter();
        // The post type is restored last and only if its record parses as a JSON object; the empty
        // string written by clear fails to parse and is skipped.
        try {
            statusUpdateInterface.refreshPostType(new JSONObject(global.readrec("_posttype")));
        } catch (JSONException e) {
        }
    }

    /**
     * _attachments is reset to "[]" rather than empty, so restoreBackUp parses it as an empty
     * array.
     */
    public void clear() {
        global.saverec("_title", "");
        global.saverec("_content", "");
        global.saverec("_attachments", "[]");
        global.saverec("_posttype", "");
    }
}
