/*
 * Models one file attached to a post or message: its type tag, names, server url, local file path,
 * content uri, and playback and download flags. The type string decides three things. It picks the
 * icon through the getIcon chain. It decides whether bytes and sizes come from the local file path
 * (media types) or through the content resolver and uri. It also names the sub-folder that
 * getDownloadPath builds under the app download path. URL getters add InternetReader host prefixes
 * to the stored url unless it is already full or rtmp. The video helpers share one static
 * MediaMetadataRetriever to read frames and durations, and turn JPEG thumbnails into Base64
 * strings.
 */
package com.norvivia.newlms.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.FileDownloader;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class Attachment {

    /**
     * Shared by every instance and by the static getSnapshot. It is created on first use and then
     * reused, and each call re-points it with setDataSource, so all callers share one retriever.
     */
    static MediaMetadataRetriever mediaMetadataRetriever;
    /**
     * Tags stored in type. getIcon, getInputStream, getFileSize and getDownloadPath compare
     * against these exact strings, and the download sub-folder name is the tag itself.
     * WHITEBOARDVIDEO's value differs from its name, so comparisons must use the constant.
     */
    public static final String
            NONE = "NONE",
            IMAGE = "IMAGE",
            ENCRYPTEDVIDEO = "ENCRYPTEDVIDEO",
            WHITEBOARDVIDEO = "VIDEO_2",
            VIDEO = "VIDEO",
            AUDIO = "AUDIO",
            PDF = "PDF",
            FILE = "FILE",
            WORD = "WORD",
            EXCEL = "EXCEL",
            TEXT = "TEXT",
            CSV = "CSV",
            ZIP = "ZIP",
            PPT = "PPT",
            SMARTBOOK = "SMARTBOOK",
            NOTE = "NOTE",
            GALLERY = "GALLERY";

    /**
     * getIcon treats these three tags like VIDEO and returns a play icon for them.
     */
    public static final String PRESENTATION = "PRESENTATION";
    public static final String L_PRESENTATION = "L_PRESENTATION";
    public static final String P_PRESENTATION = "P_PRESENTATION";

    String name = "",id ="",url = "";
    int icon = 0;
    OnActionCompleteListener onAdvertCompletedListener;
    /**
     * type starts as NONE, so isNotEmpty is false until a type is set. filePath is the local file
     * that AUDIO, VIDEO and IMAGE are read from.
     */
    String type = NONE, data= "", filePath = "",videoSnapshotUrl = "";
    boolean isUploaded = false;
    /**
     * No other method of this class uses these flags; they are only stored and returned.
     */
    private boolean ignoreSetUp,isAdvert,isSelected;
    private boolean recentlyUploaded,skipAdvert;

    /**
     * Content uri that getInputStream, getFileSize, readText and isAcceptable use for non-media
     * types.
     */
    Uri uri;



    private String snapShotName = "";
    private String fileName = "";
    private String attachmentFileSize = "";
    private String videoLength = "";
    private boolean playing = false;
    private String RTMPUrl = "";
    private String RTMPDownloadURL = "";

    private String originalFilePath ="";

    /**
     * The id is the creation time in milliseconds, so two attachments made in the same millisecond
     * get the same id.
     */
    public Attachment(){
        id = String.valueOf(System.currentTimeMillis());

    }

    public Attachment(String id){
        this.id = id;
    }

    public Attachment(String name, String id) {
        super();
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    /**
     * An empty string becomes NONE, and null throws at length(). Returns this so calls can be
     * chained.
     */
    public Attachment setType(String type) {
        if(type.length()<1) type = NONE;
        this.type = type;
        return this;
    }

    public int getIcon() {
       return getIcon(false);
    }

        /**
         * An empty type gives 0, meaning no icon; otherwise delegates with audioPlay false.
         */
        public int getIcon(boolean playable) {
        if(getType().length()<1){
            return 0;
        }
        return getIcon(getType(),playable);
    }
    public static  int getIcon(String type, boolean playable) {
        return getIcon(type, playable, false);
    }

        /**
         * AUDIO gets the play drawable only when audioPlay is set; video and presentation tags get
         * it when playable is set. NONE gives 0, and every other tag, including IMAGE, CSV and
         * ZIP, falls to the generic file icon. Example: getIcon(VIDEO, false, false) returns
         * R.mipmap.playbtn.
         */
        public static int getIcon(String type, boolean playable, boolean audioPlay){
        switch (type){
            case PDF: return R.mipmap.pdf;
            case NONE: return 0;
            case WORD: return R.mipmap.word;
            case EXCEL: return R.mipmap.excel;
            case TEXT: return R.mipmap.text;
            case PPT: return R.mipmap.ppt;
            case AUDIO:  return audioPlay?R.drawable.mviewer_videoplay:R.mipmap.audio;
            case PRESENTATION: return playable?R.drawable.mviewer_videoplay:R.mipmap.playbtn;
            case L_PRESENTATION: return playable?R.drawable.mviewer_videoplay:R.mipmap.playbtn;
            case P_PRESENTATION: return playable?R.drawable.mviewer_videoplay:R.mipmap.playbtn;
            case VIDEO: return playable?R.drawable.mviewer_videoplay:R.mipmap.playbtn;
            case FILE: default:return R.mipmap.file;
        }
    }

    /**
     * Only VIDEO differs from getIcon(), which would give playbtn; every other type falls through.
     */
    public int getDarkIcon() {
        switch (getType()){
            case VIDEO: return R.drawable.mviewer_videoplay;
            default: return getIcon();
        }
    }

    public String getUrl() {
        return url;
    }

    /**
     * Order matters. An rtmp url is never returned itself; the separately stored RTMPDownloadURL
     * is returned instead. A full url comes back unchanged. A relative url uses the imageUrl
     * override if set, else gets defimagedir prefixed, e.g. "a/b.jpg" becomes defimagedir +
     * "a/b.jpg".
     */
    public String getImageUrl() {
        if(getUrl().contains("rtmp://")) return getRTMPDownloadURL();
         if(Post.isFullUrl(getUrl())) return getUrl();
         else return imageUrl.length()>0?imageUrl:InternetReader.defimagedir + getUrl();
    }
    public void setImageUrl(String url){
            this.imageUrl = url;
    }

    String imageUrl = "";

    /**
     * Unlike getImageUrl, always prefixes blogfilehost, with no check for a full or rtmp url.
     */
    public String getAttachmentFullUrl() {
        return InternetReader.blogfilehost +getUrl();
    }

    /**
     * Goes through getDownloadPath, so calling it can also set the type.
     */
    public boolean exists() {
        return getDownloadPath().exists();
    }

    public void setUrl(String url) {
        this.url = url;
    }
    public void setOnAdvertCompletedListener(OnActionCompleteListener listener){
        onAdvertCompletedListener = listener;
    }
    public OnActionCompleteListener getOnAdvertCompletedListener(){
        return onAdvertCompletedListener;
    }
    public void setData(String data){
        this.data = data;
    }
    public String getData(){
        return data;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Also sets name to the last path segment, e.g. "/sdcard/x/clip.mp4" gives "clip.mp4"; a later
     * setName replaces it.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
        setName(new File(getFilePath()).getName());

    }

    /**
     * Takes the last component of splitting on "." and starts from FILE. Every check then runs in
     * order and each match overwrites the last, so the last matching substring wins. Because
     * contains is used, "docx" also matches "doc" and "3gpp" matches "3gp", with the same result.
     * Examples: "report.PDF" gives PDF, "clip.mp4" gives VIDEO, and "app.apk" stays FILE.
     */
    public void guessFileTypeFromName(String name){
        String[] components = Global.split(name,".");
        String guessedType = components[components.length -1];
        setType(FILE);

            if(guessedType.toLowerCase().contains("pdf")) setType(PDF);
            if(guessedType.toLowerCase().contains("doc")) setType(WORD);
            if(guessedType.toLowerCase().contains("docx")) setType(WORD);
            if(guessedType.toLowerCase().contains("ppt")) setType(PPT);
            if(guessedType.toLowerCase().contains("pptx")) setType(PPT);
            if(guessedType.toLowerCase().contains("xls")) setType(EXCEL);
            if(guessedType.toLowerCase().contains("xlsx")) setType(EXCEL);
            if(guessedType.toLowerCase().contains("jpg")) setType(IMAGE);
            if(guessedType.toLowerCase().contains("jpeg")) setType(IMAGE);
            if(guessedType.toLowerCase().contains("png")) setType(IMAGE);
            if(guessedType.toLowerCase().contains("gif")) setType(IMAGE);
            if(guessedType.toLowerCase().contains("mp3")) setType(AUDIO);
            if(guessedType.toLowerCase().contains("aac")) setType(AUDIO);
            if(guessedType.toLowerCase().contains("wav")) setType(AUDIO);
            if(guessedType.toLowerCase().contains("3gp")) setType(VIDEO);
            if(guessedType.toLowerCase().contains("3gpp")) setType(VIDEO);
            if(guessedType.toLowerCase().contains("mp4")) setType(VIDEO);
            if(guessedType.toLowerCase().contains("txt")) setType(TEXT);
            if(guessedType.toLowerCase().contains("csv")) setType(CSV);
        if(guessedType.toLowerCase().contains("zip")) setType(ZIP);
    }

    /**
     * On any failure it shows a toast through ManagedActivity and returns null, so callers must
     * check for null. The caller owns the returned stream and must close it.
     */
    public InputStream getInputStream(Context context){
        InputStream stream = null;
        try {
            // Media files are read from the file path, everything else through the content resolver
            if(getType().equals(AUDIO) || getType().equals(VIDEO) || getType().equals(IMAGE))      stream= new FileInputStream ( new File(getFilePath()));
            else  stream= context.getContentResolver().openInputStream(getUri());
        }catch (Exception ex) {
            ManagedActivity.getInstance().toast("Unable to process file");
            stream = null;
        }
        return  stream;
    }

    /**
     * Media types use File.length, which is 0 for a missing file. Other types ask RealPathUtils
     * for the size behind the uri.
     */
    public long getFileSize(Context context) {
        long fileSize = 0;

        if(getType().equals(AUDIO) || getType().equals(IMAGE) ||getType().equals(VIDEO)){
            File file = new File(getFilePath());
            fileSize = file.length();
        }else{
           fileSize = RealPathUtils.querySize( context.getContentResolver(),getUri());
        }
        return fileSize;
    }

    /**
     * Here only AUDIO reads from the file path, unlike getInputStream, which also reads images and
     * video that way. Bytes are copied one at a time and decoded with the platform default
     * charset. If the stream cannot be opened, the exception text is returned in place of the
     * content.
     */
    private String readText(Context context){
        String readString = "";
        try {
            InputStream in;
            if(getType().equals(AUDIO))
             in=new FileInputStream ( new File(getFilePath()));
            else
             in= context.getContentResolver().openInputStream(getUri());
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int i ;
            try {
                i = in.read();
                while (i != -1)
                {
                    outputStream.write(i);
                    i = in.read();
                }
                in.close();
            } catch (IOException e) {

                e.printStackTrace();
            }
            readString = outputStream.toString();

        }catch (Exception ex) {
            ex.printStackTrace();
            readString = ex.toString();
        }
        return  readString;
    }



    /**
     * Images pass whatever their size. Other files must be strictly under 5283920 bytes measured
     * through the uri. An empty uri string returns false without trying the file. A null uri
     * throws inside the try and falls back to the length of the file at filePath.
     */
    public boolean isAcceptable(Context context) {
        if(getType().equals(IMAGE)) return  true;
        try {
            if (getUri().toString().length() > 0) {
                return RealPathUtils.querySize(context.getContentResolver(), getUri()) < 5283920;
            }
        }catch (Exception ex){
            // No usable uri, fall back to the file on disk
            try {
                if(new File(getFilePath()).length()<5283920) return true;
            }catch (Exception e){

            }
        }
         return false;
    }

    public boolean isNotEmpty() {
        return !getType().equals(NONE);
    }

    public boolean isImage() {
        if(getType().equals(IMAGE)) return true;
        return false;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * getFrameAtTime takes microseconds, so capture(context, 1) asks for the frame near 1000 µs.
     * setDataSource parses filePath as a uri and throws on a source it cannot open;
     * getVideoSnapShotAsString catches that.
     */
    Bitmap capture(Context context,int second) {
        if (mediaMetadataRetriever == null) {
            mediaMetadataRetriever = new MediaMetadataRetriever();
        }

        mediaMetadataRetriever.setDataSource(context, Uri.parse(getFilePath()));
        Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(second*1000);

        if(bitmap==null) return null;
        return bitmap;
    }

    /**
     * Same shared retriever, but for any given path. Takes the frame near 1000 µs and returns null
     * when none is found.
     */
    public static Bitmap getSnapshot(Context context,String path){
        if (mediaMetadataRetriever == null) {
            mediaMetadataRetriever = new MediaMetadataRetriever();
        }

        mediaMetadataRetriever.setDataSource(context, Uri.parse(path));
        Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(1000L);

        if (bitmap == null) return null;
        return bitmap;
    }
    public  String getVideoSnapShotAsString(Context context) {
        return getVideoSnapShotAsString(context,false);
    }

    /**
     * Returns the duration metadata in milliseconds as a decimal string, e.g. "83000". Missing
     * metadata makes parseLong throw, and nothing here catches it.
     */
    public  String getVideoLengthAsString(Context context) {
        if (mediaMetadataRetriever == null) {
            mediaMetadataRetriever = new MediaMetadataRetriever();
        }

        mediaMetadataRetriever.setDataSource(context, Uri.parse(getFilePath()));
        long timeInmillisec = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        return timeInmillisec+"";
    }

    /**
     * Any failure in capture or encoding gives "", so an empty string means no thumbnail.
     */
    public  String getVideoSnapShotAsString(Context context, boolean upload) {
        try {

            Bitmap bitmap = capture(context, 1);
            try {
                return getVideoSnapShotAsString(context,bitmap,upload);
            }catch (Exception ex){
                return "";
            }


        } catch (Exception e) {
            return "";
        }
    }

    public static String getVideoSnapShotAsString(Context context, Bitmap bitmap){
        return getVideoSnapShotAsString(context, bitmap, false);
    }
    /**
     * Writes the bitmap as a full-quality JPEG to upl.jpg at the external storage root; each call
     * overwrites that one file. It then passes that path to ImageLoadingUtils.compressImage with
     * 20, or 500 when uploading, as both size arguments, and Base64-encodes the result. A null
     * bitmap throws and yields "".
     */
    public static String getVideoSnapShotAsString(Context context, Bitmap bitmap, boolean upload) {
        try {

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            File outputThumb = new File(Environment.getExternalStorageDirectory(), "upl.jpg");
            FileOutputStream fo = new FileOutputStream(outputThumb);
            fo.write(byteArray);
            fo.close();
            // Small preview by default, larger image when uploading
            int size = 20;
            if (upload) size = 500;
            MyBase64 base64 = new MyBase64();
            byte[] inal = ImageLoadingUtils.compressImage(outputThumb.getAbsolutePath(),(float)size,(float)size);
            return base64.encode(inal);

        } catch (Exception e) {
            return "";
        }

    }

    public String getVideoSnapshotUrl() {
        return videoSnapshotUrl;
    }
    /**
     * Always prefixes blogimagedir, with no full-url check.
     */
    public String getVideoSnapshotFullUrl() {
        return InternetReader.blogimagedir + videoSnapshotUrl;
    }

    public void setVideoSnapshotUrl(String videoSnapshotUrl) {
        this.videoSnapshotUrl = videoSnapshotUrl;
    }

    /**
     * Builds a throwaway attachment named "a." plus the extension, e.g. "a.pdf", so
     * guessFileTypeFromName sees the extension after the dot.
     */
    public static int getIconFromExtension(String string) {
        Attachment attachment = new Attachment();
        attachment.guessFileTypeFromName("a."+string);
        return attachment.getXMPPIcon();
    }

    public int getXMPPIcon() {
        return 0;
    }

    public boolean isHashTag() {
        return getName().startsWith("#");
    }

    public boolean isAudio() {
        return getType().equalsIgnoreCase(AUDIO);
    }

    /**
     * Same check as exists(), with the same possible type change.
     */
    public boolean isDownloaded() {
        return getDownloadPath().exists();

    }
    /**
     * When set through setDownloadPath, this file is returned as is instead of the computed path.
     */
    File downloadPath = null;
    /**
     * Computed path is the app download path, then the type at call time, then a file name guessed
     * from the url; a video with a non-empty RTMPUrl takes its name from that instead. Because the
     * folder uses the type before the guess below, an untyped attachment first gets a "NONE"
     * folder and gets the guessed type's folder on later calls.
     */
    public File getDownloadPath() {
        Log.d("fgfgfgfgf","might load from rtmp name of "+getRTMPUrl()+">>>"+getUrl());
        File path = downloadPath;
        if(path==null) {
            path = new File(Global.getAppDownloadPath() + "/"+getType(),FileDownloader.guessFileNameFromUrl(isVideo()&&!getRTMPUrl().equalsIgnoreCase("")?getRTMPUrl():getUrl()));
        }
        // An untyped attachment takes its type from the file name here, so calling exists() or
        // isDownloaded() can set getType() afterwards; audio stays audio (a voice note is an .mp4).
        if (isAudio()) setType(AUDIO); else if (getType().equals(NONE)) guessFileTypeFromName(path.getName());
        Log.d("fgfgfgfgf","returnging "+path.getAbsolutePath()+"?>>>"+ManagedActivity.getInstance().getActivityName());
        return path;
    }

    public void setDownloadPath(File file) {
        downloadPath  = file;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    public void setUploaded(boolean uploaded) {
        isUploaded = uploaded;
    }

    public void setSnapShotName(String snapShotName) {
        this.snapShotName = snapShotName;
    }

    public String getSnapShotName() {
        return snapShotName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setAttachmentFileSize(String attachmentRawFileSize) {
        this.attachmentFileSize = attachmentRawFileSize;
    }

    public String getAttachmentFileSize() {
        return attachmentFileSize;
    }

    /**
     * Parses the stored byte count as a long. An empty value gives "", and non-numeric text throws
     * NumberFormatException.
     */
    public String getAttachmentFileSizeInMB() {
        String fileSizeInMB = "";
        if(getAttachmentFileSize().length() > 0){
            long  fileSize = Long.parseLong(getAttachmentFileSize());
            fileSizeInMB = getFileSize(fileSize);
        }
        return fileSizeInMB;
    }

    /**
     * digitGroups is the whole part of log base 1024 of size. Example: 1536 gives 1.058, so 1 and
     * "1.5 KB"; 1023 gives 0 and "1,023 B". Sizes of 1024^5 bytes or more give index 5, past the
     * units array.
     */
    public static String getFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public boolean isVideo() {
        return getType().equals(VIDEO);
    }

    public boolean hasFileSize() {
        return getAttachmentFileSize().length() > 0;
    }

    private boolean downloading;
    public void setDownloading(boolean b) {
        this.downloading = b;
    }

    /**
     * True if the local flag is set or DownloadTracker reports getImageUrl() as downloading.
     */
    public boolean isDownloading() {
        return downloading||DownloadTracker.getInstance(ManagedActivity.getInstance()).isDownloading(getImageUrl());
    }

    public void setVideoLength(String length) {
        this.videoLength = length;
    }

    /**
     * videoLength holds milliseconds. "83000" gives 83 seconds, which shows as "01:23". Minutes do
     * not roll into hours: "3720000" gives "62:00". Non-numeric text is returned unchanged.
     */
    public String getVideoLength() {
        try{
            long seconds = Long.parseLong(videoLength);
            seconds = seconds / 1000;
            long minutes = seconds/60;
            seconds = seconds%60;
            return String.format("%02d",minutes)+":"+String.format("%02d",seconds);

        }catch (Exception ex){
            return videoLength;
        }
    }

    /**
     * Same arithmetic as getVideoLength. A null argument throws inside the try, so "" is returned.
     */
    public static String formatTime(Long milliseconds){
        try {
            Log.d("asfsdfasdfkjsdf","formattig>>>"+milliseconds);
            milliseconds = milliseconds / 1000;
            long minutes = milliseconds / 60;
            milliseconds = milliseconds % 60;
            return String.format("%02d", minutes) + ":" + String.format("%02d", milliseconds);
        }catch (Exception ex){
        }

        return "";
    }



    public String getAttachmentRawFileSize() {
        return videoLength;
    }

    public void setPlaying(boolean b) {
        playing = b;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Audio duration comes from the same retriever and filePath path as video.
     */
    public String getAudioLengthAsString(Context context) {
        return getVideoLengthAsString(context);
    }

    public String getVideoAttachmentServerUrl() {
       return InternetReader.blogfilehost + getUrl();
    }

    public String getFullVideoUrl(ManagedActivity activity) {
        return getFullVideoUrl(activity, InternetReader.videoServer);
    }
    /**
     * The video server is used only when the account setting enables it. Then the override
     * fullVideoUrl wins, else videoserver plus the relative url. Otherwise it falls back to
     * getImageUrl and its rtmp, full-url and prefix rules.
     */
    public String getFullVideoUrl(ManagedActivity activity,String videoserver) {
        if(activity.getMyAccountSingleton().isUseVideoServer()) return fullVideoUrl.length()>0?fullVideoUrl:videoserver+getUrl();
         else return getImageUrl();
    }



    String fullVideoUrl = "";
    public void setOverrideFullVideoUrl(String fullVideoUrl) {
        this.fullVideoUrl = fullVideoUrl;
    }
    String overrideImageUrl="";

    public void setOverrideImageUrl(String url) {
        this.overrideImageUrl = url;
    }

    /**
     * A non-empty override wins; otherwise the snapshot name goes through Image.checkHttp.
     */
    public String getVideoSnapshotUrlFromName() {
        if(overrideImageUrl.length()>0)return overrideImageUrl;
        else {
            Log.d("ghhghghghg", "loading snapshot>>>" + Image.checkHttp(getSnapShotName()));
            return Image.checkHttp(getSnapShotName());
        }
    }

    public boolean getIsSelected(){
        return isSelected;
    }

    public void setIsSelected(boolean value){
        isSelected = value;
    }

    public void setRTMPUrl(String rtmpUrl) {
        this.RTMPUrl = rtmpUrl;

    }

    public String getRTMPUrl() {
        return RTMPUrl;
    }
    public void setRTMPDownloadURL(String rtmpUrl) {
        this.RTMPDownloadURL = rtmpUrl;

    }

    public String getRTMPDownloadURL() {
        return RTMPDownloadURL;
    }

    public boolean isIgnoreSetUp() {
        return ignoreSetUp;
    }

    public Attachment setIgnoreSetUp(boolean ignoreSetUp) {
        this.ignoreSetUp = ignoreSetUp;
        return this;
    }

    /**
     * Only VIDEO and AUDIO count, compared ignoring case, unlike isVideo, which is case-sensitive.
     */
    public boolean isDownloadable() {
        return getType().equalsIgnoreCase(VIDEO)||getType().equalsIgnoreCase(AUDIO);
    }

    public void setIsAdvert(boolean b) {
        isAdvert = b;
    }
    public boolean getIsAdvert(){
        return isAdvert;
    }

    public boolean isSkipAdvert() {
        return skipAdvert;
    }

    public void setSkipAdvert(boolean skipAdvert) {
        this.skipAdvert = skipAdvert;
    }
    public void setRecentlyUploaded(boolean publish) {
        this.recentlyUploaded = publish;
    }

    public boolean getRecentlyUploaded() {
        return recentlyUploaded;
    }

    public void setOriginalFilePath(String filePath) {
        this.originalFilePath = filePath;
    }
    public String getOriginalFilePath() {
        return originalFilePath;
    }

    /**
     * Extension lists that include the leading dot.
     */
    public static final String[] AUDIO_FILTER = {".mp3",".aac"};
    public static final String[] VIDEO_FILTER = {".mp4"};

    /**
     * Returns the last "/" segment of getImageUrl, e.g. ".../files/clip.mp4" gives "clip.mp4", so
     * an rtmp attachment yields its download url's name. If splitting throws, the whole url is
     * returned.
     */
    public String getExtractedFileName() {
        String extractedName = "";
        if(getImageUrl().contains("/")) {
            try{
                String[] urlComponent = Global.split(getImageUrl(),"/");
                extractedName = urlComponent[urlComponent.length-1];
            }catch (Exception ex){
                extractedName = getImageUrl();
            }
        }
        else extractedName = getImageUrl();
        return extractedName;
    }


    public int getVideoIcon() {
        return 0;
    }
}
