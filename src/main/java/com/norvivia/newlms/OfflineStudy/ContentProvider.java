/*
 * Describes one library entry, either an offline memory-card package or an online library read
 * from a server JSON object. The long constructors mark an entry offline and carry a tag file
 * name, a version code, a compulsory subject and a size range in GB. The JSON constructor fills
 * only id, image, name and subjects and leaves the entry online. isAvailableInPhone decides
 * whether offline content is present, either from the tag file or from the total video size plus
 * the compulsory subject's folder. The static sdCardSize is a measurement cache shared by every
 * instance.
 */
package com.norvivia.newlms.OfflineStudy;

import android.text.TextUtils;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Utils.OnActionCompleteListener;

import java.io.File;

import org.json.JSONObject;

public class ContentProvider {
    String id = "";
    String name = "";
    String image =  "";
    private String subtitle = "";
    String jsonSubjectsArray = "[]";
    boolean isOffline = false;
    int drawable = 0;
    private String tagFileName = "arts.db";
    private String versionCode = "0";
    String compulsorySubject = "";//Subject must always be available.
    /**
     * Whole gigabytes; converted with toGB before being compared with the measured video size.
     */
    int expectedMaximumSizeInGB = 0;
    /**
     * Given in gigabytes as well, because hasExpectedSizeAndSubject passes it through toGB too.
     */
    int expectedMinimumSize = 0;
    public OnActionCompleteListener onActionCompleteListener;
    private boolean aDefault = true;
    String root = "Fusion";
    /**
     * Shared by all instances; 0 means not yet measured, so a measurement that returns 0 is
     * repeated on every check.
     */
    public static long sdCardSize = 0;

    public int getExpectedMinimumSize() {
        return expectedMinimumSize;
    }

    public void setExpectedMinimumSize(int expectedMinimumSize) {
        this.expectedMinimumSize = expectedMinimumSize;
    }

    public String getCompulsorySubject() {
        return compulsorySubject;
    }

    public void setCompulsorySubject(String compulsorySubject) {
        this.compulsorySubject = compulsorySubject;
    }

    public int getExpectedMaximumSizeInGB() {
        return expectedMaximumSizeInGB;
    }

    public void setExpectedMaximumSizeInGB(int expectedMaximumSizeInGB) {
        this.expectedMaximumSizeInGB = expectedMaximumSizeInGB;
    }

    public ContentProvider(){}
    public ContentProvider(String id, String name){
        this.id = id;
        this.name = name;
    }

    public ContentProvider(String id, String name, int drawable, String tagFileName, String versionCode, String compulsorySubject, int expectedMinimumSize, int expectedMaximumSizeInGB){
       // Passes a do-nothing listener so that onActionCompleteListener is not null for entries
       // built this way.
       this(id, name, drawable, tagFileName, versionCode, compulsorySubject, expectedMinimumSize, expectedMaximumSizeInGB, new OnActionCompleteListener() {
           @Override
           public void onComplete(Object o) {

           }
       });
    }
    /**
     * Every entry built through this constructor is offline, so isAvailableInPhone runs the file
     * and size checks for it.
     */
    public ContentProvider(String id, String name, int drawable, String tagFileName, String versionCode, String compulsorySubject, int expectedMinimumSize, int expectedMaximumSizeInGB, OnActionCompleteListener onActionCompleteListener){
        setId(id);
        setName(name);
        setDrawable(drawable);
        setOffline(true);
        setTagFileName(tagFileName);
        setVersionCode(versionCode);
        this.onActionCompleteListener = onActionCompleteListener;
        setCompulsorySubject(compulsorySubject);
        setExpectedMaximumSizeInGB(expectedMaximumSizeInGB);
        setExpectedMinimumSize(expectedMinimumSize);
    }

    public ContentProvider(String id, String name, int drawable, String tagFileName){
        // Version "0" makes the activity skip the database version update, and a 0..0 GB range can
        // never pass the size check, so only the tag file decides availability.
        this(id, name, drawable, tagFileName, "0", "", 0, 0);
    }

    /**
     * A missing key or bad value stops parsing silently: fields set before the failure keep their
     * values, the rest keep their defaults, and isOffline stays false.
     */
    public ContentProvider(JSONObject jsonObject){
        try {
            setId(jsonObject.getString("id"));
            setImage(jsonObject.getString("image"));
            setName(jsonObject.getString("name"));
            setJsonSubjectsArray(jsonObject.getJSONArray("subjects").toString());

        }catch (Exception jsonException){
            //Ignore
        }
    }
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSubtitle() {
        // A null or empty subtitle falls back to the fixed available-card text.
        if(TextUtils.isEmpty(subtitle)){
            return "Memory Card Available. Tap to Start";
        }
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getJsonSubjectsArray() {
        return jsonSubjectsArray;
    }

    public void setJsonSubjectsArray(String jsonSubjectsArray) {
        this.jsonSubjectsArray = jsonSubjectsArray;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public void setOffline(boolean offline) {
        isOffline = offline;
    }
    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public boolean isAvailableInPhone(ManagedActivity managedActivity){
        // Online entries are always reported as available.
        if(!isOffline()){
            return true;
        }
        // The path swaps "Fusion" in the global root for this entry's root, so with the default
        // root the path is unchanged; then Videos/ and the tag file name are appended.
        File file = new File(managedActivity.global.getroot().replace("Fusion", root) + "Videos/" + getTagFileName());
        return file.exists() || hasExpectedSizeAndSubject(managedActivity);//Either the files exist or the SD card holds enough data of the expected size
    }

    private boolean hasExpectedSizeAndSubject(ManagedActivity managedActivity) {
        // The measurement is made lazily, on the first check that needs it.
        if(sdCardSize == 0){
            sdCardSize = managedActivity.global.getVideoTotalSize();
        }
        // For min 6 and max 8 the measured size must be above 6,442,450,944 and at most
        // 8,589,934,592 (both bounds exclusive of the lower value), and the compulsory subject's
        // video path must also exist.
        return (sdCardSize > toGB(getExpectedMinimumSize()) && sdCardSize <= toGB(getExpectedMaximumSizeInGB())) && new File(managedActivity.global.getVideoPath(getCompulsorySubject())).exists();
    }



    /**
     * The parameter is long, so the multiplication runs in long arithmetic: 32 gives
     * 34,359,738,368 with no int overflow.
     */
    long toGB(long expectedSize){
        return expectedSize * 1024 * 1024 * 1024;
    }

    public void viewLibrary(ManagedActivity managedActivity, boolean editable){

    }
    public String getTagFileName() {
        return tagFileName;
    }

    public void setTagFileName(String tagFileName) {
        this.tagFileName = tagFileName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isDefault() {
        return aDefault;
    }

    /**
     * Returns this so calls can be chained; the activity opens the video screen on click only
     * while this flag is true.
     */
    public ContentProvider setDefault(boolean aDefault) {
        this.aDefault = aDefault;
        return this;
    }

    /**
     * Returns this for chaining; the value replaces "Fusion" in the tag file path.
     */
    public ContentProvider setFolderRoot(String root) {
        this.root = root;
        return this;
    }
}
