/*
 * Shows one user's profile: a header with photo, name, department and level and an options menu,
 * above an endless list of that user's posts. The user arrives as JSON in the "data" intent extra,
 * and setUpActivity parses it before the header is filled. connect is installed as the list's
 * load-more action, and parseResponse appends each fetched page to postArrayList, which is the
 * list the adapter draws. Sticky EventBus events either reload the whole list or replace one
 * edited post in place.
 */
package com.norvivia.newlms.AccountManager;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.DashBoard.Timeline;
import com.norvivia.newlms.DashBoard.ViewGenerator;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Events.PostRefreshEvent;
import com.norvivia.newlms.Objects.Events.TimelineRefreshEvent;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.EndlessListView;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleUserProfileActivity extends ManagedActivity {
    /**
     * Filled from the intent by setUpActivity; null when parsing fails or when a subclass shows no
     * user.
     */
    User currentUser;

    public ImageView profileImage;
    boolean shouldClean = false;
    public SwipeRefreshLayout swipeRefreshLayout;
    public EndlessListView listView;
    public DynamicListAdapter dynamicRecyclerAdapter;
    /**
     * Backing list shared by the adapter, parseResponse and both event handlers; final so the
     * adapter always holds this same instance.
     */
    public final ArrayList<Timeline> postArrayList = new ArrayList<>();
    TextView profileText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_user_profile);
        TextView top = findViewById(R.id.empty_top);
        TextView bottom = findViewById(R.id.empty_bottom);
        top.setText("No posts yet");
        bottom.setText("Please stay tuned...");
        listView = findViewById(R.id.listView);
        View header = View.inflate(this, R.layout.profile_header, null);
        // Found before setUpActivity runs, because that method loads the user's picture into this
        // view.
        profileImage = header.findViewById(R.id.profile);
        // Set before setUpActivity, where a subclass may set its own title.
        profileText = header.findViewById(R.id.name);
        setUpActivity();
        profileImage.setOnClickListener(v -> viewImage(currentUser.getImageUrl()));
        header.findViewById(R.id.message).setOnClickListener(v -> {
            currentUser.sendMessage(getInstance());
        });
        header.findViewById(R.id.morebtn).setVisibility(View.VISIBLE);
        header.findViewById(R.id.morebtn).setOnClickListener(v -> showUserOptions());
        // A subclass that shows no user (GroupDiscussionActivity) leaves currentUser null and titles itself.
        if (currentUser != null) {
            ((TextView) header.findViewById(R.id.subname)).setText(currentUser.isProfileNotUpdated() ? "-" : currentUser.getDepartment() + " - " + currentUser.getLevel());
            setProfileTitle(currentUser.getFullName());
        }
        listView.addHeaderView(header);
        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        // Deferred with post so it runs after onCreate returns, by which time setUpRecycler has
        // given the list its adapter and load-more action.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            // The list asks for later pages itself, the first one is asked for here.
            listView.refreshList();
        });
        swipeRefreshLayout.setOnRefreshListener(() -> {
            shouldClean = true;
            listView.refreshList();
        });
        setUpRecycler();
    }

    private void showUserOptions() {
        ArrayList<DynamicMenuButton> dynamicMenuButtons = new ArrayList<>();
        // The report entry is hidden on one's own profile; the ids are compared ignoring case.
        if (!currentUser.getId().equalsIgnoreCase(getMyAccountSingleton().getId())) {
            dynamicMenuButtons.add(new DynamicMenuButton("Report Account", () -> reportAccount(currentUser)));
        }
        if (currentUser.isAppManager()) {
            dynamicMenuButtons.add(new DynamicMenuButton("Work Report", () -> currentUser.workReport(this)));
        }
        // The remaining entries are offered only when the signed-in user is an app manager.
        if (getMyAccountSingleton().isAppManager()) {
            dynamicMenuButtons.add(new DynamicMenuButton("View Analysis", () -> currentUser.viewAnalytics(this)));
            dynamicMenuButtons.add(new DynamicMenuButton("Chat as Admin", () -> new ActionUtil(this).getUser("1", "Loading admin profile", o -> {
                User admin = (User) o;
                currentUser.sendMessage(this, "", admin);
            }, false)));
            dynamicMenuButtons.add(new DynamicMenuButton("Add to channel", () -> showTextProviderDialog("Enter channel number", "", InputType.TYPE_CLASS_NUMBER, new StringSelectionListener() {
                @Override
                public void onSelection(String selection) {
                    // Only a channel number above zero is sent, and the completion callback does
                    // nothing.
                    if (Global.getIntegerValue(selection) > 0) {
                        new ActionUtil(SingleUserProfileActivity.this).addMemberToGroup(currentUser, selection, o -> {

                        });
                    }
                }

                @Override
                public void onCancel() {

                }
            })));
        }

        // The sheet can be empty, for example on one's own profile when neither the viewed nor the
        // signed-in account is an app manager.
        showBottomSheet("Options", dynamicMenuButtons, R.drawable.def_logo);
    }

    private void reportAccount(User accountToBeReported) {
        getLargeFormattedText("", "Type report here", new StringSelectionListener() {
            @Override
            public void onSelection(String types) {
                // An empty report is refused with a toast and nothing is sent.
                if (types.length() < 1) {
                    toast("Please give more details");
                    return;
                }
                InternetReader reader = new InternetReader(ManagedActivity.getInstance());
                reader.setUrl("functions.php?reportuser=true");
                // The server's reply is shown in an alert, and choosing its button finishes this
                // activity.
                reader.setOnInternetCompleteListener(response -> showAlert(response, new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "CLOSE"));
                reader.setOnErrorListener(s1 -> toast("Could not connect"));
                Map<String, String> params = new HashMap<>();
                // The reporter is the signed-in user; the reported account is the profile being
                // viewed, and the message is the typed report.
                params.put("userid", getCurrentUser().getId());
                params.put("account", accountToBeReported.getId());
                params.put("message", types);

                reader.setParams(params);
                reader.setProgressMessage("Reporting account");
                reader.setShowProgress(true);
                reader.start();
            }

            @Override
            public void onCancel() {

            }
        }, "Report Account", false);
    }


    public void setProfileTitle(String title) {
        profileText.setText(title);
    }

    /**
     * Any failure here is swallowed and currentUser stays null, so the header shows no user's
     * name or department.
     */
    public void setUpActivity() {
        try {
            String message = getIntent().getStringExtra("data");
            currentUser = new User(new JSONObject(message));
            global.loadWebImageWithPlaceholder(profileImage, Image.checkHttp(currentUser.getImageUrl()), this, R.drawable.one_direction_blur, false);
        } catch (Exception e) {

        }
    }

    public void setUpRecycler() {

        ViewGenerator singleSchoolViewGenerator = new ViewGenerator(SingleUserProfileActivity.getInstance());
        dynamicRecyclerAdapter = new DynamicListAdapter(postArrayList, SingleUserProfileActivity.getInstance()) {
            @Override
            public int getView(int position, Object object) {
                // ViewGenerator picks the layout for each row from that row's Timeline.
                return singleSchoolViewGenerator.getLayout((Timeline) object);
            }

            @Override
            public View setUpView(View view, Object object, int position) {
                // When ViewGenerator fires this callback for a row, that row is dropped from
                // postArrayList and the list is redrawn without a reload.
                return singleSchoolViewGenerator.getView((Timeline) object, view, o -> {
                    postArrayList.remove(object);
                    dynamicRecyclerAdapter.notifyDataSetChanged();
                });
            }

            @Override
            public boolean isFiltered(Object data, String constraints) {
                // No constraint ever hides a row.
                return false;

            }
        };
        listView.setAdapter(dynamicRecyclerAdapter);
        // Every page request goes through connect.
        listView.setLoadMoreAction(() -> {
            connect();
        });
        swipeRefreshLayout.setOnRefreshListener(() -> listView.refreshList());
        swipeRefreshLayout.setNestedScrollingEnabled(true);
    }

    @Override
    public void showCommentBox(String type, News currentNews) {
        // Opens the post's full content instead of a comment box; any failure is ignored.
        try {
            currentNews.viewContent(this);
        } catch (Exception e) {

        }
    }

    /**
     * Requests the next page of the viewed user's posts. position and maximum come from the list's
     * paging state, and profileid limits the results to currentUser.
     */
    public void connect() {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("timelinefunction.php?loadposts=true");
        reader.addParams("myid", getMyAccountSingleton().getId());
        reader.addParams("position", listView.getPosition());
        reader.addParams("maximum", listView.getDataCount());
        reader.addParams("manage", "true");
        reader.addParams("tabid", "");
        reader.addParams("profileid", currentUser.getId());
        Log.d("tttttttttt", ">>>" + listView.getPosition() + ">>>" + listView.getDataCount());
        // On success the list is told loading started, the page is appended, the adapter redraws,
        // the spinner stops and the list is told loading finished, in that order.
        reader.setOnInternetCompleteListener(response -> {
            listView.notifyLoadingStarted(postArrayList);

            parseResponse(response);
            Log.d("tttttttttt", ">>>" + response);
            dynamicRecyclerAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            listView.onLoadingComplete(postArrayList);
        });
        reader.setShowProgress(false);
        // On failure the spinner still stops and the list is told to show its loading error.
        reader.setOnErrorListener(s -> {
            toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
            listView.showLoadingError();
        });
        reader.start();
    }

    /**
     * Appends every entry of a JSON array response to postArrayList and never clears it. A "news"
     * entry is split into one Timeline per News it holds, and any other type is added whole, so a
     * news entry with 3 items plus one other entry adds 4 rows. A JSONException stops the loop but
     * keeps the rows added before it.
     */
    public void parseResponse(String response) {
        try {

            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Timeline timeline = new Timeline(object);
                if (timeline.getType().equalsIgnoreCase("news")) {
                    ArrayList<News> newsArrayList = (ArrayList<News>) timeline.getDataArray();
                    for (News news : newsArrayList) {
                        postArrayList.add(new Timeline(news));

                    }
                } else {
                    postArrayList.add(timeline);
                }

            }
        } catch (JSONException e) {
        }

        // The empty message shows only when no rows exist after this page.
        findViewById(R.id.empty_Layout).setVisibility(postArrayList.size() > 0 ? View.GONE : View.VISIBLE);

    }


    @Override
    public boolean isProfileView(String currentUserId) {
        // False when no user was loaded.
        return currentUser != null && currentUser.getId().equalsIgnoreCase(currentUserId);
    }


    @Override
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(TimelineRefreshEvent event) {
        Log.d("asfjaskdjfhlaskdj", "reacting to sticky event");
        // Reloads the whole list with the spinner on.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            listView.refreshList();
        });
        // The sticky event is removed so that a later registration does not receive it and reload
        // again.
        TimelineRefreshEvent stickyEvent = EventBus.getDefault().getStickyEvent(TimelineRefreshEvent.class);
        // Better check that an event was actually posted before
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(PostRefreshEvent event) {
        String postId = event.getPostId();
        Log.d("asfjaskdjfhlaskdj", "reacting to sticky post event with id " + postId);
        // Fetches the post again, then swaps it into each news row whose first News has the same
        // id, ignoring case.
        News.getNews(event.getPostId(), this, o -> {
            News news = (News) o;
            for (Timeline timeline : postArrayList) {
                if (timeline.getType().equalsIgnoreCase("news")) {
                    ArrayList<News> newsArrayList = (ArrayList<News>) timeline.getDataArray();
                    try {
                        // A row with an empty news list throws here and is skipped by the catch.
                        News passNews = newsArrayList.get(0);
                        if (passNews.getId().equalsIgnoreCase(postId)) {
                            timeline.resetData(news);
                            dynamicRecyclerAdapter.notifyDataSetChanged();

                        }
                    } catch (Exception e) {
                    }
                }
            }
        }, false);
        PostRefreshEvent stickyEvent = EventBus.getDefault().getStickyEvent(PostRefreshEvent.class);
        // Better check that an event was actually posted before
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }
}
