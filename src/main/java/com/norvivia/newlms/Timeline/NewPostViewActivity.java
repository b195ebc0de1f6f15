/*
 * Shows one news post in full view inside a sliding-up panel, with a swipe-to-refresh area as the
 * panel's scrollable content. The post is parsed from the JSON "news" extra. The rest of the setup
 * waits for a CountdownTimer, set up with 2 and 1000, to complete. completeSetUp is then posted to
 * the UI thread; it wires refresh, the panel hint text, the inherited audio and image views, and
 * the options button. The options menu saves the post locally and copies its link. It offers
 * editing only when the post is the user's own or the user is a school owner.
 */
package com.norvivia.newlms.Timeline;

import android.os.Bundle;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.Groups.AudioPlayerActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.CountdownTimer;
import com.norvivia.newlms.Utils.DatabaseHelper;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.MySlidingUpPanelLayout;
import com.norvivia.newlms.Utils.TimerTickListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public class NewPostViewActivity extends AudioPlayerActivity {

    /**
     * Public, so code outside the activity can reach the panel.
     */
    public MySlidingUpPanelLayout mLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    News currentNews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_comment_view);


        findViewById(R.id.toolbar_layout).setVisibility(View.GONE);
        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);

        findViewById(R.id.play_button).setVisibility(View.GONE);

        mLayout = findViewById(R.id.mlayout);

        try {
            // The "news" extra holds the post as a JSON object string; any parse exception is
            // swallowed here.
            currentNews = new News(new JSONObject(getIntent().getStringExtra("news")));
        } catch (Exception v) {
        }
        // Switches the News object to its full-view mode before the views are built from it.
        currentNews.setFullView(true);

        new CountdownTimer(2, 1000, new TimerTickListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onTick() {

            }

            @Override
            public void onComplete() {

                // completeSetUp touches views, so it is put on the main thread whichever thread
                // calls onComplete.
                runOnUiThread(() -> {


                    completeSetUp();


                });
            }
        }).run();


    }

    private void completeSetUp() {


        // post() defers until the refresh layout is attached, so the spinner is visible. The first
        // fetchContent then runs with refreshing already on.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            fetchContent();
        });

        // A user pull-to-refresh calls the same fetchContent as the initial load.
        swipeRefreshLayout.setOnRefreshListener(this::fetchContent);

        // Tells the panel which child scrolls, so a scroll inside the content is not taken as a
        // panel drag.
        mLayout.setScrollableView(swipeRefreshLayout);

        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Only the fully expanded and fully collapsed states change the hint; dragging or
                // other states keep the last text.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    setText("Swipe down to view post");
                }
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    setText("Swipe up to view answers/comments");
                }
            }
        });


        // Inherited setup from AudioPlayerActivity; setUpImage is called first with the post
        // image, then with the account image.
        setUpAudioView();
        setUpMinimal();
        setUpImage(currentNews.getPostImage());
        setUpImage(getMyAccountSingleton().getImageUrl());
        // The initial hint matches the collapsed panel state.
        setText("Swipe up to view answers/comments");

        hideSmallText();

        swipeRefreshLayout.setNestedScrollingEnabled(true);

        findViewById(R.id.more).setOnClickListener(v->{
            showOptions(currentNews);
        });
    }

    /**
     * Builds a fresh list on each tap. Example: a post by another user, viewed by a non-owner,
     * gets only "Save Post" and "Copy Link".
     */
    private void showOptions(News currentNews) {
        ArrayList<DynamicMenuButton> bottomSheet=new ArrayList<>();

        bottomSheet.add(new DynamicMenuButton("Save Post",()->{
            savePost(currentNews);
        }));
        bottomSheet.add(new DynamicMenuButton("Copy Link",()->{
            copyToClipBoard(currentNews.getLink(),"Link copied to clipboard");
        }));
        if(currentNews.isMine(this) || getMyAccountSingleton().isSchoolOwner()){
            bottomSheet.add(new DynamicMenuButton("Edit Post",()->{
                // The complete Post is loaded by id with the "Loading post" message. The result is
                // cast to Post and opened in its editor.
                new ActionUtil(this).fetchNotification(currentNews.getId(),(o)->{
                    ((Post)o).editPost(this);
                },true,"Loading post");
            }));
        }

        // The sheet is titled "Post Options" and shows the def_logo drawable.
        showBottomSheet("Post Options",bottomSheet,R.drawable.def_logo);

    }

    private void savePost(News currentNews) {
        // Stores the id and the News toString() through DatabaseHelper.insertNote, not through
        // OfflinePostDB.
        new DatabaseHelper(this).insertNote(currentNews.getId(),currentNews.toString());
        toast("Post saved for later");
    }


    private void fetchContent() {

    }

}
