/*
 * Plays a recorded lesson: a video whose timeline drives slide changes and the replay of
 * whiteboard drawing, shown next to a list of text and image slides and a comment panel. refreshUI
 * either reuses the static lesson and post from the last load of the same id or fetches them.
 * loadActivity then parses the content into slides, loads the drawing data in the background and
 * chooses between offline playback of a decrypted download and online playback through the caching
 * proxy. Once the player is prepared, a 10 ms timer posts UPDATE_VIEW to a handler, which reads
 * the player position plus offsetMilliseconds, replays drawing up to that time and moves to any
 * slide recorded at it. Landscape and portrait presentations are handed to their own activities
 * when playback starts, and downloading, adverts, seeking by slide and orientation changes all
 * work on the same playback fields.
 */
package com.norvivia.newlms.SmartLesson;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.easyandroidanimations.library.Animation;
import com.easyandroidanimations.library.AnimationListener;
import com.easyandroidanimations.library.SlideInAnimation;
import com.easyandroidanimations.library.SlideOutAnimation;
import com.google.android.material.snackbar.Snackbar;
import com.inthecheesefactory.thecheeselibrary.widget.AdjustableImageView;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Events.PublishAdvertEvent;
import com.norvivia.newlms.Objects.FetchDownloadManager;
import com.norvivia.newlms.Objects.FileDownloader;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Timeline.CommentFragment;
import com.norvivia.newlms.Timeline.HashTagProcessor;
import com.norvivia.newlms.Timeline.NewFullPostActivity;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.CountdownTimer;
import com.norvivia.newlms.Utils.DownloadManagerActivity;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.GeneralFileDownloader;
import com.norvivia.newlms.Utils.ImageLoadingUtils;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.OnStreamProgressChangedListener;
import com.norvivia.newlms.Utils.TaskLoader;
import com.norvivia.newlms.Utils.TimerTickListener;
import com.norvivia.newlms.Utils.VideoAdvertProcessor;
import com.norvivia.newlms.Utils.VideoDownloader;
import com.norvivia.newlms.VideoPlayers.SimpleOrientationListener;
import com.norvivia.newlms.VideoPlayers.Video;
import com.obrolin.touchdraw.TouchDrawView;
import com.squareup.picasso.Callback;
import com.tonyodev.fetch2.Status;

import de.hdodenhof.circleimageview.CircleImageView;

import info.abdolahi.CircularMusicProgressBar;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tcking.github.com.giraffeplayer2.GiraffePlayer;
import tcking.github.com.giraffeplayer2.PlayerListener;
import tcking.github.com.giraffeplayer2.VideoControlListener;
import tcking.github.com.giraffeplayer2.VideoView;

import tv.danmaku.ijk.media.player.IjkTimedText;

/**
 * Acts as its own seek bar listener, so a user drag on either seek bar only raises a toast. It is
 * also the cache listener that startPlayBack registers for the video URL. isReadOnly reports true
 * to the inherited whiteboard code.
 */
public class FullPresentationViewerActivity extends WhiteBoardActivity implements SeekBar.OnSeekBarChangeListener, CacheListener {

    /**
     * Message code the playback timer sends on each tick; the handler built in
     * setUpWhiteBoardAction acts only on this code.
     */
    private static final int UPDATE_VIEW = 1001;
    /**
     * Static, so the lesson and its post outlive this activity instance; refreshUI reuses them
     * when the requested id matches lastLoadedPostID instead of fetching again.
     */
    static News currentNews;
    static Post currentPostLoaded;
    /**
     * Tracks the orientation this class last requested, not the device's measured orientation;
     * onCreate resets it because the static value would otherwise carry over from an earlier
     * instance.
     */
    public static boolean isLandscape;
    /**
     * Id of the lesson held in currentNews; it starts empty, so the first refreshUI with a real id
     * fetches. Reopening the same id takes the passive path; a different id fetches again.
     */
    public static String lastLoadedPostID = "";
    TextView downloadText;
    CircularMusicProgressBar circularMusicProgressBar;
    ImageView downloadIcon;
    /**
     * Returns false here, so startPlayBack hands landscape and portrait presentations to their own
     * activities; an override returning true keeps playback in the current screen.
     */
    public boolean isLandscapeView(){ return false; }
    ProgressDialog progressDialog;
    /**
     * Set when manageOrientation forced portrait because the board became visible, so that it can
     * return to landscape once the board is gone again.
     */
    boolean isAutoPortraitPerformed = false;
    /**
     * Set after a download succeeds, so the reload that follows starts the decrypted video by
     * itself; playOfflineVideo clears it after clicking play.
     */
    boolean autoStartVideo = false;
    Toolbar toolbar;
    AutoLinkTextView lessonnote;
    ImageView imagerx;
    RecyclerView recyclerView,recyclerView2;
    DynamicRecyclerAdapter dynamicRecyclerAdapter;
    CommentFragment commentFragment;
    CountdownTimer ctimer;
    ProgressBar progressBar,mainProgressBar;
    TextView txt_current_duration;
    TextView txt_total_duration;
    SeekBar seek_bar;
    /**
     * The lesson's video attachment. processContent keeps the last video in the attachment list,
     * and the field stays null when there is none, in which case download setup is skipped.
     */
    Attachment currentVideo;
    /**
     * Index into textAttachments of the slide being shown.
     */
    int currentSlidePosition =0;
    /**
     * Guards the fast-forward button animation, so a new tap during the slide-in and countdown
     * does not start a second one.
     */
    boolean isAnimationOngoing = false;
    /**
     * Static, so the touch handling in initUI and the playback code share one view; it is assigned
     * in setUpVideo.
     */
    public static VideoView videoView;
    /**
     * Side length in dp of the square video overlay: 50 in portrait, 100 in landscape. It is
     * applied again when an advert finishes.
     */
    public int currentVideoSize = 50;
    /**
     * Works with playBackRetryCount to control how the control listener's onError retries
     * playback.
     */
    boolean retriedPlaying = false;
    boolean isPaused = false;
    boolean isEnlarged = false;
    /**
     * Counts consecutive retry starts. startPlayBack gives up after ten and resets it, and a
     * normal start also sets it to zero.
     */
    int playBackRetryCount =0;
    int offset = 0;
    /**
     * Last slide time in the drawing data minus the video length; adding it to the player position
     * gives the drawing-database time (see calculateOffset).
     */
    int offsetMilliseconds = 0;
    /**
     * Most recent timeline value, in drawing-database time, computed by the UPDATE_VIEW handler.
     */
    int databaseTime = 0;
    /**
     * Slides in display order: the text slides split from the lesson content (id "-1") come first,
     * then the image attachments. The list backs the adapter shared by both recycler views, so
     * every change must be followed by notifyDataSetChanged.
     */
    private final ArrayList<Attachment> textAttachments = new ArrayList<>();

    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before anything else because refreshUI shows it straight away; it is dismissed
        // when loadActivity's task completes.
        progressDialog = new ProgressDialog(this);
        preProcess();
        isLandscape = false;
        setOrientation();
        setUpAudioView();
        // initUI sets the layout and then calls refreshUI, so loading the lesson is the last step
        // of onCreate.
        initUI();
    }

    @Override
    public void onBackPressed() {
        // In landscape the first back press only returns to portrait; a second press finishes the
        // activity.
        if(isLandscape){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isLandscape = false;
            return;
        }
        finish();
    }

    @Override
    public void manageOrientation(){
        // Example: in landscape with the board shown, the first branch requests portrait and sets
        // the flag. Later, with the board gone and still in portrait, the second branch requests
        // landscape and clears the flag.
        if(isLandscape && (board.getVisibility() == View.VISIBLE)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isLandscape = false;
            isAutoPortraitPerformed = true;
        }
        if(!isLandscape && (board.getVisibility() == View.GONE) && isAutoPortraitPerformed){
            isAutoPortraitPerformed = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isLandscape = true;
        }
    }
    /**
     * True after playback completes or goes idle; the next startPlayBack then rewinds to the first
     * slide and rebuilds the player through setUpVideo.
     */
    boolean isPlayed = false;

    void initUI(){
       // The content view must be set before any findViewById below; an override of setLayout can
       // swap in a different layout.
       setLayout();
        downloadIcon = findViewById(R.id.dbtn);
        toolbar =  findViewById(R.id.toolbar);
        downloadText =  findViewById(R.id.download_text);
        circularMusicProgressBar =  findViewById(R.id.album_art);
        // Both the mover icon and the video surface drag the video layout. Any failure here, such
        // as a view missing from the layout, is ignored so the rest of the setup still runs.
        try{
            View videoLayout = findViewById(R.id.videoLayout);
            findViewById(R.id.mover_icon).setOnTouchListener((view, motionEvent) -> DraggableView.DragVideoLayout(videoLayout,motionEvent));
            videoView.overrideTouchListener((view, motionEvent) -> DraggableView.DragVideoLayout(videoLayout,motionEvent));
        }catch (Exception e){
        }

        setSupportActionBar(toolbar);
        // Keeps the screen on for the whole lesson, in either orientation.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The toolbar must become the action bar before this, because setUpToolbar later reads
        // getSupportActionBar.
        refreshUI();
        // Toggles between requested portrait and landscape; changeConfig resizes the layout when
        // the configuration change reaches onConfigurationChanged.
        findViewById(R.id.xapp_video_fullscreen).setOnClickListener(view -> {
            if(isLandscape){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                isLandscape = false;
            }else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                isLandscape = true;
            }
        });
    }

    public void setLayout() {
        setContentView(R.layout.activity_full_presentation_viewer);
    }

    public void setOrientation(){
        // The orientation callback is empty; the listener is enabled but not kept in a field.
        SimpleOrientationListener mOrientationListener = new SimpleOrientationListener(this) {
            @Override
            public void onSimpleOrientationChanged(int orientation) {
            }
        };
        mOrientationListener.enable();
    }

    /**
     * Hook that runs in onCreate before any view or data setup; empty here.
     */
    public void preProcess() {
    }

    @Override
    public void setUpCommentView(Post post) {
        // Builds a new comment fragment for the post and swaps it into the R.id.insert container,
        // which changeConfig hides in landscape. The owner id and the serialized post are passed
        // as arguments.
        commentFragment = new CommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", post.getId());
        bundle.putString("content", post.getContent());
        bundle.putString("type", post.getType());
        bundle.putString("user", post.getUser().getFullName().trim());
        bundle.putString("title", post.getTitle());
        bundle.putString("post", post.toString());
        bundle.putString("event", "timeline");
        bundle.putString("addheader", "false");
        bundle.putBoolean("shouldaddheader", false);
        bundle.putString("ownerid",post.getUser().getId());
        commentFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        int titleId = R.id.insert;
        // A commit that throws, for example after the activity state has been saved, is ignored.
        try {
            transaction.replace(titleId, commentFragment, "commentf").commit();
        } catch (Exception e) {
        }
    }

    /**
     * Fills the custom toolbar from the post's group: avatar, group name as title, online count as
     * subtitle. It needs the setSupportActionBar call from initUI, because getSupportActionBar
     * returns null without one.
     */
    final void setUpToolbar(Post post) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        CircleImageView xsenderImage =  findViewById(R.id.xsenderImage);
        global.loadWebImage(
                xsenderImage,
                post.getGroup().getImageUrl(),
                this,
                R.drawable.user,
                50);
        setTitle(post.getGroup().getName());
        getNumOnline();
        // Tapping the toolbar fetches the group by id and opens it; the boolean flags are passed
        // to ActionUtil unchanged.
        toolbar.setOnClickListener(v -> new ActionUtil(FullPresentationViewerActivity.this).getGroup(
                post.getGroup().getId(),
                o -> ((Group) o).viewGroup(FullPresentationViewerActivity.this),
                false,
                true,
                true,
                true));
    }
    @Override
    public void onResume() {
        // Refreshes the online count each time the screen comes back to the foreground; nothing
        // happens until currentNews is loaded.
        super.onResume();
        getNumOnline();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes into the custom toolbar title view; if that view is absent the call throws and
        // the platform title is set instead.
        try {
            ((TextView) findViewById(R.id.toolbar_title)).setText(title);
        } catch (Exception e) {
            super.setTitle(title);
        }
    }

    void setSubtitle(String subtitle) {
        // Makes the subtitle view visible before setting its text, so the first call also reveals
        // it.
        TextView toolbar = findViewById(R.id.toolbar_subtitle);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setText(subtitle);
    }

    private void getNumOnline() {
        // Runs only once a lesson is loaded, because the group id comes from currentNews. The
        // server reply is read as an integer count and shown as the subtitle; a failed request
        // shows a connection message instead.
        if (currentNews != null) {
            InternetReader reader = new InternetReader(this);
            reader.setOnInternetCompleteListener(o -> setSubtitle(Post.formatText(Global.getIntegerValue(o),"student") + " online"));
            reader.addParams("groupid", currentNews.getGroupId());
            reader.setUrl("schoolfunctions.php?getcountonline=true");
            reader.setShowProgress(false);
            reader.setProgressMessage("Loading comments");
            Log.d("ssssss", "current url is " + reader.getUrl());
            reader.start();
            reader.setOnErrorListener(error -> setSubtitle("Could not connect..."));
        }
    }

    @Override
    public void refreshUI() {
        // The dialog stays up in both branches until loadActivity's background task completes.
        progressDialog.setMessage("Setting up lesson");
        progressDialog.show();
        // The lesson id arrives as the "id" intent extra. If it is missing, equalsIgnoreCase(null)
        // returns false and the fetch path runs.
        String commentid = getIntent().getStringExtra("id");
        if(lastLoadedPostID.equalsIgnoreCase(commentid)){
            // Passive path: isDataLoaded tells loadActivity not to upload the drawing data again,
            // and the static lesson and post from the earlier load are reused.
            isDataLoaded = true;
            loadPassively();
        }else{
            isDataLoaded = false;
            // Fetch path: the lesson is fetched first. Its callback then starts the advert lookup,
            // the post fetch and loadActivity, which run independently of each other.
            new ActionUtil(getInstance()).fetchNews(commentid, object -> {
                currentNews = (News) object;
                lastLoadedPostID = currentNews.getId();
                // A lesson that is neither a landscape nor a portrait presentation turns the main
                // board off.
                if(!currentNews.isLandscapePresentation() && !currentNews.isPortraitPresentation()){
                    isMainBoardActive = false;
                    canUseMainBoard = false;
                }
                // An advert with a non-empty id is posted as a sticky event, so onMessageEvent
                // receives it whenever the lookup finishes.
                VideoAdvertProcessor.getAdvert(currentNews.getId(), false, objectx -> {
                    if(!VideoAdvertProcessor.currentAdvert.getId().equalsIgnoreCase("")){
                        EventBus.getDefault().postSticky(new PublishAdvertEvent(VideoAdvertProcessor.currentAdvert));
                    }
                });

                // The post is needed only for the toolbar and the comments. The TaskLoader's
                // runTask does no work; its onComplete is where the toolbar and comment view are
                // built.
                new ActionUtil(FullPresentationViewerActivity.this).fetchNotification(
                        getIntent().getStringExtra("id"),
                        o -> {
                            currentPostLoaded = (Post)o;
                            TaskLoader loader = new TaskLoader(2, this, new TaskLoader.OnTaskActionCompleteListener() {
                                @Override
                                public void onPreExecute() {
                                }

                                @Override
                                public void onProgress(int position) {

                                }

                                @Override
                                public void onComplete(Object result) {
                                    setUpToolbar(currentPostLoaded);
                                    setUpCommentView(currentPostLoaded);
                                }

                                @Override
                                public Object runTask() {
                                    return null;
                                }
                            });
                            loader.start();
                        },false,"");
                // Slides and video start loading without waiting for the post fetch to finish.
                loadActivity(result -> {
                    processExtra();
                });

            }, false,"");
        }

    }

    private void loadPassively() {
        // Applies the same board rule as the fetch path to the cached lesson. It relies on
        // currentPostLoaded having been set by the earlier fetch of this id.
        if(!currentNews.isLandscapePresentation() && !currentNews.isPortraitPresentation()){
            isMainBoardActive = false;
            canUseMainBoard = false;
        }
        setUpToolbar(currentPostLoaded);
        setUpCommentView(currentPostLoaded);
        loadActivity(result -> {
            processExtra();
        });
    }

    /**
     * Hook called once the lesson content has been processed and a video source set up; empty
     * here.
     */
    public void processExtra(){}

    /**
     * Downloads the lesson video to its download path, showing progress on the circular bar, and
     * calls listener only on success. Tapping while a download of the same URL is running offers
     * to cancel it instead of starting another.
     */
    private void downloadLesson(Attachment currentVideo,OnActionCompleteListener listener) {
        circularMusicProgressBar.setVisibility(View.VISIBLE);
        downloadText.setVisibility(View.GONE);
        circularMusicProgressBar.startIndeterminate();
        if(getDownloadTracker().isDownloading(currentVideo.getImageUrl())){
            showAlert("Cancel download?", "Yes", "No", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    GeneralFileDownloader.getInstance(ManagedActivity.getInstance(),currentVideo.getImageUrl()).cancelDownload(currentVideo.getImageUrl());
                    circularMusicProgressBar.stopIndeterminate();
                    circularMusicProgressBar.setValue(0);
                }

                @Override
                public void onCancel() { }
            });
            return;
        }
        // A negative value is not treated as too little space, so the download goes ahead; only a
        // known free space below Global.MIN_SPACE_SIZE stops it.
        Long freeSpace = Global.getInternalAvailableSpace();
        Log.d("spasdjfasa","space sent bac >> "+freeSpace);
        if(freeSpace >= 0 && freeSpace < Global.MIN_SPACE_SIZE){
            toast("Insufficient space in internal memory");
            circularMusicProgressBar.stopIndeterminate();
            circularMusicProgressBar.setValue(0);
            return;
        }
        // Any earlier Fetch request for the URL is deleted first; the new download starts only
        // inside the delete callback, on the UI thread.
        FetchDownloadManager.getInstance(getInstance()).delete(currentVideo.getImageUrl(),result -> {
            runOnUiThread(() -> {
                new FileDownloader(
                        getInstance(),
                        currentVideo.getImageUrl(),
                        (object, filename) -> {
                            circularMusicProgressBar.setVisibility(View.GONE);
                            downloadText.setText("Saved Offline");
                            downloadIcon.setVisibility(View.GONE);
                            downloadText.setVisibility(View.VISIBLE);
                            listener.onComplete("");
                        }, string
                        -> {
                    circularMusicProgressBar.stopIndeterminate();
                    toast("Could not download");
                    downloadIcon.setVisibility(View.VISIBLE);
                    downloadText.setText("Download Lesson"+(currentVideo.hasFileSize() ?(" ("+currentVideo.getAttachmentFileSizeInMB()+")"):""));
                    downloadText.setVisibility(View.VISIBLE);
                    circularMusicProgressBar.setVisibility(View.GONE);
                },integer -> {
                    circularMusicProgressBar.stopIndeterminate();
                    circularMusicProgressBar.setValue(integer);
                    downloadText.setText("Downloading Lesson...");
                },true,false).setHttp(true).setPath(currentVideo.getDownloadPath().getAbsolutePath()).run();
            });
        });
        // Shown as soon as the download is requested, not when it ends; its action opens the
        // download manager screen.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.parent),"Lesson will start playing once download is complete",Snackbar.LENGTH_SHORT);
        snackbar.setAction("VIEW",view -> startActivity(DownloadManagerActivity.class));
        snackbar.show();
    }

    /**
     * Placeholder handler; setUpWhiteBoardAction replaces it with the one that processes
     * UPDATE_VIEW ticks from the timer.
     */
    Handler handler = new Handler();
    private void setUpDownload(Attachment currentVideo) {
        Log.d("slkfalfkjalsf",currentVideo.getRTMPDownloadURL());
        // After a successful download, autoStartVideo is set and loadActivity runs again, so the
        // reloaded lesson can take the offline branch and start playing.
        downloadText.setOnClickListener(view -> {
            downloadLesson(currentVideo,result -> {
                autoStartVideo = true;
                loadActivity(o -> {
                });
            });
        });
        downloadText.setText("Download Lesson"+(currentVideo.hasFileSize() ?(" ("+currentVideo.getAttachmentFileSizeInMB()+")"):""));
        FetchDownloadManager.getInstance(this).getRequest(currentVideo.getImageUrl(), object -> {
            // An existing file takes priority over any Fetch request status.
            if(currentVideo.getDownloadPath().exists()){
                downloadText.setText("Saved Offline");
                downloadIcon.setVisibility(View.GONE);
            }else{
                // A null status leaves the default label that was set above.
                if(object == null) {
                    return;
                }
                Status currentDownloadStatus = (Status)object;
                if(currentDownloadStatus == Status.COMPLETED){
                    downloadText.setText("Saved Offline");
                    downloadIcon.setVisibility(View.GONE);
                }
                if(currentDownloadStatus == Status.QUEUED){
                    circularMusicProgressBar.setVisibility(View.VISIBLE);
                    circularMusicProgressBar.startIndeterminate();
                }
                // With the file still absent, the download icon and the label with its size are
                // shown.
                if(!currentVideo.getDownloadPath().exists()){
                    downloadIcon.setVisibility(View.VISIBLE);
                    downloadText.setText("Download Lesson"+(currentVideo.hasFileSize() ?(" ("+currentVideo.getAttachmentFileSizeInMB()+")"):""));
                }
            }
        });
    }

    /**
     * Binds the lesson views and prepares the whiteboard, then runs a background task that loads
     * the drawing data. On completion it rebuilds the slides, shows the first one, sets up
     * downloading and passes listener to processContent, which calls it once a video source is set
     * up.
     */
    void loadActivity(OnActionCompleteListener listener) {
        ((TextView)findViewById(R.id.title_text)).setText(currentNews.getTitle());
        recyclerView = (RecyclerView) findViewById(R.id.attachment_recyclerx);
        recyclerView2 = (RecyclerView) findViewById(R.id.attachment_recycler2);
        lessonnote= findViewById(R.id.lessonnote);
        lessonnote.setAllColors(getRealColor(R.color.blue_700));
        lessonnote.setAutoLinkOnClickListener((endpoint, matchedText) -> new HashTagProcessor(FullPresentationViewerActivity.getInstance()).process(endpoint,matchedText));
        imagerx = findViewById(R.id.imagerx);
        setUpRecycler();
        setTitle("Lesson Preview");
        setSubtitle("Loading post");
        // Recording and the writer are switched off because this screen reports itself read-only.
        TouchDrawView.recordInput(false);
        TouchDrawView.disableWriter();
        setUpListeners();
        setUpPager();
        setUpWhiteBoard();
        // Must run before playback starts, since the timer posts to the handler created here.
        setUpWhiteBoardAction();
        TaskLoader loader = new TaskLoader( this, new TaskLoader.OnTaskActionCompleteListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgress(int position) {

            }

            @Override
            public void onComplete(Object result) {
                // Slides are rebuilt from the content on every load. The first slide is shown only
                // when the list is non-empty, because moveSlide(0) on an empty list would throw.
                processContent(currentNews.getContent(),listener);
                if(!textAttachments.isEmpty()){
                    moveSlide(0);
                }
                if(currentVideo != null){
                    setUpDownload(currentVideo);
                }
                // Dismisses the dialog shown by refreshUI.
                progressDialog.dismiss();
            }

            @Override
            public Object runTask() {
                // Parses the lesson instructions and manifest into drawing data in the background,
                // but only when refreshUI fetched the lesson; the passive path keeps the data
                // already loaded.
                if(!isDataLoaded){
                    uploadData(new ByteArrayInputStream(currentNews.getInstructions().getBytes()),currentNews.getManifest());
                }
                return null;
            }
        });
        loader.start();

    }

    /**
     * One adapter instance serves both lists: a vertical one and, when the layout has it, a
     * horizontal one. A missing second list makes the try block throw, and that is ignored.
     */
    private void setUpRecycler() {
        dynamicRecyclerAdapter = new DynamicRecyclerAdapter(this, textAttachments) {
            @Override
            public int getLayout() { return R.layout.new_blue_attachment_item_tiny_voice; }
            @Override
            public boolean isFiltered(Object item, String searchText) {
                return false;
            }
            @Override
            public void getView(int position, Object object, View itemView) {
                Attachment attachment = (Attachment) object;
                View wrapper = itemView.findViewById(R.id.wrapper);
                // The selected slide gets the green highlight; moveSlide and processImageClick set
                // the flag and notify the adapter.
                wrapper.setBackgroundColor(FullPresentationViewerActivity.this.getRealColor(attachment.getIsSelected() ? R.color.review_green : R.color.transparent));
                TextView slidecounter = itemView.findViewById(R.id.slidecounter);
                // Shown 1-based, so position 0 reads "1".
                slidecounter.setText(""+(position+1));
                AdjustableImageView adjustableImageView = itemView.findViewById(R.id.imageView21);
                adjustableImageView.setOnClickListener(v -> processImageClick(attachment,position));
                // Text slides created by processContent carry id "-1" and show a note icon with a
                // fixed label instead of an image.
                if(attachment.getId().equalsIgnoreCase("-1")){
                    TextView name = (TextView) itemView.findViewById(R.id.name);
                    TextView size = (TextView) itemView.findViewById(R.id.size);
                    size.setVisibility(View.GONE);
                    name.setText("View Slide");
                    itemView.findViewById(R.id.progressBar7).setVisibility(View.GONE);
                    adjustableImageView.setImageResource(R.drawable.lesson_note);
                    adjustableImageView.setVisibility(View.VISIBLE);
                    return;
                }
                // Types other than IMAGE get no thumbnail loaded.
                if(attachment.getType().equalsIgnoreCase("IMAGE")){
                    loadPhoto(attachment,adjustableImageView,itemView.findViewById(R.id.progressBar7));
                }
            }
        };
        recyclerView.setAdapter(dynamicRecyclerAdapter);
        recyclerView.setLayoutManager(getLayoutManager());
        try {
            recyclerView2.setAdapter(dynamicRecyclerAdapter);
            recyclerView2.setLayoutManager(dynamicRecyclerAdapter.getHorizontalLayoutManager());
        } catch (Exception e){
        }
    }

    /**
     * Overridable layout manager for the main list; the default is vertical.
     */
    public RecyclerView.LayoutManager getLayoutManager() {
        return dynamicRecyclerAdapter.getVerticalLayoutManager();
    }

    /**
     * Handles a tap on a slide thumbnail. It selects the slide, offers the fast-forward button to
     * jump the video to the time that slide appeared, and shows the slide as an image or as its
     * text in the lesson note. Unlike moveSlide, it does not update the whiteboard.
     */
    private  void processImageClick(Attachment attachment,int position){
        clearSelections();
        showFastForwardButton(position);
        attachment.setIsSelected(true);
        lessonnote.setVisibility(View.VISIBLE);
        if(attachment.isImage()){
            loadPhoto(attachment, imagerx,findViewById(R.id.progressBar7));
            imagerx.setVisibility(View.VISIBLE);
            lessonnote.setVisibility(View.GONE);
        } else {
            imagerx.setVisibility(View.GONE);
        }
        lessonnote.setText(attachment.getName());
        currentSlidePosition = position;
        try{
            dynamicRecyclerAdapter.notifyDataSetChanged();
        }catch (Exception e){

        }

    }

    private void showFastForwardButton(int currentRecorderPosition) {
        View mover = findViewById(R.id.mover);
        // Converts the slide's recorded time into video time by subtracting the offset. Example: a
        // slide recorded at 30000 with offsetMilliseconds -2000 gives vitime 32000.
        int vitime = drawingDatabaseHelper.findTimeFromPosition(currentRecorderPosition) - offsetMilliseconds;
        Log.d("sdfasdfasdfasdf", "vitime found is " + vitime+">>"+pendingSeekTime+">>>>"+isAnimationOngoing);
        // The click target is updated on each call, even when the guard below skips the animation,
        // so the button seeks to the most recently tapped slide. A vitime equal to -1 makes the
        // click do nothing. Before seeking, pendingSeekTime is cleared so that seekVideoTo is not
        // blocked.
        mover.setOnClickListener(view -> {
            if (vitime == -1) {
                return;
            }
            pendingSeekTime = 0;
            seekVideoTo(vitime);
        });
        // Only one slide-in and countdown runs at a time; isAnimationOngoing is cleared when the
        // slide-out ends.
        if(isAnimationOngoing){ return; }
        isAnimationOngoing = true;
        mover.setVisibility(View.INVISIBLE);

        // The countdown is created once and reused through reset(); when it completes, the button
        // slides out.
        if (ctimer == null) {
            ctimer = new CountdownTimer(2,
                    1000,
                    new TimerTickListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onTick() {
                        }

                        @Override
                        public void onComplete() {
                            new SlideOutAnimation(mover).setDirection(3).setDuration(500).setListener(new AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    isAnimationOngoing = false;
                                }
                            }).animate();
                        }
                    });
        }
        // The countdown starts only after the slide-in finishes.
        new SlideInAnimation(mover)
                .setDirection(3)
                .setListener(animation -> ctimer.reset().run())
                .setDuration(500)
                .animate();
    }

    /**
     * Loads the attachment image with a blurred placeholder. The optional progress bar is shown
     * while loading and hidden on success or error; a null progress bar is allowed.
     */
    private void loadPhoto(Attachment attachment, ImageView imageView21, ProgressBar progressBar) {
        if(progressBar != null){ progressBar.setVisibility(View.VISIBLE); }
        global.loadWebImage(
                imageView21,
                Image.checkHttp(attachment.getImageUrl()),
                getInstance(),
                new Callback() {
                    @Override
                    public void onSuccess() {
                        if(progressBar != null){ progressBar.setVisibility(View.GONE); }
                    }
                    @Override
                    public void onError() {
                        if(progressBar != null){ progressBar.setVisibility(View.GONE); }
                    }
                },
                R.drawable.one_direction_blur
        );
    }

    @Override
    public void publishMediaProgress(int currentProgress) {
        int totalDurationInSeconds = currentProgress / 1000;
        int currentMinutes = totalDurationInSeconds / 60;
        int currentSeconds = totalDurationInSeconds % 60;
        String value =
                String.format("%02d", currentMinutes) +
                        ":" +
                        String.format("%02d", currentSeconds);
        txt_current_duration.setText(value);
        txt_current_duration_full.setText(value);
        seek_bar.setProgress(currentProgress);
        seek_bar_full.setProgress(currentProgress);
        Log.d("sdfasdfasdfasdf", "seekbr progress " + currentProgress+">>>"+value+">>>>"+seek_bar.getMax()+">>>>"+offsetMilliseconds);

        // Every slide position recorded for this time is shown in turn, so the last one stays on
        // screen; empty entries are skipped.
        ArrayList<String> slidePositions = drawingDatabaseHelper.findSlidePositionsWithTime(String.valueOf(currentProgress));

        if(slidePositions.size() > 0){
            Log.d("asdflajsdflkasjdf","pending seek time is "+pendingSeekTime+">>>>"+slidePositions.size());
        }

        for(String slidePosition : slidePositions){
            if(slidePosition.isEmpty()){ continue; }
            moveSlide(Global.getIntegerValue(slidePosition));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeConfig(newConfig);
    }
    /**
     * Resizes for the new orientation. Landscape goes fullscreen, hides the toolbar and comments,
     * gives both cards the full height with card 74 dp wide and card2 the remaining width, and
     * grows the video to 100 dp. Portrait restores the toolbar and comments, a 270 dp card height
     * and a 50 dp video. Other orientation values change nothing.
     */
    public void changeConfig(Configuration configuration){

        CardView card2 = (CardView) findViewById(R.id.card2);
        CardView card = (CardView) findViewById(R.id.card);
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            toolbar.setVisibility(View.GONE);
            findViewById(R.id.insert).setVisibility(View.GONE);
            card2.getLayoutParams().height = getHeight();
            card.getLayoutParams().height = getHeight();
            card.getLayoutParams().width = ImageLoadingUtils.dpToPx(74,getInstance());
            card2.getLayoutParams().width = getWidth() - ImageLoadingUtils.dpToPx(74,getInstance());
            // currentVideoSize is stored so that onAdvertCompleted restores the same size.
            currentVideoSize = 100;
            int heightx = ImageLoadingUtils.dpToPx(currentVideoSize ,this);
            videoView.getLayoutParams().width = heightx;
            videoView.getLayoutParams().height = heightx;
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            toolbar.setVisibility(View.VISIBLE);
            findViewById(R.id.insert).setVisibility(View.VISIBLE);
            int normalHeight = ImageLoadingUtils.dpToPx(270,getInstance());
            card2.getLayoutParams().height = normalHeight;
            card.getLayoutParams().height = normalHeight;
            card2.getLayoutParams().width = getWidth() - ImageLoadingUtils.dpToPx(74,getInstance());
            card.getLayoutParams().width = ImageLoadingUtils.dpToPx(74,getInstance());
            currentVideoSize = 50;
            lessonnote.setTextSize(16);
            int heightx = ImageLoadingUtils.dpToPx(currentVideoSize,this);
            videoView.getLayoutParams().width = heightx;
            videoView.getLayoutParams().height = heightx;
        }
    }

    private void checkCachedState() {
        HttpProxyCacheServer proxy = Global.getProxy(getInstance());
        proxy.isCached(currentVideo.getImageUrl());
    }

    /**
     * playBtn starts playback through startPlayBack, mainplayBtn forwards to it, and btn_play
     * toggles between pause and resume.
     */
    ImageView playBtn,mainplayBtn;
    /**
     * Source given to the last setUpVideo call; startPlayBack plays it directly for downloaded
     * lessons.
     */
    String mainPlayUrl;
    ImageView btn_play;

    /**
     * Resets the drawing state and rebinds every player control and listener for the given source.
     * It runs again on replay, after completion and on a first press of btn_play, so click
     * listeners are replaced rather than stacked. It only records the source in mainPlayUrl;
     * playback starts from playBtn.
     */
    private void setUpVideo(String proxyUrl) {
        // Drawing data is refreshed and the boards cleared so the replay starts over; a failure
        // while clearing the boards is ignored.
        drawingDatabaseHelper.refreshDatabases();
        try{
            cleanWhiteBoards();
        }catch (Exception e){

        }
        videoView = findViewById(R.id.video_view);
        videoView.setOnCloseClickListener(() -> {
        });

        btn_play =  findViewById(R.id.btn_play);
        btn_play_full.setOnClickListener(view -> btn_play.performClick());
        // Three states: when playing, it pauses and sets isPaused; when paused, it resumes; in any
        // other state (not started, completed or idle) it rebuilds the player and starts playback.
        btn_play.setOnClickListener(v -> {
            if (videoView.getPlayer().isPlaying()) {
                videoView.getPlayer().pause();
                isPaused = true;
                btn_play.setBackground(
                        ResourcesCompat.getDrawable(
                                getResources(),
                                R.drawable.ic_play_black,
                                null));
                btn_play_full.setBackground(
                ResourcesCompat.getDrawable(
                        getResources(),
                        R.drawable.ic_play_black,
                        null));

            } else if (isPaused){
                videoView.getPlayer().start();
                isPaused = false;
                btn_play.setBackground(
                        ResourcesCompat.getDrawable(
                                getResources(),
                                R.drawable.ic_pause_black,
                                null));
                btn_play_full.setBackground(
                        ResourcesCompat.getDrawable(
                                getResources(),
                                R.drawable.ic_pause_black,
                                null));
            } else{
                setUpVideo(proxyUrl);
                playBtn.performClick();
            }
        });
        txt_current_duration = findViewById(R.id.txt_current_duration);
        txt_total_duration =findViewById(R.id.txt_total_duration);
        seek_bar =  findViewById(R.id.seek_bar);
        seek_bar.setProgress(0);
        seek_bar_full.setProgress(0);
        progressBar = findViewById(R.id.video_loading);
        // The player's own controls are hidden, and its state is mirrored onto this screen's
        // buttons and progress bars; callbacks move to the UI thread before touching views.
        videoView.hideAllControls(new VideoControlListener() {
            @Override
            public void onShowLoadingProgress() {
                Log.d("sfdafsasfasfd","show loading progress");
                showLoadingProgress();
            }

            @Override
            public void onSetPaused() {
                Log.d("sfdafsasfasfd","show paused");
                runOnUiThread(() -> btn_play.setBackground(
                        ResourcesCompat.getDrawable(
                                getResources(),
                                R.drawable.ic_play_black,
                                null)));
                runOnUiThread(() -> btn_play_full.setBackground(
                        ResourcesCompat.getDrawable(
                                getResources(),
                                R.drawable.ic_play_black,
                                null)));
            }

            @Override
            public void onSetPlaying() {
                Log.d("sfdafsasfasfd","show lplaying");
                showPlaying();
            }

            @Override
            public void onShowControls() {
                Log.d("sfdafsasfasfd","show controls");
            }

            // Completion shows the play buttons again and sets isPlayed, so the next start rewinds
            // to slide 0.
            @Override
            public void onShowCompleted() {
                Log.d("sfdafsasfasfd","show completed");
                isPlayed = true;
                runOnUiThread(() -> {
                    playBtn.setVisibility(View.VISIBLE);
                    mainplayBtn.setVisibility(View.VISIBLE);
                    findViewById(R.id.videocontrols).setVisibility(board.getVisibility());
                    btn_play.setBackground(
                            ResourcesCompat.getDrawable(
                                    getResources(),
                                    R.drawable.ic_play_black,
                                    null));
                    btn_play_full.setBackground(
                            ResourcesCompat.getDrawable(
                                    getResources(),
                                    R.drawable.ic_play_black,
                                    null));
                });
            }

            @Override
            public void onError() {
                Log.d("sfdafsasfasfd","show error");

                // The first branch retries from the position where the error happened, stored in
                // pendingSeekTime and applied in onPrepared. startPlayBack counts these retries
                // and goes idle after ten.
                runOnUiThread(() -> {
                    if(!retriedPlaying){
                        pendingSeekTime = videoView.getPlayer().getCurrentPosition();
                        retriedPlaying = true;
                        startPlayBack(true);
                        return;
                    }
                    toast("Could not play. Please retry");
                    setToIdle();
                });
            }
        });
        // Replay rebuilds the player from the same source and starts it again.
        videoView.setOnReplayListener(() -> {
            setUpVideo(proxyUrl);
            playBtn.performClick();
        });
        videoView.setPlayerListener(new PlayerListener() {
            @Override
            public void onPrepared(GiraffePlayer giraffePlayer) {
                // Setting isPlaying lets timer ticks take effect. The offset is computed from the
                // duration, both seek bars are sized to the duration in ms, and the timer is
                // started once.
                isPlaying = true;
                int totalDurationInMillis = videoView.getPlayer().getDuration();
                int totalDurationInSeconds = videoView.getPlayer().getDuration() / 1000;
                calculateOffset(totalDurationInMillis);
                seek_bar.setMax(totalDurationInMillis);
                seek_bar_full.setMax(totalDurationInMillis);
                // Example: a duration of 600000 ms is 600 s, which is 10 min 0 s, shown as
                // "10:00".
                int minutes = totalDurationInSeconds / 60;
                int seconds = totalDurationInSeconds % 60;
                String value =
                        String.format("%02d", minutes) +
                                ":" +
                                String.format("%02d", seconds);
                runOnUiThread(() -> txt_total_duration.setText(value));
                runOnUiThread(() -> txt_total_duration_full.setText(value));
                seek_bar.setOnSeekBarChangeListener(FullPresentationViewerActivity.this);
                seek_bar_full.setOnSeekBarChangeListener(FullPresentationViewerActivity.this);
                startTimer();
                // A seek saved by onError or seekVideoTo is applied now that the player is ready,
                // then cleared.
                if(pendingSeekTime != 0){
                    videoView.getPlayer().seekTo(pendingSeekTime);
                    pendingSeekTime = 0;
                }

            }

            @Override
            public void onCurrentStateChange(int oldState, int newState) {

            }

            @Override
            public void onDisplayModelChange(int oldModel, int newModel) {

            }

            @Override
            public void onPreparing(GiraffePlayer giraffePlayer) {
            }

            @Override
            public boolean onInfo(GiraffePlayer giraffePlayer, int what, int extra) {
                return false;
            }

            @Override
            public void onCompletion(GiraffePlayer giraffePlayer) {
                // Stops timer ticks from updating the views.
                isPlaying = false;
            }

            @Override
            public void onSeekComplete(GiraffePlayer giraffePlayer) {
                // Clears the guard so that seekVideoTo accepts the next seek.
                pendingSeekTime = 0;
            }

            @Override
            public boolean onError(GiraffePlayer giraffePlayer, int what, int extra) {
                return false;
            }

            @Override
            public void onPause(GiraffePlayer giraffePlayer) {

            }

            @Override
            public void onRelease(GiraffePlayer giraffePlayer) {

            }

            @Override
            public void onStart(GiraffePlayer giraffePlayer) {

            }

            @Override
            public void onTargetStateChange(int oldState, int newState) {

            }

            @Override
            public void onBufferingUpdate(GiraffePlayer giraffePlayer, int percent) {

            }

            @Override
            public void onTimedText(GiraffePlayer giraffePlayer, IjkTimedText text) {

            }

            @Override
            public void onLazyLoadProgress(GiraffePlayer giraffePlayer, int progress) {

            }

            @Override
            public void onLazyLoadError(GiraffePlayer giraffePlayer, String message) {

            }
        });
        playBtn = (ImageView) findViewById(R.id.player_btnx);
        mainplayBtn = (ImageView) findViewById(R.id.main_playBtn);
        mainProgressBar =(ProgressBar) findViewById(R.id.mainProgressBar);
        mainplayBtn.setOnClickListener(view -> playBtn.performClick());
        mainPlayUrl = proxyUrl;
        // Pressing playBtn is a fresh start, so startPlayBack resets the retry counter.
        playBtn.setOnClickListener(view -> startPlayBack(false));
    }

    private void openLandscapeView() {
        // Hands the lesson to the landscape presentation screen by id, along with its title and
        // subtitle.
        Intent intent = new Intent(this, LandScapePresentationActivity.class);
        intent.putExtra("id",currentNews.getId());
        intent.putExtra("title",currentNews.getTitle());
        intent.putExtra("subtitle",currentNews.getSubTitle());
        startActivity(intent);
    }
    private void openPortraitView() {
        Intent intent = new Intent(this, PortraitPresentationActivity.class);
        intent.putExtra("id",currentNews.getId());
        intent.putExtra("title",currentNews.getTitle());
        intent.putExtra("subtitle",currentNews.getSubTitle());
        startActivity(intent);
    }

    /**
     * Hides both loading indicators and shows pause icons; the controls bar follows the board's
     * visibility.
     */
    private void showPlaying() {
        runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            mainProgressBar.setVisibility(View.GONE);
            findViewById(R.id.videocontrols).setVisibility(board.getVisibility());
            btn_play.setBackground(
                    ResourcesCompat.getDrawable(
                            getResources(),
                            R.drawable.ic_pause_black,
                            null));
            btn_play_full.setBackground(
                    ResourcesCompat.getDrawable(
                            getResources(),
                            R.drawable.ic_pause_black,
                            null));
        });

    }

    /**
     * Shows the loading state and hides the play buttons; the work is posted to the UI thread.
     */
    private void showLoadingProgress() {
        runOnUiThread(() -> {
            findViewById(R.id.videocontrols).setVisibility(board.getVisibility());
            progressBar.setVisibility(View.VISIBLE);
            mainProgressBar.setVisibility(View.VISIBLE);
            playBtn.setVisibility(View.GONE);
            mainplayBtn.setVisibility(View.GONE);
        });
    }

    /**
     * Returns to a startable state: the play button is visible, isPlayed is set so the next start
     * rebuilds the player, and the retry flag is cleared.
     */
    private void setToIdle() {
        playBtn.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        isPlayed = true;
        retriedPlaying = false;
    }

    void startPlayBack(boolean isRetry) {
        Log.d("lskdlskdlsdsdsd", currentNews.getAttachmentType()+">>>>"+currentNews.isPortraitPresentation()+">>>>");
        // Landscape and portrait presentations are played by their own activities, so this screen
        // only opens the matching one and returns.
        if(currentNews.isLandscapePresentation() && !isLandscapeView()){
            openLandscapeView();
            return;
        }
        if(currentNews.isPortraitPresentation() && !isLandscapeView()){
            openPortraitView();
            return;
        }
        // Retries are capped. Example: at counts 0 through 9 the retry goes ahead and the count
        // rises by one; at count 10 the counter resets and the player goes idle.
        if(isRetry){
            if(playBackRetryCount >= 10){
                playBackRetryCount = 0;
                retriedPlaying = true;
                setToIdle();
                return;
            }else{
                retriedPlaying = false;
                playBackRetryCount++;
            }
        }else{
            playBackRetryCount = 0;
        }
        playBtn.setVisibility(View.GONE);
        // After a completed or failed run, the slides rewind and the player is rebuilt before
        // playing again.
        if (isPlayed) {
            isPlayed = false;
            moveSlide(0);
            setUpVideo(mainPlayUrl);
        }
                // Online playback goes through the caching proxy; a downloaded lesson plays the
                // source given to setUpVideo. This activity is registered for cache
                // progress on the video URL and unregistered in onDestroy.
                HttpProxyCacheServer proxy = Global.getProxy(getInstance());
                proxy.registerCacheListener(FullPresentationViewerActivity.this, currentVideo.getImageUrl());
                String proxyUrl = currentVideo.isDownloaded() ? mainPlayUrl : proxy.getProxyUrl(currentVideo.getImageUrl(), true);
                // The view is pointed at the source here, and the same source is passed to the
                // advert processor's playVideo below.
                Video.setUpVideoView(videoView,proxyUrl);
                Log.d(getActivityName(), "Use proxy url " + proxyUrl + " instead of original url " + currentVideo.getImageUrl()+">>>>"+proxy.isCached(currentVideo.getImageUrl()));
        VideoAdvertProcessor advertProcessor = new VideoAdvertProcessor(
            FullPresentationViewerActivity.getInstance(),
                videoView,
                false
        );

        // While an advert runs, the video spans the full width at 250 dp tall; afterwards it goes
        // back to the currentVideoSize square in the bottom-right corner.
        advertProcessor.setAdvertProcessListener(new VideoAdvertProcessor.AdvertProcessListener() {
            @Override
            public void onAdvertStarted() {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        ImageLoadingUtils.dpToPx(250, ManagedActivity.getInstance())
                );
                videoView.setLayoutParams(layoutParams);
            }
            @Override
            public void onAdvertCompleted() {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ImageLoadingUtils.dpToPx(currentVideoSize, ManagedActivity.getInstance()),
                        ImageLoadingUtils.dpToPx(currentVideoSize, ManagedActivity.getInstance())
                );
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                videoView.setLayoutParams(layoutParams);
            }
        });
        advertProcessor.playVideo(
                proxyUrl,
                currentNews.getId(),
                "SOURCE_PRESENTATION"
        );
    }

    /**
     * Toggles enlarged mode. Enlarging makes the container fill the screen, with both cards
     * filling it in a 1 to 4 weight split; restoring wraps the container and sets both cards back
     * to 270 dp. isEnlarged records which mode is active.
     */
    private void showFullScreen(){
        LinearLayout parentBox = (LinearLayout) findViewById(R.id.parent_box);
        CardView card2 = (CardView) findViewById(R.id.card2);
        CardView card = (CardView) findViewById(R.id.card);
        if(!isEnlarged){
            videoView.hideFullScreenButton();
            parentBox.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            ));
            LinearLayout.LayoutParams card2Params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            card2Params.weight = 1;
            card2.setLayoutParams(card2Params);
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            cardParams.weight = 4;
            card.setLayoutParams(cardParams);
            videoView.getPlayer().setDisplayModel(2);
            isEnlarged = true;
        }else{
            videoView.getPlayer().setDisplayModel(0);
            parentBox.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            int normalHeight = ImageLoadingUtils.dpToPx(270,getInstance());
            LinearLayout.LayoutParams card2Params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    normalHeight
                    );
            card2Params.weight = 1;
            card2.setLayoutParams(card2Params);
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    normalHeight
            );
            cardParams.weight = 4;
            card.setLayoutParams(cardParams);
            isEnlarged = false;
        }
    }

    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PublishAdvertEvent event){
        NewFullPostActivity.publishAdvert(
                findViewById(R.id.parent),
                event.getAdvert(),
                "SOURCE_PRESENTATION"
        );
        // Consume the sticky event so the advert is only published once
        PublishAdvertEvent stickyEvent = EventBus.getDefault().getStickyEvent(PublishAdvertEvent.class);
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    /**
     * The offset is the last slide time minus the video duration, and any value above 2 is reset
     * to 0. Example: last slide 58000 and duration 60000 give -2000, so player position 60000 maps
     * to drawing time 58000. Last slide 61000 gives 1000, which is reset to 0. A lookup or parse
     * failure leaves the previous offset.
     */
    private void calculateOffset(int totalDuration) {
        try{
            String lastSlideTime = drawingDatabaseHelper.getLastSlideTime();
            offsetMilliseconds = Global.getIntegerValue(lastSlideTime) - totalDuration;
            if(offsetMilliseconds > 2){
                offsetMilliseconds = 0;
            }
            Log.d("lajdfnlajsdfnlaksdjf","total?>> "+ totalDuration+ "lasttime>>>"+lastSlideTime+">>>> >>>offset>>"+offsetMilliseconds);
        }catch (Exception e){

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isPlaying = false;
        timer.cancel();
        try{
            videoView.overrideTouchListener(null);
        }catch (Exception e){

        }
                HttpProxyCacheServer proxy = Global.getProxy(getInstance());
                proxy.unregisterCacheListener(FullPresentationViewerActivity.this);

    }
    /**
     * Builds the handler that turns timer ticks into UI updates. On each UPDATE_VIEW it reads the
     * player position, adds offsetMilliseconds, replays drawing up to that time and publishes
     * progress, which also moves slides. When playback has stopped it shows play icons. An
     * exception in one tick is ignored, so later ticks still run.
     */
    private void setUpWhiteBoardAction() {
        handler =  new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == UPDATE_VIEW) {
                    try {
                        databaseTime = videoView.getPlayer().getCurrentPosition()+offsetMilliseconds;
                        drawPath(String.valueOf(databaseTime));
                        publishMediaProgress(databaseTime);
                        if(!isPlaying){
                            runOnUiThread(() ->btn_play.setBackground(
                                    ResourcesCompat.getDrawable(
                                            getResources(),
                                            R.drawable.ic_play_black,
                                            null)));
                            runOnUiThread(() -> btn_play_full.setBackground(
                                    ResourcesCompat.getDrawable(
                                            getResources(),
                                            R.drawable.ic_play_black,
                                            null)));
                        }
                    }catch (Exception e){

                    }
                }
            }
        };
    }
    /**
     * Gates the timer: ticks post UPDATE_VIEW only while this is true.
     */
    boolean isPlaying = false;
    /**
     * Tick period of the playback timer, in ms.
     */
    final int delay = 10;
    /**
     * One timer per activity; it is cancelled in onDestroy, and a cancelled Timer cannot be
     * scheduled again.
     */
    Timer timer = new Timer();
    /**
     * Makes sure the task is scheduled only once, even though onPrepared runs on every replay.
     */
    boolean isTimerRunning = false;
    /**
     * Counted playing time in ms, advanced by delay on each playing tick.
     */
    int normalcounter = 0;
    /**
     * The task runs on the timer's background thread and only posts a message, leaving all view
     * work to the handler. Example: with delay 10, normalcounter reaches 60000 after 6000 playing
     * ticks, and a garbage collection is requested then.
     */
    private void startTimer() {
        try{
            if(!isTimerRunning){
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        if(isPlaying){
                            normalcounter+=delay;
                            Log.d("lajsldkjalskfjas", "starting maths>>>"+offsetMilliseconds+">>>");
                                handler.sendEmptyMessage(UPDATE_VIEW);
                            if(normalcounter % 60000 == 0){
                                try{
                                    System.gc();
                                    Log.d("lajsldkjalsdfskfjas", "abpout to collect garbage>>>");
                                }catch (Exception e){

                                }
                            }
                        }
                    }
                }, 0, delay);
                isTimerRunning = true;
            }
        }catch (Exception e){

        }
    }

    /**
     * Selects the slide at position in both lists and shows it in the note area and on the current
     * whiteboard: image slides show the picture, text slides their text. position must be a valid
     * index into textAttachments, or get throws. The second argument to showImage and showText is
     * true when the main board cannot be used.
     */
    void moveSlide(int position) {
        currentSlidePosition = position;
        clearSelections();
        textAttachments.get(position).setIsSelected(true);
        dynamicRecyclerAdapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(position);
        try{
            recyclerView2.smoothScrollToPosition(position);
        }catch (Exception e){

        }
        try{
            lessonnote.setText(textAttachments.get(position).getName());
        }catch (Exception e){

        }

        Attachment attachment = textAttachments.get(position);
        if(attachment.isImage()){
            loadPhoto(attachment, imagerx,findViewById(R.id.progressBar7));
            imagerx.setVisibility(View.VISIBLE);
            lessonnote.setVisibility(View.GONE);
            try{
                currentWhiteBoard.showImage(attachment,!canUseMainBoard);
            }catch (Exception e){

            }
        }else{
            imagerx.setVisibility(View.GONE);
            lessonnote.setVisibility(View.VISIBLE);
            try{
                currentWhiteBoard.showText(attachment.getName(),!canUseMainBoard);
            }catch (Exception e){

            }

        }

    }

    /**
     * Selection is exclusive; callers clear all flags before setting one.
     */
    private void clearSelections() {
        for(Attachment v : textAttachments){
            v.setIsSelected(false);
        }
    }

    /**
     * Rebuilds the slide list and picks the video. The content is split on blank lines first, then
     * on doubled carriage returns, single newlines and single carriage returns, each tried only if
     * the previous split gave fewer than two pieces; blank pieces are dropped. Example:
     * "Intro\n\nPart two" becomes two text slides.
     */
    private void processContent(String content,OnActionCompleteListener listener) {
        textAttachments.clear();
        String[] strings = Global.split(content, "\n\n");
        if (strings.length < 2) {
            strings = Global.split(content, "\r\r");
        }

        if (strings.length < 2) {
            strings = Global.split(content, "\n");
        }

        if (strings.length < 2) {
            strings = Global.split(content, "\r");
        }
        for(String string : strings){
            if(string.trim().length() > 0){
                textAttachments.add(new Attachment(string.trim(),"-1"));
            }
        }
        currentSlidePosition = 0;
        try{
            // Selects the first slide; on an empty list this throws and the exception is ignored.
            textAttachments.get(0).setIsSelected(true);
        }catch (Exception e){

        }
        // Image attachments become extra slides after the text ones; among videos, the last one in
        // the list becomes currentVideo.
        for(Attachment a : currentNews.getAttachmentArrayList()){
            if(a.isImage()){
                textAttachments.add(
                        a
                );
            }else if (a.isVideo()){
                currentVideo = a;
            }
        }
        dynamicRecyclerAdapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(0);
        try{
            recyclerView2.smoothScrollToPosition(0);
        }catch (Exception e){
        }
        try{
            lessonnote.setText(textAttachments.get(0).getName());
        }catch (Exception e){
        }

        // If currentVideo is null, the first call below throws and the catch swallows it, so
        // neither the listener nor the slide count update runs.
        try{
            Log.d("aslfaksjflasjf",currentVideo.getDownloadPath()+">>>"+currentVideo.isDownloaded()+">>>");

            // A downloaded lesson is decrypted first and calls the listener only after that;
            // otherwise the player is set up with the streaming URL and the listener runs at once.
            if(currentVideo.isDownloaded()){
                Log.d("aslfaksjflasjf","playing offline >>>");
                playOfflineVideo(currentVideo.getDownloadPath(),listener);
            }else{
                Log.d("aslfaksjflasjf","playing onnnnline >>>");
                setUpVideo(currentVideo.getRTMPUrl());
                listener.onComplete("");
            }
            ((TextView) findViewById(R.id.slidecount)).setText("Slides - (" + textAttachments.size() + ")");
            checkCachedState();
        }catch (Exception e){
        }


    }

    /**
     * Shows a horizontal progress dialog that cannot be cancelled while the downloaded file is
     * decrypted. It then sets up the player with the path from the decrypt callback, starts
     * playback if a download has just finished, and calls the listener.
     */
    private void playOfflineVideo(File path, OnActionCompleteListener listener) {
        try{
            progressDialog.setMessage("Preparing lesson");
            Log.d("fgfgfgfgf","playing "+path.getAbsolutePath());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }catch (Exception e){
        }
        new VideoDownloader().decryptFile(
                path,
                result ->runOnUiThread(() -> {
                    Log.d("aslfaksjflasjf","dec and playing offline >>>");
                    try{
                        setUpVideo((String) result);
                        if(autoStartVideo){
                            playBtn.performClick();
                            autoStartVideo = false;
                        }
                        progressDialog.dismiss();
                        // A new dialog replaces the horizontal one, so later uses of
                        // progressDialog begin without that style.
                        progressDialog = new ProgressDialog(this);
                        listener.onComplete("");
                    }catch (Exception e){ }}),
                new OnStreamProgressChangedListener() {
                    @Override
                    public void onProgressChanged(int progress) {
                        try{
                            progressDialog.setProgress(progress);
                        }catch (Exception e){
                        }
                    }

                    @Override
                    public void onProgressCompleted() {

                    }
                }
        );
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        boolean mode = usingOldRecorder;
        Log.d("lajsldkjalskfjas", "seeking to >>>" + progress);
        if (fromUser) {
            toast("Skipping has been disabled");
        }
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
    /**
     * Non-zero while a seek is pending; seekVideoTo ignores new requests until onSeekComplete or
     * onPrepared clears it.
     */
    int pendingSeekTime= 0;
    /**
     * Jumps playback to vitime, in ms of video time. If nothing is playing, playBtn starts
     * playback first and pendingSeekTime is applied again in onPrepared. The board is cleared and
     * redrawn before seeking, so the drawing catches up with the jump.
     */
    private void seekVideoTo(int vitime) {
        if(pendingSeekTime != 0){ return;}
        pendingSeekTime = vitime;
        if(!videoView.getPlayer().isPlaying()){
            playBtn.performClick();
        }
        showLoadingProgress();
        videoView.getPlayer().pause();
        drawingDatabaseHelper.refreshDatabases();
        cleanWhiteBoards();
        drawPath(String.valueOf(vitime));
        videoView.getPlayer().seekTo(vitime);
        videoView.getPlayer().start();
        showPlaying();
    }

    @Override
    public void onAudioRecorded(Attachment attachment) {
            commentFragment.updateActivityFromAttachment(attachment);
    }
    @Override
    public void onVideoRecorded(
            Attachment videoAttachment) {

            commentFragment.updateActivityFromAttachment(videoAttachment);

    }



    @Override
    public void onFileSelected(Attachment attachment) {

            commentFragment.updateActivityFromAttachment(attachment);

    }

    @Override
    public void onImageSelected(Attachment attachment) {
            commentFragment.updateActivityFromAttachment(attachment);
    }

    @Override
    public int getAttachmentCount() {
        return textAttachments.size();
    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {

            Log.d(getActivityName(), String.format("onCacheAvailable. percents: %d, file: %s, url: %s", percentsAvailable, cacheFile, url));

    }
}
