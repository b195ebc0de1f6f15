/*
 * Splits a video hash tag into type, category and ID, then builds from the category and ID the
 * online image and video URLs and the local file paths for that video. parse must run first; until
 * then, category and ID are null and concatenate as "null".
 */
package com.norvivia.newlms.Objects;

import android.os.Environment;
import android.util.Log;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.Utils.InternetReader;

import java.io.File;

public class VideoHashTagParser {

    String hashTag;
    String fileCategory;
    String fileType;
    String fileId;

    public VideoHashTagParser(){

    }

    /**
     * Strips every '#' and skips the first character. It takes the type up to the first '/', the
     * ID after the last '/', and the category in between, so "xvid/maths/7" gives type "vid",
     * category "maths" and ID "7". With a single '/', the category substring throws and the
     * category stays empty. With no '/', substring(1, -1) throws out of parse.
     */
    public VideoHashTagParser parse(String hashTag){
        // Keeps the tag as passed, with any '#' included.
        this.hashTag = hashTag;
        hashTag = hashTag.replace("#","");
        fileType = hashTag.substring(1,hashTag.indexOf("/"));
        fileId = hashTag.substring(hashTag.lastIndexOf("/")+1,hashTag.length());
        fileCategory = "";
        try {
            fileCategory = hashTag.substring(fileType.length() + 2, hashTag.lastIndexOf("/"));
        }catch (Exception e){

        }
        return this;
    }

    public String getImageUrl(){
        return InternetReader.videoImageHost+fileCategory+"/"+fileId+".jpg";
    }

    public String getVideoUrl(){
        return Global.getInstance().getVideoHost(fileCategory+"/"+fileId+".mp4");
    }

    private File getSDCardOfflinePath(){
        String path = Global.getInstance().getroot()+"Videos/"+fileCategory+"/"+fileId+".mp4";
        Log.d("xxxxxx>>>",path);
         return new File(path);
    }

    /**
     * Prefers the copy under the app root. Otherwise it returns the download location, which may
     * not exist either.
     */
    public File getOfflineFileToBePlayed(){
        if(getSDCardOfflinePath().exists())
            return getSDCardOfflinePath();
        return getDownloadPath();
    }

    public File getDownloadPath(){
        String folder = Environment.getExternalStoragePublicDirectory("E-LEARNING.NG") + "/";
        String path = "Videos/"+fileCategory+"/"+fileId+".mp4";
        Log.d("xxxxxx>>>",path);
        return new File(folder, path);
    }

    /**
     * True when either the app-root copy or the download copy exists.
     */
    public boolean isAvailableOffline(){
        Log.d("xxxxxx",getOfflineFileToBePlayed().getAbsolutePath()+" >>>> "+getDownloadPath().getAbsolutePath());
        Log.d("xxxxxx",">>>>"+(getOfflineFileToBePlayed().exists()||getDownloadPath().exists()));
        return getOfflineFileToBePlayed().exists()||getDownloadPath().exists();
    }
}
