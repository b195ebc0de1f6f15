// Stand-in for the yazeed44 image picker's ImageEntry: a picked image, known by its file path.
package net.yazeed44.imagepicker.model;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageEntry {

    public String path;

    private ImageEntry(String path) {
        this.path = path;
    }

    /** The image at a file Uri. */
    public static ImageEntry from(Uri uri) {
        return new ImageEntry(uri.getPath());
    }

    /** {"path": file path, "image": file Uri}, the "image" key being the one the app's image lists use. */
    public JSONObject getAsJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("path", path);
            object.put("image", Uri.fromFile(new java.io.File(path)).toString());
        } catch (JSONException ignored) {
        }
        return object;
    }
}
