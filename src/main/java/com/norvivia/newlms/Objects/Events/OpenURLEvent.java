/*
 * Reads a post or group id out of a shared link. Links that contain "view/" are read by path, and
 * the post id is the segment that follows it. Other links carry base64 text after "/share/", which
 * processRequest decodes into key/value pairs in stringHashMap. isPost, isGroup, getPostId and
 * getGroupID all read that map, so processRequest must run before them; until it does, they see an
 * empty map.
 */
package com.norvivia.newlms.Objects.Events;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.Utils.MyBase64;

import java.util.HashMap;

public class OpenURLEvent {

    String url;
    /**
     * Decoded share parameters. The map stays empty until processRequests fills it, and a repeated
     * key keeps its last value.
     */
    HashMap<String, String> stringHashMap = new HashMap<>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public OpenURLEvent(String url) {
        this.url = url;
    }

    /**
     * Any URL without "view/" counts as the base64 share form, even one that has not been decoded
     * yet.
     */
    public boolean isNewBase64Format() {
        return !getUrl().contains("view/");
    }

    /**
     * Only a base64 link carrying an "ispost" key returns the decoded "id". Every other link,
     * including a base64 group link, falls through to path parsing.
     */
    public String getPostId() {
        if (isNewBase64Format() && isPost()) {
            return stringHashMap.get("id");
        }
        // Takes the text after "view/" up to the next "/". Any exception, such as a URL with no
        // "view/", makes the method return "".
        try {
            String suffix = Global.split(getUrl(), "view/")[1];
            return Global.split(suffix, "/")[0];
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Only a decoded base64 link carrying a "groupshare" key yields an id; every other case
     * returns "".
     */
    public String getGroupID() {
        if(isNewBase64Format()){
            if(isGroup())
                return stringHashMap.get("id");
            else
                return "";
        }
        return "";
    }

    public void processRequest() {
        processRequests();
    }

    /**
     * Only the presence of the key matters; its value is ignored.
     */
    public boolean isPost() {
        return stringHashMap.containsKey("ispost");
    }

    public boolean isGroup() {
        return stringHashMap.containsKey("groupshare");
    }

    void processRequests() {
        // The text after the share prefix is base64 holding "key=value" pairs joined by "&". The
        // app's share links (Post, News, Group) differ in their host, so only "/share/" is matched.
        String base64Text = Global.split(getUrl(), "/share/")[1];
        // The decoded text is expected to have the form "k1=v1&k2=v2".
        String normalText = MyBase64.decodeToString(base64Text);
        for (String text : Global.split(normalText, "&")) {
            try {
                // Only the first two pieces of each pair are stored. A piece without "=" throws
                // when it is indexed, is caught, and is skipped, while the rest of the pairs are
                // still read.
                String[] parts = Global.split(text, "=");
                stringHashMap.put(parts[0], parts[1]);
            } catch (Exception e) {
            }
        }
    }
}
