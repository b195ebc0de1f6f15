/*
 * Shows search results for a query taken from the launching intent. A ChannelDiscussionFragment,
 * created in search mode, lists the matching posts. A separate request counts revision questions
 * for the same query and shows a tappable box with the count. Submitting a new search in the
 * MaterialSearchView updates the shared query field, asks the fragment to find posts and reruns
 * the question count. Tapping the box fades in a cover holding payment details, and back presses
 * unwind the open search view first, then the cover, then the activity.
 */
package com.norvivia.newlms.Timeline;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.easyandroidanimations.library.FadeInAnimation;
import com.easyandroidanimations.library.FadeOutAnimation;
import com.easyandroidanimations.library.ShakeAnimation;
import com.example.jean.jcplayer.JcPlayerView;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.Exams.Question;
import com.norvivia.newlms.Exams.RevisionQuestionFragment;
import com.norvivia.newlms.Groups.ChannelDiscussionFragment;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;

public class PostFinderActivity extends HomeActivity {

    /**
     * Created once, in the first onResume, and reused for later searches through findPost.
     */
    ChannelDiscussionFragment blogFragment;
    String query;
    String response;
    TextView finder;
    MaterialSearchView materialSearchView;
    View disabledcover;
    /**
     * Set while the payment cover is shown, so that a back press hides the cover instead of
     * leaving.
     */
    boolean isOverlayVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_viewer);
        // Must run before loadPastQuestions, because it reads query from the intent and
        // loadPastQuestions sends it.
        setUpActivity();
        loadPastQuestions();
    }

    @Override
    public void setUpActivity() {
        // An exception at any step, for example Color.parseColor rejecting the school theme
        // string, is caught and ends setup at that step.
        try {
            materialSearchView = (MaterialSearchView) findViewById(R.id.search_view);

            disabledcover = (findViewById(R.id.disabled));
            // The cover starts hidden and is shown only by showSubscriptionView.
            disabledcover.setVisibility(View.GONE);
            progressBar = (ProgressBar) findViewById(R.id.progressBar4);
            mProgressBar = (SmoothProgressBar) findViewById(com.norvivia.app.diction.R.id.progress);
            jcPlayerView = (JcPlayerView) findViewById(R.id.jcplayer);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // If the extra is absent, query is null, and string concatenation turns the title into
            // "Search Results - null".
            query = getIntent().getStringExtra("query");
            setTitle("Search Results - " + query);
            finder = (TextView) findViewById(R.id.finder);
            finder.setText(query);
            toolbar.setBackground(new ColorDrawable(Color.parseColor(myCurrentSchool.getTheme())));
            findViewById(R.id.search).setBackground(new ColorDrawable(Color.parseColor(myCurrentSchool.getTheme())));

            findViewById(R.id.searchbar).setOnClickListener((o) -> {
                showSearchView("Type topic here");
            });
        } catch (Exception e) {

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded so that returning to the activity keeps the existing fragment rather than
        // stacking a new one; the arguments put it in search mode with the starting query.
        if (blogFragment == null) {
            blogFragment = new ChannelDiscussionFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("issearch", true);
            bundle.putString("query", query);
            blogFragment.setArguments(bundle);
            loadFragment(blogFragment, R.id.replace);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // An open search view takes priority, and closing it consumes the back press.
            if (materialSearchView.isSearchOpen()) {
                materialSearchView.closeSearch();
                return;
            }
        } catch (Exception e) {

        }
        // Mirrors the cover's own click handler: fade the cover out and bring the question box
        // back.
        if (isOverlayVisible) {
            isOverlayVisible = false;
            new FadeOutAnimation(disabledcover).setDuration(500).animate();
            findViewById(R.id.pastquestionbox).setVisibility(View.VISIBLE);
            return;
        }
        finish();
    }

    public void showSearchView(String hint) {
        materialSearchView.setHint(hint);
        materialSearchView.showSearch();
        // Prefills the current query, and false keeps it from being submitted right away.
        materialSearchView.setQuery(query, false);
        openKeyboard();

        // The listener is reinstalled each time the view opens, replacing the earlier one.
        materialSearchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                query = s;
                finder.setText(s);
                materialSearchView.clearFocus();
                materialSearchView.closeSearch();
                closeKeyboard(null);
               // blogFragment is already set here, because onResume creates it before the user can
               // open the search bar.
               blogFragment.findPost(s);
                loadPastQuestions();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the view's default handling, so there is no
                // live search on each keystroke.
                return false;
            }
        });

        materialSearchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {

            }

            @Override
            public void onSearchViewClosed() {
            }
        });
    }

    /**
     * Sends the current query through ActionUtil; the callback parses the reply into questions and
     * rewrites the message box for the new count.
     */
    void loadPastQuestions() {
        ActionUtil actionUtil = new ActionUtil(this);
        actionUtil.findRevisionQuestion(query, false, false, (res) -> {
            response = (String) res;
            findViewById(R.id.pastquestionbox).setVisibility(View.GONE);
            findViewById(R.id.msgxxx).setBackground(new ColorDrawable(Color.parseColor(myCurrentSchool.getTheme())));
            ArrayList data = Question.parse(response);
            TextView textView = (TextView) findViewById(R.id.message);
            findViewById(R.id.pastquestionbox).setVisibility(View.INVISIBLE);
            textView.setText(Post.formatText(data.size(), "revision question") + " found for the search term \"" + query + "\"");
            // Counts of 100 or more replace the formatted text with a capped one, so 150 results
            // read "99+ revision questions found…".
            if (data.size() >= 100) {
                textView.setText("99+ revision questions found for the search term \"" + query + "\"");
            }
            // Zero results hide the box entirely, so it can't be tapped.
            findViewById(R.id.pastquestionbox).setVisibility(data.size() > 0 ? View.VISIBLE : View.GONE);
            new ShakeAnimation(findViewById(R.id.pastquestionbox)).setNumOfShakes(10).setDuration(500).animate();
            findViewById(R.id.pastquestionbox).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSubscriptionView();
                }
            });
        });
    }

    /**
     * The cover is the R.id.disabled view, and formatPastQuestionPayment receives that view to
     * render into; its click handler and onBackPressed both undo the fade.
     */
    final void showSubscriptionView() {
        TextView textView = (TextView) findViewById(R.id.pqpayment);
        new FadeInAnimation(disabledcover).setDuration(500).animate();
        findViewById(R.id.pastquestionbox).setVisibility(View.GONE);
        disabledcover.setOnClickListener((o) -> {
            new FadeOutAnimation(disabledcover).setDuration(500).animate();
            isOverlayVisible = false;
            findViewById(R.id.pastquestionbox).setVisibility(View.VISIBLE);
        });
        isOverlayVisible = true;
        RevisionQuestionFragment.formatPastQuestionPayment(this, findViewById(R.id.disabled));
    }

    /**
     * This screen shows search results, so it reports that it is not the draft view.
     */
    @Override
    public boolean isDraftView() {
        return false;
    }

    /**
     * Returns the latest submitted query, not only the one from the intent.
     */
    @Override
    public String getSearchQuery() {
        return query;
    }

    /**
     * Returns true without inflating anything, so the menu has no items from this activity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
