/*
 * Contract a post editor implements so StatusSaver can read its title, content, attachments and
 * type, and push restored values back.
 */
package com.norvivia.newlms.Timeline.InputManager;

import com.norvivia.newlms.Utils.Attachment;

import java.util.ArrayList;

import org.json.JSONObject;

public interface StatusUpdateInterface {
    void restoreBackUpText(String content);

    void refreshAdapter();

    void refreshPostType(JSONObject j);

    String getContent();

    String getPostTitle();

    void updatePostTitle(String s, boolean fromactivityoptionchange);

    ArrayList<Attachment> getAttachments();

    String getPostType();
}
