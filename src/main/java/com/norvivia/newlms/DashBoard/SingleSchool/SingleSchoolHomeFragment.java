/*
 * Shows a paged feed screen: it fills a list from a cached server response, then loads pages from
 * the server as the endless list scrolls or the user swipes to refresh, and adds each parsed
 * Timeline item to the shared postArrayList that backs the adapter. Only the first page of each
 * response is written back to the cache, under a key chosen by the "ischannelhomepage" argument. A
 * bottom comment panel slides in for a chosen News item and sends the comment through
 * CommenterUtil. The panel closes itself ten seconds after the last keystroke, using the handler
 * and runnable fields that showCommentBox, activateDismissSequence and the text watcher share.
 * Sticky EventBus events trigger a full refresh or a refresh of a single post, and each event is
 * removed from the bus once handled.
 */
package com.norvivia.newlms.DashBoard.SingleSchool;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.easyandroidanimations.library.SlideInAnimation;
import com.easyandroidanimations.library.SlideOutAnimation;
import com.github.clans.fab.FloatingActionButton;
import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.DashBoard.Timeline;
import com.norvivia.newlms.DashBoard.ViewGenerator;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Events.MyCourseUpdateEvent;
import com.norvivia.newlms.Objects.Events.ParentTimelineRefreshEvent;
import com.norvivia.newlms.Objects.Events.PostRefreshEvent;
import com.norvivia.newlms.Objects.Events.TimelineRefreshEvent;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.Objects.StatusUpdater;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Timeline.CommentAdderListener;
import com.norvivia.newlms.Timeline.CommenterUtil;
import com.norvivia.newlms.Timeline.InputManager.SimpleStatusUpdateActivity;
import com.norvivia.newlms.Utils.BaseFragment;
import com.norvivia.newlms.Utils.CountdownTimer;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.EndlessListView;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.TelegramPanel;
import com.norvivia.newlms.Utils.TelegramPanelEventListener;
import com.norvivia.newlms.Utils.TelegramPanelLayout;
import com.norvivia.newlms.Utils.TimerTickListener;
import com.norvivia.newlms.Utils.UsageTimer;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TelegramPanelEventListener so the bottom comment panel reports its button clicks back
 * here; of these, only onSendClicked does anything.
 */
public class SingleSchoolHomeFragment
        extends BaseFragment
        implements TelegramPanelEventListener {
    public DynamicListAdapter dynamicListAdapter;
    public FloatingActionButton floatingActionButton;
    public EndlessListView listView;
    public TelegramPanel mBottomPanel;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Backing list for dynamicListAdapter. parseData appends to it, and the row removal callback
     * in setUpView removes from it. It is never replaced, so the adapter keeps pointing at the
     * same list.
     */
    public final ArrayList<Timeline> postArrayList = new ArrayList();
    /**
     * Guards loadPage so only one request is in flight. It is set before the request starts and
     * cleared in both the success and the error listener, so a failed load can be retried on the
     * next scroll.
     */
    public boolean isDataRequestOngoing = false;
    /**
     * Passed to currentNews.createPost in showCommentBox. commenterUtil is built with this same
     * object on the first send and then kept.
     */
    Post currentPost = new Post();
    CommenterUtil commenterUtil;
    /**
     * The handler and runnable of the pending auto-dismiss. activateDismissSequence replaces both
     * on every call, so cancelling must use the pair that was posted most recently.
     */
    Handler handler;
    Runnable runnable;
    /**
     * Null until showCommentBox first runs. The comment callbacks in onSendClicked read it to
     * update the comment count and to reopen the box.
     */
    News currentNews;
    /**
     * Created only once; the null check in showCommentBox stops later calls from attaching a
     * second listener to the same edit text.
     */
    TextWatcher textWatcher;

    /**
     * Without this flag, onCreateOptionsMenu below would not be called for this fragment.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Hides the box at once, with no slide animation. Any exception from the view lookup is
     * swallowed, so calling this when the box view cannot be found does nothing.
     */
    public void hideCommentBox() {
        try {
            root.findViewById(R.id.comment_below).setVisibility(View.INVISIBLE);
        } catch (Exception e) {

        }

    }

    /**
     * The order of steps matters: the adapter must exist before loadSavedData, because
     * loadSavedData calls notifyDataSetChanged on it.
     */
    public void setUpView(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
        listView = (EndlessListView) view.findViewById(R.id.listView);
        // Page size: loadPage sends this count as the "maximum" parameter.
        listView.setDataCount(5);

        floatingActionButton = (FloatingActionButton) view.findViewById(R.id.fabbuttonplay);
        // Color.parseColor throws IllegalArgumentException if the school theme string is not a
        // colour it recognises.
        floatingActionButton.setColorNormal(Color.parseColor(ManagedActivity.myCurrentSchool.getTheme()));
        // isFABVisible returns false here, so the button starts GONE unless a subclass overrides
        // that method.
        floatingActionButton.setVisibility(isFABVisible() ? View.VISIBLE : View.GONE);
        floatingActionButton.setOnClickListener(v -> {
            Intent intent = new Intent(managedActivity, SimpleStatusUpdateActivity.class);
            intent.putExtra("isquestion",
                    true);
            managedActivity.startActivity(intent);
        });

        // INVISIBLE rather than GONE, so the box keeps its layout space while hidden.
        view.findViewById(R.id.comment_below).setVisibility(View.INVISIBLE);

        // A single generator is shared by every adapter callback. Its second argument is only the
        // forced flag from the fragment arguments, not the full isChannelHomePage check.
        ViewGenerator singleSchoolViewGenerator = new ViewGenerator(managedActivity, isForcedChannelHomepage());

        TextView emptyTop = (TextView) root.findViewById(R.id.empty_top);
        TextView emptyBottom = (TextView) root.findViewById(R.id.empty_bottom);

        emptyTop.setText(getEmptyMessage());
        emptyBottom.setText("Tap to refresh page");

        // Hidden until setUpEmptyView decides from the list size, after a parse or a failed load.
        root.findViewById(R.id.empty_Layout).setVisibility(View.GONE);

        // Tapping the empty placeholder runs the same reload as a swipe.
        view.findViewById(R.id.empty_Layout).setOnClickListener(v -> refreshFragment());

        mBottomPanel = new TelegramPanel(managedActivity,
                view.findViewById(R.id.bottompanel),
                this);

        mBottomPanel.setHint("Type Comment Here");
        // Only the send button is shown, which fits the empty emoji, attach and mic callbacks
        // below.
        mBottomPanel.showOnlySendButton();


        dynamicListAdapter = new DynamicListAdapter(postArrayList, managedActivity) {
            @Override
            public int getView(int position, Object postObj) {

                // In channel home mode every row uses the padded layout whatever the item is. The
                // check is made again on every call.
                if (isChannelHomePage()) {

                    return singleSchoolViewGenerator.getPaddedLayout();
                } else {
                    Timeline post = (Timeline) postObj;
                    return singleSchoolViewGenerator.getLayout(post);
                }
            }

            @Override
            public View setUpView(View view1, Object postObj, int position) {
                Timeline post = (Timeline) postObj;
                // The row's index is stored on the item before the generator binds it.
                post.setPositionInArray(position);
                // When the generator reports a removal, the item is dropped from the backing list
                // and the list is redrawn.
                return singleSchoolViewGenerator.getView(post, view1, removed -> {
                    postArrayList.remove(postObj);
                    dynamicListAdapter.notifyDataSetChanged();
                });
            }

            @Override
            public boolean isFiltered(Object data,
                                      String word) {
                // Always false, so no word filter ever hides an item.
                return false;
            }
        };
        listView.setAdapter(dynamicListAdapter);

        // Cached rows appear at once, before any network reply.
        loadSavedData();

        listView.setLoadMoreAction(() -> loadPage(true));

        swipeRefreshLayout.setOnRefreshListener(() -> refreshFragment());
        swipeRefreshLayout.setNestedScrollingEnabled(true);

        // Inside HomeActivity, the automatic first refresh happens only once per activity
        // instance; the hasRefreshedSinceBoot flag stops the fragment from reloading every time
        // its view is rebuilt.
        if (getActivity() instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) getActivity();
            if (!homeActivity.hasRefreshedSinceBoot) {
                refreshFragment();
                homeActivity.hasRefreshedSinceBoot = true;
            }
        } else {
            // Other hosts (HomeFragmentViewerActivity) load the first page themselves.
            refreshFragment();
        }
    }


    /**
     * Returns "timelinealt" when the argument is true, otherwise "timeline". If there are no
     * arguments, the resulting exception is caught and "timeline" is used.
     */
    String getSaveLocation() {
        try {
            if (getArguments().getBoolean("ischannelhomepage",
                    false)) {
                return "timelinealt";
            }
        } catch (Exception e) {

        }

        return "timeline";
    }

    /**
     * parseData appends and never clears the list, so this is meant to run on an empty list. If
     * the cached text is not a JSON array, parseData adds nothing.
     */
    public void loadSavedData() {
        parseData(managedActivity.global.readrec(getSaveLocation()));
        dynamicListAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the list's current position and page size along with the user, channel and school ids.
     * Position "0" marks the first page, which is cached and scrolls the list back to the top.
     */
    public void loadPage(boolean showprogress) {
        if (isDataRequestOngoing) {
            return;
        }
        isDataRequestOngoing = true;
        try {
            managedActivity.LogActivity("Loaded timeline data " + listView.getPosition());
        } catch (Exception ignored) {

        }
        InternetReader ir = new InternetReader(managedActivity);
        ir.setUrl("timelinefunction.php?loadposts=true");
        ir.addParams("myid",
                managedActivity.getCurrentUser().getId());
        ir.addParams("position",
                listView.getPosition());
        ir.addParams("maximum",
                listView.getDataCount());
        ir.addParams("channelname",
                managedActivity.getChannelName());
        ir.addParams("events",
                "true");
        ir.addParams("hidehomebanner",
                "true");
        if (isChannelHomePage()) {
            ir.addParams("newchannelhome",
                    "true");
            ir.addParams("newstyle",
                    "true");
        }

        ir.addParams("payments",
                "true");
        ir.addParams("adverts",
                "true");
        ir.addParams("time",
                UsageTimer.getInstance().getTime());
        ir.addParams("progress",
                "true");
        ir.addParams("youcampusid",
                managedActivity.getMyAccountSingleton().getInstitution());
        ir.addParams("youcampus",
                String.valueOf(managedActivity.getCurrentSchoolSingleton().isAggregator(managedActivity)));

        Log.d("slgjsldfjgsd",
                "Requesting for position "+listView.getPosition() );

        // Called on every page request, before the request itself.
        managedActivity.getCurrentSchoolSingleton().showPastQuestions(managedActivity);

        ir.addParams("school_id",
                managedActivity.getCurrentSchoolSingleton().getFixedId(managedActivity));
        ir.setShowProgress(false);
        ir.setProgressMessage("Loading account details");
        ir.setOnInternetCompleteListener(result -> {
            // Position is compared as a string. Only the first page overwrites the cache, so the
            // cache always holds the newest first page and never the later pages.
            if (listView.getPosition().equalsIgnoreCase("0")) {
                managedActivity.global.saverec(getSaveLocation(),
                        result);
                listView.setSelection(0);
            }

            // The list is notified before and after the new rows are appended. The in-flight flag
            // is cleared last, after the list reports loading complete.
            listView.notifyLoadingStarted(postArrayList);
            parseData(result);
            dynamicListAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            listView.onLoadingComplete(postArrayList);
            isDataRequestOngoing = false;
        });

        // On failure the spinner stops, the list shows its error state and the flag is cleared so
        // the next scroll can retry. The empty placeholder then reflects whatever rows are already
        // loaded.
        ir.setOnErrorListener(result -> {
            managedActivity.toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
            listView.showLoadingError();
            isDataRequestOngoing = false;
            setUpEmptyView();
        });
        ir.start();
    }

    /**
     * True when the school singleton reports channel home mode, or when the fragment argument
     * forces it.
     */
    private boolean isChannelHomePage() {

        if (managedActivity.getCurrentSchoolSingleton().isChannelHomePage(managedActivity)) {
            return true;
        }
        return isForcedChannelHomepage();
    }

    /**
     * Missing arguments raise an exception that is caught, giving false.
     */
    private boolean isForcedChannelHomepage() {
        try {
            return getArguments().getBoolean("ischannelhomepage",
                    false);
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Example: a response holding a news item with 2 News, a channel_list with 3 Groups, an events
     * item with no data and one other item adds 2+3+0+1 = 6 rows. A JSONException stops the loop
     * and skips setUpEmptyView, but rows added before it stay.
     */
    public void parseData(String result) {
        try {
            final JSONArray jsonArray = new JSONArray(result);

            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject object = jsonArray.getJSONObject(i);
                Timeline post = new Timeline(object);
                // Each News in a news item becomes its own Timeline row, so one server item can
                // produce several rows.
                if (post.getType().equalsIgnoreCase("news")) {
                    for (News news : (ArrayList<News>) post.getDataArray()) {
                        postArrayList.add(new Timeline(news));
                    }
                } else if (post.getType().equalsIgnoreCase("channel_list")) {
                    // The third constructor argument is true only for the first group of each
                    // channel_list.
                    int ind = 0;
                    for (Group group1 : (ArrayList<Group>) post.getDataArray()) {
                        Timeline channelList = new Timeline(group1,
                                post,
                                ind == 0);
                        postArrayList.add(channelList);
                        ind++;
                    }
                } else if (post.getDataArray().size() < 1 && post.getType().equalsIgnoreCase("events")) {
                    // empty event lists are not shown
                } else {
                    postArrayList.add(post);
                }
            }
            setUpEmptyView();
        } catch (JSONException e) {
        }
    }

    /**
     * The placeholder is visible exactly when postArrayList is empty.
     */
    public void setUpEmptyView() {
        if (postArrayList.size() > 0) {
            root.findViewById(R.id.empty_Layout).setVisibility(View.GONE);
        } else {
            root.findViewById(R.id.empty_Layout).setVisibility(View.VISIBLE);
        }
    }


    /**
     * The refresh is posted to the swipe layout's message queue, so it runs on the UI thread after
     * this call returns. refreshLiveChannels runs only when the host is a HomeActivity; for any
     * other host the cast fails and the exception is ignored.
     */
    public void refreshFragment() {
        try {
            swipeRefreshLayout.post(() -> {
                swipeRefreshLayout.setRefreshing(true);
                listView.setSelection(0);
                listView.refreshList();
            });
        } catch (Exception e) {
            Log.d("sdfsdfasdfasd",
                    e.toString());
        }
        try {
            ((HomeActivity) getActivity()).refreshLiveChannels();
        } catch (Exception e) {

        }

    }

    /**
     * Public so a subclass can change the placeholder's top line; setUpView reads it once.
     */
    public String getEmptyMessage() {
        return "You're missing out on our activities online";
    }

    /**
     * Final visibility: broadcast shows only for staff; admin is hidden when canPost is false;
     * newpost and simpleupdate are hidden in every case, because the last two calls run whatever
     * the earlier checks decided.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu,
                                    MenuInflater inflater) {
        inflater.inflate(R.menu.menu_timeline,
                menu);
        menu.findItem(R.id.broadcast).setVisible(false);
        if (managedActivity.getCurrentSchoolSingleton().isStaff()) {
            menu.findItem(R.id.broadcast).setVisible(true);
        }
        if (!managedActivity.getCurrentSchoolSingleton().canPost(managedActivity)) {
            menu.findItem(R.id.admin).setVisible(false);
            menu.findItem(R.id.simpleupdate).setVisible(false);
        }
        menu.findItem(R.id.newpost).setVisible(false);
        menu.findItem(R.id.simpleupdate).setVisible(false);
        super.onCreateOptionsMenu(menu,
                inflater);
    }

    /**
     * Each handled item returns true; any other item is passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.simpleupdate) {
            final Intent intent = new Intent(managedActivity, SimpleStatusUpdateActivity.class);
            intent.putExtra("isquestion", true);
            intent.putExtra("posttype",
                    "Note");
            managedActivity.startActivity(intent);
            return true;
        }
        if (item.getItemId() == R.id.newpost) {
            new StatusUpdater(managedActivity,
                    false,
                    false,
                    "").setUp(false);
            return true;
        }
        if (item.getItemId() == R.id.broadcast) {
            new StatusUpdater(managedActivity,
                    false,
                    false,
                    "").setUpBroadcast();
            return true;
        }
        if (item.getItemId() == R.id.opinion) {
            new StatusUpdater(managedActivity,
                    false,
                    true,
                    "").newOpinionPoll();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEmojiClicked() {

    }

    /**
     * commenterUtil is created lazily on the first send and keeps the currentPost object it was
     * built with. The text sent is read from the panel at the moment of the click.
     */
    @Override
    public void onSendClicked() {
        if (commenterUtil == null) {
            commenterUtil = new CommenterUtil(managedActivity,
                    currentPost);
        }

        commenterUtil.postCommentOnline(mBottomPanel.getText(),
                new CommentAdderListener() {
                    @Override
                    public void onRefreshList() {
                        // Shows the progress indicator and cancels any pending auto-dismiss, so
                        // the box stays open while the comment is sent.
                        hideCommentBoxInstant();
                    }

                    @Override
                    public void onCommentAdded() {
                        // On success the box slides out, the input is cleared and the count shown
                        // is raised by one locally. A sticky PostRefreshEvent with the news id
                        // then asks subscribers, including onMessageEvent(PostRefreshEvent) below
                        // when this fragment is registered, to fetch the post again.
                        animateCommentBoxOut();
                        mBottomPanel.getEmojiEditText().setText("");
                        currentNews.setCommentCount(currentNews.getCommentCount() + 1);
                        dynamicListAdapter.notifyDataSetChanged();
                        EventBus.getDefault().postSticky(new PostRefreshEvent(currentNews.getId()));
                    }

                    @Override
                    public void onReloadList() {

                    }

                    @Override
                    public void onCommentFailed() {
                        // On failure the box is opened again for the same News, which also
                        // restarts the dismiss timer.
                        showCommentBox(currentNews);
                    }
                });
    }

    @Override
    public void onAttachClicked() {

    }

    @Override
    public void onMicClicked() {

    }

    /**
     * Returns whether the box was visible before the call. The slide-out animation, hiding the
     * progress indicator and restoring the FAB happen either way.
     */
    public boolean animateCommentBoxOut() {
        boolean active = false;
        if (root.findViewById(R.id.comment_below).getVisibility() == View.VISIBLE) {
            active = true;
        }

        new SlideOutAnimation(root.findViewById(R.id.comment_below)).setDuration(200).setDirection(2).setInterpolator(new DecelerateInterpolator()).animate();
        root.findViewById(R.id.progress_).setVisibility(View.GONE);
        floatingActionButton.setVisibility(isFABVisible() ? View.VISIBLE : View.GONE);
        return active;
    }

    /**
     * currentNews is stored before the box opens, because the send callbacks read it. The box is
     * set INVISIBLE first so the slide-in always starts from a hidden view.
     */
    public void showCommentBox(News currentNews) {

        currentNews.createPost(currentPost);

        this.currentNews = currentNews;
        final View commentBox = root.findViewById(R.id.comment_below);
        final TextView commentBoxTitle = root.findViewById(R.id.comment_title);
        commentBox.setVisibility(View.INVISIBLE);
        final TelegramPanelLayout telegramPanelLayout = root.findViewById(R.id.bottompanel);
        telegramPanelLayout.setBackground(managedActivity.getRealColor(R.color.gray));


        commentBoxTitle.setText("Reacting to: " + currentNews.getPostTitle());
        // Each keystroke cancels the pending dismiss and starts a new one.
        if (textWatcher == null) {
            textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence,
                                              int i,
                                              int i1,
                                              int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence,
                                          int i,
                                          int i1,
                                          int i2) {

                    // Each keystroke restarts the dismiss timer, so the box closes 10 seconds
                    // after the last edit. The handler is assigned only in
                    // activateDismissSequence; before the first sequence starts it is null and
                    // there is nothing to remove.
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                    }
                    activateDismissSequence(commentBox);
                }

                @Override
                public void afterTextChanged(Editable editable) {


                }
            };

            mBottomPanel.getEmojiEditText().addTextChangedListener(textWatcher);
        }

        // The FAB stays hidden while the box is open; the dismiss runnable and
        // animateCommentBoxOut restore it.
        floatingActionButton.setVisibility(View.GONE);
        new SlideInAnimation(commentBox)
                .setDuration(200)
                .setDirection(2)
                .setInterpolator(new OvershootInterpolator())
                .setListener(animator -> new CountdownTimer(1, 1000, new TimerTickListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onTick() {

                    }

                    @Override
                    public void onComplete() {

                        // Once the CountdownTimer started after the slide-in completes, the input
                        // gets focus and the keyboard opens, then the dismiss timer starts.
                        mBottomPanel.getEmojiEditText().requestFocus();
                        mBottomPanel.getEmojiEditText().requestFocusFromTouch();
                        managedActivity.openKeyboard();

                        // The old pair must be cancelled before activateDismissSequence overwrites
                        // the fields; otherwise the earlier runnable would still fire and close
                        // the box early.
                        if (handler != null) {
                            handler.removeCallbacks(runnable);
                        }

                        activateDismissSequence(commentBox);

                    }
                }).run())
                .animate();

    }

    /**
     * The no-argument Handler is bound to the calling thread's looper; both callers run on the UI
     * thread. Example: keystrokes at 0 s and 4 s cancel the first timer, so the box slides out at
     * 14 s.
     */
    final void activateDismissSequence(View commentBox) {
        handler = new Handler();

        runnable = () -> managedActivity.runOnUiThread(() -> {
            floatingActionButton.setVisibility(isFABVisible() ? View.VISIBLE : View.GONE);
            new SlideOutAnimation(commentBox).setDuration(200)
                    .setDirection(2).setInterpolator(new DecelerateInterpolator())
                    .animate();
        });

        handler.postDelayed(runnable,
                10000);

    }

    /**
     * Does not hide the box. It shows the progress indicator and cancels the pending dismiss,
     * using whatever handler and runnable were posted last.
     */
    private void hideCommentBoxInstant() {
        root.findViewById(R.id.progress_).setVisibility(View.VISIBLE);
        handler.removeCallbacks(runnable);
    }

    /**
     * Returns false, so the FAB stays hidden unless a subclass overrides this.
     */
    public boolean isFABVisible() {
        return false;
    }

    /**
     * Delegates to the list, which tracks its own scroll state.
     */
    public boolean hasScrolledDown() {
        return listView.hasScrolledDown();
    }

    /**
     * Delivered on the main thread. The sticky event is removed after the refresh so it is not
     * delivered again the next time a subscriber registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TimelineRefreshEvent event) {

        Log.d("asfjaskdjfhlaskdj",
                "reacting to sticky event");
        refreshFragment();
        TimelineRefreshEvent stickyEvent = EventBus.getDefault().getStickyEvent(TimelineRefreshEvent.class);
        if (stickyEvent != null) {
            // "Consume" the sticky event
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }

    }

    /**
     * Handled the same way as TimelineRefreshEvent: refresh, then remove the sticky event.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ParentTimelineRefreshEvent event) {
        refreshFragment();
        ParentTimelineRefreshEvent stickyEvent = EventBus.getDefault().getStickyEvent(ParentTimelineRefreshEvent.class);
        if (stickyEvent != null) {
            // "Consume" the sticky event
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    /**
     * Fetches the current version of the post by id, then resets every news row whose first News
     * has that id (compared ignoring case). Rows with an empty data list throw, and the exception
     * is ignored. The sticky event is removed right away, without waiting for the fetch.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PostRefreshEvent event) {
        final String id = event.getPostId();
        Log.d("asfjaskdjfhlaskdj",
                "reacting to sticky post event with id " + id);
        News.getNews(event.getPostId(),
                managedActivity,
                result -> {
                    News updatedNews = (News) result;
                    for (Timeline post : postArrayList) {
                        if (post.getType().equalsIgnoreCase("news")) {
                            ArrayList<News> newsList = (ArrayList<News>) post.getDataArray();

                            try {
                                News myNews = newsList.get(0);
                                if (myNews.getId().equalsIgnoreCase(id)) {
                                    post.resetData(updatedNews);
                                    dynamicListAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception ignored) {

                            }
                        }
                    }

                },
                false);

        PostRefreshEvent stickyEvent = EventBus.getDefault().getStickyEvent(PostRefreshEvent.class);
        if (stickyEvent != null) {
            // "Consume" the sticky event
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    /**
     * Reloads groups with a callback that does nothing, so this fragment discards the result, then
     * removes the sticky event.
     */
    @Override
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MyCourseUpdateEvent event) {
        new ActionUtil(managedActivity).loadGroups(groups -> {

                },
                false);

        MyCourseUpdateEvent stickyEvent = EventBus.getDefault().getStickyEvent(MyCourseUpdateEvent.class);
        if (stickyEvent != null) {
            // "Consume" the sticky event
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }

    }

    /**
     * Returns the layout resource that holds the views setUpView looks up, such as listView,
     * bottompanel and comment_below.
     */
    public int getLayout() {
        return R.layout.single_school_home_fragment;
    }
}
