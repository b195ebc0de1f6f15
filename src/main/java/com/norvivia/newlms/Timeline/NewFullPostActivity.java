/*
 * Shows one timeline post on its own screen: the post is loaded by the intent's "id", and a header
 * holding its body, download button, quiz or attachment carousel and advert slot sits above a
 * scrolling list of comments, with a bottom panel for replies. onCreate starts fetchContent once
 * the layout is attached and again on pull-to-refresh. The News result builds a temporary Post,
 * the header and the comment list at once, and a later fetched Post takes over from that temporary
 * one. Comment pages arrive through the list's load-more action and are appended to the comment
 * array the adapter is bound to. EventBus sticky events for adverts and file downloads update the
 * current header.
 */
package com.norvivia.newlms.Timeline;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.easyandroidanimations.library.FadeInAnimation;
import com.norvivia.newlms.DashBoard.Advert;
import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.Groups.AudioPlayerActivity;
import com.norvivia.newlms.Groups.LinePagerIndicatorDecoration;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Comment;
import com.norvivia.newlms.Objects.Events.DownloadEventUpdate;
import com.norvivia.newlms.Objects.Events.FileDownloadUpdateEvent;
import com.norvivia.newlms.Objects.Events.PublishAdvertEvent;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.AttachmentViewer;
import com.norvivia.newlms.Utils.DatabaseHelper;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.EndlessListView;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.TelegramPanel;
import com.norvivia.newlms.Utils.TelegramPanelEventListener;
import com.norvivia.newlms.Utils.User;
import com.norvivia.newlms.Utils.VideoAdvertProcessor;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import tcking.github.com.giraffeplayer2.VideoView;

/**
 * Uses jcPlayerView, mLayout and setUpAudioView from AudioPlayerActivity, receives the input
 * panel's clicks as its TelegramPanelEventListener, and passes itself to CommenterUtil calls as
 * the listener.
 */
public class NewFullPostActivity extends AudioPlayerActivity implements TelegramPanelEventListener, CommentAdderListener {

    /**
     * A new header is inflated on every fetch, and the previous one is removed from the list
     * first. It is null until the first fetch returns, and the event handlers write into whichever
     * header is current.
     */
    public View header;
    public TelegramPanel mBottomPanel;
    /**
     * Set through setCurrentVideoView; onBackPressed checks it for full-screen mode before
     * closing.
     */
    VideoView videoView;
    EndlessListView listView;
    CommenterUtil commenterUtil;
    DynamicListAdapter dynamicListAdapter;
    /**
     * Starts as Post.fromNews(currentNews) and is later replaced by the fetched Post; its comment
     * array is the list adapter's data and the list that parseComments appends to.
     */
    Post tempPost;
    Toolbar toolbar;
    /**
     * Read from the intent and used as the key for both fetchNews and fetchNotification.
     */
    String id = "";
    News currentNews;
    DynamicRecyclerAdapter attachmentRecyclerAdapter;
    CommentViewCreator commentViewCreator;
    /**
     * Hint shown in the bottom panel; it switches to the question wording when the school has a
     * cart.
     */
    String placeholder = "Type answer/comment";
    /**
     * Stops the quiz view from being added twice; pull-to-refresh clears it so the rebuilt header
     * gets its own quiz view.
     */
    boolean mcqLayoutAdded = false;
    SwipeRefreshLayout swipeRefreshLayout;
    boolean markMsgShown = false;
    /**
     * One slot per attachment, filled as carousel pages bind; the download handler acts on it only
     * when it has exactly one entry.
     */
    AttachmentViewer[] attachmentViewers;

    @Override

    public void onEmojiClicked() {

    }


    @Override
    public String getStartUpMessage()
    {
        // Any exception from the title lookup, such as currentNews still being null before the
        // first fetch returns, gives the plain message.
        try{
            return "Started activity -> "+currentNews.getTitle();
        }
        catch (Exception e)
        {
            return "Started activity";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_full_post_toolbar);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        jcPlayerView = findViewById(R.id.jcplayer);
        // The title and subtitle extras are shown until setUpToolbar puts the group name in the
        // title and getNumOnline rewrites the subtitle.
        id = getIntent().getStringExtra("id");
        setTitle(getIntent().getStringExtra("title"));
        setSubtitle(getIntent().getStringExtra("subtitle"));
        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        listView = findViewById(R.id.listView);
        if(getCurrentSchoolSingleton().hasCart(this))
            placeholder = "Type question/comment";
        // Posting to the layout's queue delays the first fetch until the view is attached, so the
        // spinner can be shown while it runs.
        swipeRefreshLayout.post(() -> {
            // start refreshing
            swipeRefreshLayout.setRefreshing(true);
            fetchContent();
        });

        // The list is re-fetched from the start; the header is rebuilt by fetchContent.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            mcqLayoutAdded = false;
            fetchContent();
            listView.refreshList();
        });

        if(getMyAccountSingleton().isShowAds())
        setUpAds();

        // The panel reports emoji, attach, mic and send clicks back to this activity.
        mBottomPanel = new TelegramPanel(this, findViewById(R.id.bottompanel), this);
        mBottomPanel.setHint(placeholder);
        setUpAudioView();
        // The audio bar stays out of sight until something plays.
        mLayout.setPanelHeight(0);


    }
    public void setCurrentVideoView(VideoView videoView)
    {
        this.videoView = videoView;
    }

    /**
     * Runs twice per fetch, first with the News-derived post and then with the fetched one. It
     * loads the group image and name, refreshes the online count, and makes a toolbar tap fetch
     * the group and open it.
     */
    private void setUpToolbar(Post post) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        CircleImageView groupImage = findViewById(R.id.asenderImage);
        global.loadWebImage(groupImage, post.getGroup().getImageUrl(), this, R.drawable.user, 50);
        setTitle(post.getGroup().getName());
        // currentNews is already set at this point, so the online-count request is sent.
        getNumOnline();
        toolbar.setOnClickListener(view -> {
            new ActionUtil(this).getGroup(post.getGroup().getId(), callback -> {
                ((Group)callback).viewGroup(this);
            }, false, true,true, true);
        });
    }


    @Override
    public void setTitle(CharSequence title) {
        // Writes to the custom toolbar title view. If that view cannot be found or set, the
        // exception falls back to the framework title.
        try {
            TextView textView = findViewById(R.id.toolbar_title);
            textView.setText(title);
        } catch (Exception e) {
            super.setTitle(title);
        }
    }


    /**
     * Runs in two stages. The fetchNews callback builds everything from the News right away, and
     * the nested fetchNotification callback later swaps in the full Post. On error, only the
     * spinner is stopped.
     */
    private void fetchContent() {
        new ActionUtil(this).fetchNews(id, callback -> {

            currentNews = (News) callback;

            // An advert counts only when currentAdvert has a non-empty id. It is posted as a
            // sticky event, so a subscriber that registers later still receives it on the main
            // thread.
            VideoAdvertProcessor.getAdvert(currentNews.getId(), false, callback2 -> {
                if (!VideoAdvertProcessor.currentAdvert.getId().equalsIgnoreCase("")) {
                    EventBus.getDefault().postSticky(new PublishAdvertEvent(VideoAdvertProcessor.currentAdvert));

                }
            });

            currentNews.setFullView(true);
            tempPost = Post.fromNews(currentNews);
            setUpToolbar(tempPost);
            // fetchNotification answers asynchronously. The rest of this callback goes on with the
            // News-derived tempPost, so the header and list are first built against that object.
            new ActionUtil(this).fetchNotification(id, resultPost -> {
                Post post = (Post) resultPost;
                setUpToolbar(post);
                tempPost.setAttachments(post.getAttachments());
                // The freshly fetched post replaces the News-derived one, but only after its
                // attachments are copied onto the old object, which attachment viewers bound
                // earlier may still hold. The comments already shown move to the new post, and
                // the list is rebound to its comment list.
                post.getCommentArray().clear();
                post.getCommentArray().addAll(tempPost.getCommentArray());
                tempPost = post;
                // The adapter check keeps this from binding before the first setUpComments call
                // below has run; later, it rebinds the list and CommenterUtil to the new post.
                if (dynamicListAdapter != null)
                    setUpComments();
            }, false, "");

            tempPost.setFullyLoaded(true);
            currentNews.setFullView(true);
            swipeRefreshLayout.setRefreshing(false);
            // Taking out the old header keeps repeated refreshes from stacking headers. On the
            // first fetch the header is still null, and any exception is ignored.
            try {
                listView.removeHeaderView(header);
            } catch (Exception e) {

            }

            // The header uses the News item layout so currentNews.setUpView can fill it. The large
            // download button starts hidden.
            header = getLayoutInflater().inflate(News.getViewType(), null);
            View moreBtn = header.findViewById(R.id.more);
            moreBtn.setOnClickListener(view -> {

                showOptions(currentNews);
            });

            header.findViewById(R.id.largebtn).setVisibility(View.GONE);

            if(getCurrentSchoolSingleton().hasCart(this))
                header.findViewById(R.id.label).setVisibility(View.GONE);
            try {
                // The button appears only for a post with exactly one downloadable attachment. For
                // example, a single lesson file not yet on disk shows DOWNLOAD LESSON, and once
                // its download path exists it shows DELETE OFFLINE LESSON. With zero or several
                // attachments it stays hidden.
                if (currentNews.getAttachmentArrayList().size() == 1 && currentNews.getAttachmentArrayList().get(0).isDownloadable()) {
                    header.findViewById(R.id.largebtn).setVisibility(View.VISIBLE);
                    TextView downloadText = header.findViewById(R.id.download_text);
                    downloadText.setText("DOWNLOAD LESSON");
                    if (currentNews.getAttachmentArrayList().get(0).getDownloadPath().exists()) {
                        header.findViewById(R.id.largebtn).setVisibility(View.VISIBLE);
                        downloadText.setText("DELETE OFFLINE LESSON");
                    }
                }
            } catch (Exception e) {

            }

            currentNews.setUpView(this, header);
            // A new CommentViewCreator is made on each fetch; the adapter built in setUpComments
            // draws every comment row with it.
            commentViewCreator = new CommentViewCreator(this);
            Log.d("asdfasldkjaldsk", "adisfdasf" + currentNews.isMCQ());
            // Quiz posts get the quiz view inside the header's main area instead of the attachment
            // carousel.
            if (currentNews.isMCQ()) {
                if (!mcqLayoutAdded) {
                    Log.d("asdfasdfasdf", "adisfdasf adde" + currentNews.isMCQ());
                    MCQViewGenerator mcqViewGenerator = new MCQViewGenerator(this, global);
                    mcqViewGenerator.setUpMCQ(header.findViewById(R.id.main), tempPost);
                    mcqLayoutAdded = true;
                }
            } else {
                setUpAttachments();
            }

            // The header becomes the list's first row, above the comments that setUpComments binds
            // next.
            listView.addHeaderView(header);
            setUpComments();

        }, false, "", error -> {
            swipeRefreshLayout.setRefreshing(false);
        });
    }


    /**
     * Only logs. Unlike the advert and file-download handlers, it leaves its sticky event in
     * place.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadEventUpdate event) {

        Log.d("lasjdhflask", "about to refresh profile view");
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PublishAdvertEvent event) {

        // The advert goes into the current header, and the sticky copy is removed so it is not
        // delivered again to a later registration.
        publishAdvert(header, event.getAdvert(), "SOURCE_POSTPAGE");
        PublishAdvertEvent stickyEvent = EventBus.getDefault().getStickyEvent(PublishAdvertEvent.class);
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    /**
     * Static, and works only on the header passed in, using ManagedActivity.getInstance() as its
     * context. The source tag is sent with both the click and the impression report.
     */
    public static void publishAdvert(View header, Advert advert, String source) {
        View adView = header.findViewById(R.id.advert_layout);
        // Set invisible first so the 500 ms fade-in starts from hidden.
        adView.setVisibility(View.INVISIBLE);
            new FadeInAnimation(adView).setDuration(500).animate();
            ((TextView) header.findViewById(R.id.ad_title)).setText(advert.getTitle());
            ((TextView) header.findViewById(R.id.ad_subtitle)).setText(advert.getSubtitle());
            ((TextView) header.findViewById(R.id.ad_button)).setText(advert.getActionButton());
            // A tap loads the advert with the caller's source and "ACTION_CLICK".
            adView.setOnClickListener(view -> {
                advert.load(ManagedActivity.getInstance(), true, source, "ACTION_CLICK");
            });
            ImageView image = header.findViewById(R.id.ad_image);
            // The image view is shown only when the advert's image string is non-empty, but the
            // picture loaded into it is the business logo.
            image.setVisibility(advert.getImage().length() > 0 ? View.VISIBLE : View.GONE);

            ManagedActivity.getInstance().global.loadWebImage(image, Image.checkHttp(advert.getBusinessLogo()), R.drawable.one_direction_blur, ManagedActivity.getInstance());
            // An impression is reported every time an advert is published.
            VideoAdvertProcessor.notifyServer(ManagedActivity.getInstance(), advert, "ACTION_IMPRESSION", source);

    }


/**
 * Event 2 marks the lesson saved, 1 marks it downloading and 0 marks it failed; other values
 * change nothing. Attachment viewers are updated only when the post has exactly one, matching the
 * single download button. Any exception, such as a null header before the first fetch, is
 * swallowed, and the sticky event is removed in every case.
 */
@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
public void onMessageEvent(FileDownloadUpdateEvent event) {
        try {
            TextView downloadText = header.findViewById(R.id.download_text);
            Log.d("asfasdfasdfasdf", "event propagated is " + event.getEvent());
            if (event.getEvent() == 2) {
                header.findViewById(R.id.largebtn).setVisibility(View.VISIBLE);
                downloadText.setText("DELETE OFFLINE LESSON");
                try {
                    if (attachmentViewers.length == 1) {
                        for (AttachmentViewer attachmentViewer :
                                attachmentViewers) {

                            attachmentViewer.updateAttachmentText("Saved Offline");
                            attachmentViewer.showPlayBtn();
                            attachmentViewer.updateAttachment(true);
                            // After the viewer is marked saved, the button goes back to DOWNLOAD
                            // LESSON if the file is not actually on disk.
                            if (!attachmentViewer.attachment.exists()) {
                                downloadText.setText("DOWNLOAD LESSON");
                            }
                        }
                    }
                } catch (Exception e) {

                }

            }

            if (event.getEvent() == 1) {
                header.findViewById(R.id.largebtn).setVisibility(View.VISIBLE);
                downloadText.setText("DOWNLOADING LESSON...");
                try {
                    if (attachmentViewers.length == 1) {
                        for (AttachmentViewer attachmentViewer :
                                attachmentViewers) {

                            attachmentViewer.updateAttachmentText("Downloading...");
                            attachmentViewer.hidePlayBtn();

                        }
                    }
                } catch (Exception e) {

                }
            }
            if (event.getEvent() == 0) {
                header.findViewById(R.id.largebtn).setVisibility(View.VISIBLE);
                downloadText.setText("DOWNLOAD LESSON");
                toast("Could not download");
                try {
                    if (attachmentViewers.length == 1) {
                        for (AttachmentViewer attachmentViewer :
                                attachmentViewers) {

                            attachmentViewer.updateAttachmentText("Download failed");
                            attachmentViewer.resetFab();
                            attachmentViewer.updateAttachment(true);
                        }
                    }
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {

        }
        FileDownloadUpdateEvent stickyEvent = EventBus.getDefault().getStickyEvent(FileDownloadUpdateEvent.class);
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    /**
     * Does nothing for a post with no attachments and leaves the placeholder showing. Otherwise it
     * adds a horizontal paged carousel whose counter starts at "1/size". For three attachments it
     * shows 1/3, and the decoration callback shows (position + 1)/len, so page index 2 reads 3/3.
     */
    private void setUpAttachments() {

        if (currentNews.getAttachmentArrayList().size() < 1)
            return;

        header.findViewById(R.id.placeholder).setVisibility(View.GONE);
        LinearLayout layoutAdder = header.findViewById(R.id.layout_adder);
        View attachmentLayout = getLayoutInflater().inflate(R.layout.new_attachment_layout, null);
        layoutAdder.addView(attachmentLayout);
        Log.d("saksdjfkasd", "attach count is " + currentNews.getAttachmentArrayList().size());
        int size = currentNews.getAttachmentArrayList().size();
        TextView counter = attachmentLayout.findViewById(R.id.counter);
        counter.setText("1/" + size);
        // Sized to the attachment count. Entries are filled only as pages bind, so pages not yet
        // shown stay null.
        attachmentViewers = new AttachmentViewer[currentNews.getAttachmentArrayList().size()];
        attachmentRecyclerAdapter = new DynamicRecyclerAdapter(this, currentNews.getAttachmentArrayList()) {
            @Override
            public void getView(int position, Object current, View view) {


                 // Each bind makes a new viewer tied to the tempPost current at that moment, the
                 // audio player view and this adapter, and stores it at its page index.
                 AttachmentViewer attachmentViewer = new AttachmentViewer(ManagedActivity.getInstance(), view);
                 attachmentViewer.setUp(tempPost, current, view, jcPlayerView, attachmentRecyclerAdapter);
                 attachmentViewers[position] = attachmentViewer;

            }

            @Override
            public int getLayout() {
                return R.layout.new_blue_attachment_item;
            }

            @Override
            public boolean isFiltered(Object object, String query) {
                return false;
            }
        };
        RecyclerView recyclerView = attachmentLayout.findViewById(R.id.recycler2);
        // attachToRecyclerView throws if an OnFlingListener is already set, so any existing one is
        // cleared first.
        recyclerView.setOnFlingListener(null);
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        LinePagerIndicatorDecoration decoration = new LinePagerIndicatorDecoration(this);
        decoration.setOnPositionChangeListener(size, (position, len) -> {
            counter.setText((position + 1) + "/" + len);
        });
        // Drops an earlier indicator at index 0, if there is one, so the new decoration is the
        // only one at that index. When there is none, the exception is ignored.
        try {
            recyclerView.removeItemDecorationAt(0);
        } catch (Exception e) {

        }
        recyclerView.addItemDecoration(decoration, 0);

        recyclerView.setAdapter(attachmentRecyclerAdapter);
        recyclerView.setLayoutManager(attachmentRecyclerAdapter.getHorizontalLayoutManager());

    }


    /**
     * Called once per fetch and again when the fetched Post replaces tempPost. Without this, the
     * adapter and CommenterUtil would keep the older post's comment list. Load-more calls
     * loadComment with a listener that does nothing.
     */
    private void setUpComments() {

        commenterUtil = new CommenterUtil(this, tempPost, false, currentNews.getId(), false, "", "", "", currentNews.getUserId(), "timeline", "");

        dynamicListAdapter = new DynamicListAdapter(tempPost.getCommentArray(), this) {
            @Override
            public View setUpView(View view, Object current, int index) {
                return commentViewCreator.createView(view, (Comment) current, NewFullPostActivity.this);
            }

            @Override
            public int getView(int index, Object current) {
                return R.layout.blue_utem_new;
            }

            @Override
            public boolean isFiltered(Object object, String query) {
                return false;
            }
        };
        listView.setAdapter(dynamicListAdapter);
        listView.setLoadMoreAction(() -> loadComment(callback -> {
        }));
    }


    /**
     * Requests the next page of comments from functions.php. Position comes from
     * listView.getPosition(), "maximum" from listView.getDataCount(), and "minimum" is sent only
     * when the intent carries "minimumid". On success, the list is told loading started,
     * parseComments appends the page, and the list is then given the same array to finish.
     */
    void loadComment(OnActionCompleteListener onActionCompleteListener) {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setOnInternetCompleteListener(callback -> {
            listView.notifyLoadingStarted(tempPost.getCommentArray());
            parseComments(callback);
            onActionCompleteListener.onComplete(null);
            swipeRefreshLayout.setRefreshing(false);
            listView.onLoadingComplete(tempPost.getCommentArray());
            Log.d("ssssss", "current url response is " + callback);
        });
        Map<String, String> params = new HashMap<>();
        params.put("email", getMyAccountSingleton().getEmail());
        params.put("postid", currentNews.getId());
        params.put("maximum", listView.getDataCount());
        params.put("myid", getMyAccountSingleton().getId());
        params.put("nestcomments", "true");
        if (getIntent().getStringExtra("minimumid") != null)
            params.put("minimum", getIntent().getStringExtra("minimumid"));
        Log.d("ssssss", "minimum is " + getIntent().getStringExtra("minimumid"));
        internetReader.setParams(params);
        internetReader.setUrl("functions.php?readcomments=true&position=" + listView.getPosition());
        internetReader.setShowProgress(false);
        internetReader.setProgressMessage("Loading comments");
        Log.d("ssssss", "current url is " + internetReader.getUrl());

        internetReader.start();
        // On failure, the spinner stops and the list shows its loading error.
        internetReader.setOnErrorListener(callback -> {
            toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
            listView.showLoadingError();
        });
    }


    /**
     * Each JSON element becomes a Comment appended to the end of tempPost's comment list. If one
     * fails to parse, the comments added before it stay, but notifyDataSetChanged is skipped.
     */
    void parseComments(String jsonContent) {
        try {


            JSONArray array = new JSONArray(jsonContent);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Comment current = new Comment(json);
                current.isAnswer();
                tempPost.getCommentArray().add(current);
            }
            dynamicListAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }


    public void postComment(User user, Comment reply) {
        commenterUtil.postComment(user, reply, this);
    }

    @Override
    public void onAttachClicked() {
        // Attachments need commenting allowed and a signed-in account. The chosen attachment goes
        // to CommenterUtil.
        if (canPostComments() == false)
            return;
        ProcessAfterLoginOrCreateAccount(callback -> {
            new ActionUtil(this).showAttachmentDialog(false, false, object -> {
                updateActivityFromAttachment((Attachment) object);
            });
        });
    }

    @Override
    public void onMicClicked() {
        if (canPostComments() == false)
            return;
        ProcessAfterLoginOrCreateAccount(callback -> openVoiceRecorder());
    }


    /**
     * Sends the panel's text. Exceptions are dropped, such as when commenterUtil is still null
     * before the first fetch.
     */
    @Override
    public void onSendClicked() {
        try {

            commenterUtil.postCommentOnline(mBottomPanel.getText(), this);
        } catch (Exception e) {

        }
    }


    @Override
    public void onCommentAdded() {

    }

    @Override
    public void onCommentFailed() {

    }

    @Override
    public void onRefreshList() {
        // Redraws the list and clears the input; scrolling to the end runs even if this step
        // throws.
        try {
            dynamicListAdapter.notifyDataSetChanged();
            mBottomPanel.setText("");
        } catch (Exception e) {

        }
        scrollToBottom();
    }

    @Override
    public void onReloadList() {

    }

    void scrollToBottom() {
        try {
            // Selects the last comment; with no comments the index passed is -1.
            listView.setSelection(tempPost.getCommentArray().size() - 1);

        } catch (Exception e) {

        }
    }


    /**
     * Attachments from the picker, recorder, camera and file chooser all go the same way, into
     * CommenterUtil.updateActivityFromAttachment.
     */
    public void updateActivityFromAttachment(Attachment attachment) {
        commenterUtil.updateActivityFromAttachment(attachment, this);
    }

    @Override
    public void onAudioRecorded(Attachment attachment) {
        commenterUtil.updateActivityFromAttachment(attachment, this);
    }

    @Override
    public void onImageSelected(Attachment attachment) {
        commenterUtil.updateActivityFromAttachment(attachment, this);
    }

    @Override
    public void onVideoRecorded(Attachment attachment) {
        commenterUtil.updateActivityFromAttachment(attachment, this);
    }

    @Override
    public void onFileSelected(Attachment attachment) {
        commenterUtil.updateActivityFromAttachment(attachment, this);
    }

    /**
     * The menu is built on each tap. Go Live is offered only to group admins or app managers, and
     * Edit Post only to the post's author or the school owner. Edit first fetches the full Post
     * with a "Loading post" progress message.
     */
    private void showOptions(News news) {
        ArrayList<DynamicMenuButton> dynamicMenuButtons = new ArrayList<>();
        if(Group.isAdmin(this, news.getGroupId()) || getMyAccountSingleton().isAppManager())
        dynamicMenuButtons.add(new DynamicMenuButton("Go Live", () -> {
            news.startLiveClass(this);
        }));
            dynamicMenuButtons.add(new DynamicMenuButton("Save Post", () -> {
                savePost(news);
            }));
            dynamicMenuButtons.add(new DynamicMenuButton("Copy Text", () -> {
                copyToClipBoard(news.getContent(),"Text copied to clipboard");
            }));
        dynamicMenuButtons.add(new DynamicMenuButton("Copy Link", () -> {
            copyToClipBoard(news.getLink(),"Link copied to clipboard");
        }));
        if(news.isMine(this) || getMyAccountSingleton().isSchoolOwner())
            dynamicMenuButtons.add(new DynamicMenuButton("Edit Post", () -> {
                new ActionUtil(this).fetchNotification(news.getId(), object -> {
                    ((Post)object).editPost(this);
                }, true, "Loading post");
            }));

        showBottomSheet("Post Options", dynamicMenuButtons, R.drawable.def_logo);


        }

    /**
     * Stores the post's toString() text under its id in the local database.
     */
    private void savePost(News news) {
        DatabaseHelper helper = new DatabaseHelper(this);
        helper.insertNote(news.getId(), news.toString());
        toast("Post saved for later");

    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the first fetch returns, currentNews is null and no request is made.
        getNumOnline();
    }

    /**
     * Also makes the subtitle view visible, since it may start hidden.
     */
    void setSubtitle(String title)
    {
        TextView textView = findViewById(R.id.toolbar_subtitle);
        textView.setVisibility(View.VISIBLE);
        textView.setText(title);
    }


    /**
     * Asks for the number of users online in the current post's group. The response is read as an
     * integer and formatted with the word "student". Nothing happens while currentNews is null,
     * and a failure shows "Could not connect..." instead.
     */
    private void getNumOnline()
    {
        if(currentNews!=null) {
            InternetReader internetReader = new InternetReader(this);
            internetReader.setOnInternetCompleteListener(callback -> {

                setSubtitle(Post.formatText(Global.getIntegerValue(callback), "student") + " online");
            });
            internetReader.addParams("groupid",currentNews.getGroupId());
            internetReader.setUrl("schoolfunctions.php?getcountonline=true");
            internetReader.setShowProgress(false);
            internetReader.setProgressMessage("Loading comments");
            Log.d("ssssss", "current url is " + internetReader.getUrl());
            internetReader.start();
            internetReader.setOnErrorListener(callback -> {
                setSubtitle("Could not connect...");
            });
        }
    }

    private void setUpAds(){

    }

    @Override
    public void onBackPressed() {
        // A back press first leaves full-screen video. If no video view has been set, the
        // exception leads straight to finish().
        try {
            if (videoView.getPlayer().isFullScreen())
                videoView.getPlayer().toggleFullScreen();
            else {
                finish();

            }
        }catch (Exception e){
            finish();
        }
    }

}
