/*
 * Displays one post in full, with its comments in a sliding-up panel. The post arrives as JSON in
 * the "news" intent extra. onCreate shows the refresh spinner and leaves the rest of setup to
 * completeSetUp, which runs on the UI thread once a countdown timer completes. Each fetch by id
 * replaces currentNotification and rebuilds the page, the comment view and the attachment pager.
 * Multiple-choice posts get their MCQ layout added only once. Pull-to-refresh repeats the fetch,
 * and back collapses an open panel before leaving.
 */
package com.norvivia.newlms.Timeline;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.jean.jcplayer.JcPlayerView;
import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.Groups.AudioPlayerActivity;
import com.norvivia.newlms.Groups.LinePagerIndicatorDecoration;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.AttachmentViewer;
import com.norvivia.newlms.Utils.CountdownTimer;
import com.norvivia.newlms.Utils.DatabaseHelper;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MySlidingUpPanelLayout;
import com.norvivia.newlms.Utils.TimerTickListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public class SimpleCommentViewActivity extends AudioPlayerActivity {

    News currentNews;
    JcPlayerView jcPlayerView;
    /**
     * Starts as an empty Post, so getCurrentNotification returns a non-null object before the
     * first fetch completes.
     */
    Post currentNotification = new Post();
    SwipeRefreshLayout swipeRefreshLayout;

    public MySlidingUpPanelLayout mLayout;
    /**
     * Keeps the MCQ views from being added again each time a refresh reloads the post.
     */
    boolean mcqLayoutAdded = false;

    DynamicRecyclerAdapter dynamicRecyclerAdapter, attachmentRecyclerAdapter;
    boolean isCommentAutoAdjusted = false;
    /**
     * Suggested posts; parseGames appends to this list and the suggestions adapter reads it.
     */
    final ArrayList<News> gameArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_comment_view);

        findViewById(R.id.toolbar_layout).setVisibility(View.GONE);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        findViewById(R.id.play_button).setVisibility(View.GONE);

        mLayout = (MySlidingUpPanelLayout) findViewById(R.id.mlayout);

        try {
            // Wraps the JSON from the "news" extra in a News object; a parse failure is caught
            // here.
            currentNews = new News(new JSONObject(getIntent().getStringExtra("news")));
        } catch (Exception e) {

        }

        currentNews.setFullView(true);
        // Posted to the view's message queue so that the spinner is turned on after the layout has
        // been attached, where setting it directly may not show it.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        // Finish setting up the screen after a short delay
        CountdownTimer countdownTimer = new CountdownTimer(2, 1000, new TimerTickListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onTick() {

            }

            @Override
            public void onComplete() {
                // The view work in completeSetUp is moved onto the main thread with runOnUiThread.
                runOnUiThread(() -> {
                    completeSetUp();
                });
            }
        });
        countdownTimer.run();
        // Ads are set up only when the account singleton allows them.
        if (getMyAccountSingleton().isShowAds())
            setUpAds();
    }

    private void showComments() {
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    /**
     * Starts the first fetch, then wires refresh, panel hints, the audio and minimal views, the
     * user image and the buttons for options and comments.
     */
    private void completeSetUp() {
        fetchContent();
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        fetchContent();
                    }
                }
        );
        // Lets the panel tell whether the inner refresh layout is scrolling or the panel is being
        // dragged.
        mLayout.setScrollableView(swipeRefreshLayout);
        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Only the fully expanded and fully collapsed states change the hint; dragging and
                // anchored states leave it as it was.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    setText("Swipe down to view post");
                }
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    setText("Swipe up to view answers/comments");
                }
            }

            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }
        });
        setUpAudioView();
        setUpMinimal();


        setUpImage(getMyAccountSingleton().getImageUrl());
        setText("Swipe up to view answers/comments");
        hideSmallText();
        swipeRefreshLayout.setNestedScrollingEnabled(true);
        findViewById(R.id.more).setOnClickListener((o) -> showOptions(currentNews));
        findViewById(R.id.commentlayout).setOnClickListener((o) -> showComments());
    }

    /**
     * Save Post and Copy Link are always offered; Edit Post is added only for the post's author or
     * a school owner.
     */
    private void showOptions(News currentNews) {
        ArrayList<DynamicMenuButton> dynamicMenuButtons = new ArrayList<>();
        dynamicMenuButtons.add(new DynamicMenuButton("Save Post", () -> savePost(currentNews)));

        dynamicMenuButtons.add(new DynamicMenuButton("Copy Link", () -> copyToClipBoard(currentNews.getLink(), "Link copied to clipboard")));
        if (currentNews.isMine(this) || getMyAccountSingleton().isSchoolOwner())
            dynamicMenuButtons.add(new DynamicMenuButton("Edit Post", () -> {

                    ActionUtil actionUtil = new ActionUtil(this);
                    // Editing fetches the post fresh by id and opens the editor on the returned
                    // Post, not on currentNews.
                    actionUtil.fetchNotification(currentNews.getId(), o -> {
                        ((Post) o).editPost(this);
                    }, true, "Loading post");

            }));


        showBottomSheet("Post Options", dynamicMenuButtons, R.drawable.def_logo);
    }

    /**
     * Stores the News object's string form in the local database under the post id.
     */
    private void savePost(News currentPost) {
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        databaseHelper.insertNote(currentPost.getId(), currentPost.toString());
        toast("Post saved for later");
    }


    /**
     * On success it stores the Post, rebuilds the page, reveals the content and stops the spinner;
     * on error it only stops the spinner and leaves the current content in place.
     */
    private void fetchContent() {
        ActionUtil actionUtil = new ActionUtil(this);
        actionUtil.fetchNotification(currentNews.getId(), (o) -> {
            currentNotification = (Post) o;
            Log.d("saksdjfkasd", "data is " + currentNotification.toString());
            loadPage();

            findViewById(R.id.main).setVisibility(View.VISIBLE);
            findViewById(R.id.toolbar_layout).setVisibility(View.VISIBLE);
            swipeRefreshLayout.setRefreshing(false);

            TextView textView = (TextView) findViewById(R.id.largepreview);
            if (currentNews.isMCQ()) {
                // Marks the post fully loaded before the generator builds the choices into
                // R.id.main, and only on the first load.
                if (!mcqLayoutAdded) {
                    currentNotification.setFullyLoaded(true);
                    MCQViewGenerator mcqViewGenerator = new MCQViewGenerator(SimpleCommentViewActivity.this, global);
                    mcqViewGenerator.setUpMCQ(findViewById(R.id.main), currentNotification);
                    mcqLayoutAdded = true;
                }

                // For MCQ posts the plain content text that loadPage put in R.id.email is hidden.
                findViewById(R.id.name).setVisibility(View.VISIBLE);
                findViewById(R.id.email).setVisibility(View.GONE);
            }

        }, false, "Loading post", (error) -> {
            swipeRefreshLayout.setRefreshing(false);
        });
    }

    /**
     * Binds the news header into the panel layout, the content text, the comments and the
     * attachments from the latest fetched Post.
     */
    void loadPage() {
        currentNews.setUpView(SimpleCommentViewActivity.this, findViewById(R.id.mlayout));
        ((TextView) findViewById(R.id.email)).setText(currentNotification.getContent());
        // Looked up before setUpAttachments, which hands this player to each AttachmentViewer.
        jcPlayerView = (JcPlayerView) findViewById(R.id.jcplayer);
        setUpCommentView(currentNotification);
        currentNotification.getTab().equalsIgnoreCase("0");
        setUpAttachments();

        // Hides the attachment section once it has been built.
        findViewById(R.id.attachment).setVisibility(View.GONE);
    }


    /**
     * Builds a horizontal, snapping pager of attachments whose counter starts at "1/N"; with 3
     * attachments it reads "1/3", then "2/3" after one swipe.
     */
    private void setUpAttachments() {
        Log.d("saksdjfkasd", "attach count is " + currentNotification.getAttachments().size());
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler2);
        int count = currentNotification.getAttachments().size();
        TextView textView = (TextView) findViewById(R.id.counter);
        textView.setText("1/" + count);
        attachmentRecyclerAdapter = new DynamicRecyclerAdapter(SimpleCommentViewActivity.this, currentNotification.getAttachments()) {
            @Override
            public void getView(int position, Object object, View view) {
                AttachmentViewer attachmentViewer = new AttachmentViewer(ManagedActivity.getInstance(), view);
                attachmentViewer.setUp(currentNotification, object, view, jcPlayerView, attachmentRecyclerAdapter);
            }

            @Override
            public int getLayout() {
                return R.layout.new_blue_attachment_item;
            }

            @Override
            public boolean isFiltered(Object o, String constraint) {
                return false;
            }
        };
        // SnapHelper.attachToRecyclerView throws if a fling listener is already set, so clearing
        // it lets a refresh attach a new PagerSnapHelper.
        recyclerView.setOnFlingListener(null);
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        LinePagerIndicatorDecoration linePagerIndicatorDecoration = new LinePagerIndicatorDecoration(this);
        linePagerIndicatorDecoration.setOnPositionChangeListener(count, (position, maxCount) -> {
            // Positions are zero-based, hence the +1 in the shown counter.
            textView.setText((position + 1) + "/" + maxCount);
        });
        try {
            // Removes the indicator left by an earlier load; on the first load there is none, and
            // the exception that follows is caught.
            recyclerView.removeItemDecorationAt(0);
        } catch (Exception e) {

        }

        // Inserted at index 0, so that the next refresh removes this indicator.
        recyclerView.addItemDecoration(linePagerIndicatorDecoration, 0);
        recyclerView.setAdapter(attachmentRecyclerAdapter);
        recyclerView.setLayoutManager(attachmentRecyclerAdapter.getHorizontalLayoutManager());
    }

    /**
     * Builds the small suggestion cards, where tapping a card opens that post and finishes this
     * activity, then starts the request that fills them.
     */
    private void loadSuggestions() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        dynamicRecyclerAdapter = new DynamicRecyclerAdapter(SimpleCommentViewActivity.this, gameArrayList) {
            @Override
            public int getLayout() {
                return R.layout.blog_item_small;
            }

            @Override
            public boolean isFiltered(Object object, String query) {
                return false;
            }

            @Override
            public void getView(int position, Object object, View view) {
                News news = (News) object;
                news.setUpSmallView(SimpleCommentViewActivity.this, view, (o) -> {
                    news.viewContent(ManagedActivity.getInstance());
                    finish();
                });
            }
        };
        recyclerView.setAdapter(dynamicRecyclerAdapter);
        recyclerView.setLayoutManager(dynamicRecyclerAdapter.getHorizontalLayoutManager());
        fetchData();
    }

    @Override
    public Post getCurrentNotification() {
        return currentNotification;
    }

    /**
     * Posts the user id and the post id to the suggestions endpoint without a progress dialog; a
     * failure only shows a toast.
     */
    private void fetchData() {
        InternetReader internetReader = new InternetReader(this);
        internetReader.addParams("myid", getCurrentUser().getId());
        internetReader.addParams("news", currentNotification.getId());
        internetReader.setUrl("timelinefunction.php?suggestions=true");
        internetReader.setOnInternetCompleteListener((serverData) -> {
            parseGames(serverData);
        });
        internetReader.setProgressMessage("Loading groups");
        internetReader.setShowProgress(false);
        internetReader.setOnErrorListener((o) -> {
            toast("Could not connect");
        });
        internetReader.start();
    }

    private void parseGames(String serverData) {
        // Appends rather than replaces, so entries from earlier calls stay in the list.
        gameArrayList.addAll(News.parse(serverData));
        dynamicRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {

        // An expanded or anchored panel is collapsed first; any other state, or a null layout,
        // closes the activity.
        if (mLayout != null &&
                (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            this.finish();
        }
    }

    void setUpVideAd() {
    }

    private void setUpAds() {
    }


}
