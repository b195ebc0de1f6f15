/*
 * Lists the students' submissions for one assignment or assessment post and lets staff act on each
 * one. onCreate and refreshUI both call connect from a posted runnable so that the refresh spinner
 * shows first. connect sends the intent's id and type plus the current search query, and parseData
 * turns the reply into Assignment rows in the shared assignments list that ListAdapter draws. The
 * isPost flag and currentPost, set once in onCreate, decide which request parameters are sent and
 * how each reply row is read. Tapping a row opens a bottom sheet whose actions depend on the row's
 * type and on the intent's type.
 */
package com.norvivia.newlms.AssignmentManager;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.easyandroidanimations.library.FadeInAnimation;
import com.easyandroidanimations.library.FadeOutAnimation;
import com.norvivia.newlms.LanguageTraining.LanguageSubtopicViewerActivity;
import com.norvivia.newlms.DashBoard.HomeActivity;
import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Assignment;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBaseAdapter;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.User;
import com.norvivia.newlms.Utils.VideoAdvertProcessor;
import com.norvivia.newlms.VideoPlayers.Video;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tcking.github.com.giraffeplayer2.VideoView;

public class AssignmentSubmissionActivity extends ManagedActivity {
    ListView listView;
    ListAdapter listAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The adapter is built on this one list, and parseData clears and refills the same instance,
     * so notifyDataSetChanged is enough to redraw.
     */
    final ArrayList<Assignment> assignments=new ArrayList<>();
/**
 * Set from the "post" extra in onCreate. When it is true, currentPost is parsed from "post_data";
 * otherwise currentPost stays an empty Post.
 */
boolean isPost=false;
Post currentPost=new Post();
/**
 * Search text sent with every request, where empty means no filter. Submitting a search sets it,
 * and pull-to-refresh resets it to empty.
 */
String query="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignment_submission);
        setTitle(getIntent().getStringExtra("topic"));
        listView=findViewById(R.id.ListView10);
        if((isPost=getIntent().getBooleanExtra("post", false)))
            currentPost=new Post(getIntent().getStringExtra("post_data"));
        mSwipeRefreshLayout =  findViewById(R.id.activity_main_swipe_refresh_layout);
        // Posting defers the work until the layout is attached, so setRefreshing(true) shows the
        // spinner before the first load starts.
        mSwipeRefreshLayout.post(() -> {

            mSwipeRefreshLayout.setRefreshing(true);

            connect();
        });
        // Pull-to-refresh drops any search filter before reloading, and it is the only path here
        // that clears query.
        mSwipeRefreshLayout.setOnRefreshListener(
                () -> {
                    playsound(R.raw.pull_to_refresh_fast);
                    query="";
                    connect();
                }
        );
    }

    @Override
    public void refreshUI() {
        // Reloads the same way as onCreate but keeps query, so a search, or the reload after
        // grading, brings back the filtered list.
        mSwipeRefreshLayout.post(() -> {

            mSwipeRefreshLayout.setRefreshing(true);

            connect();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.school_submissions, menu);
        setUpSearch(menu);

        return true;
    }

    void setUpSearch(Menu menu){
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        // Only a submitted query triggers a reload; typing alone changes nothing.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                findUserAssignments(query);
                return true;

            }

            @Override
            public boolean onQueryTextChange(String newText) {

                return true;
            }
        });
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The search metadata is taken from HomeActivity's component, not from this activity's.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this, HomeActivity.class)));
        searchView.setIconifiedByDefault(false);


    }

    private void findUserAssignments(String query) {
        // An empty submission is ignored, so the previous filter stays in place until
        // pull-to-refresh clears it.
        if(query.length()>0){
            this.query=query;
            refreshUI();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(item.getItemId()==R.id.auto_add){
        getCurrentSchoolSingleton().viewAutoChannels(this);
            return true;

        }


        return super.onOptionsItemSelected(item);
    }
/**
 * Starts one request for the submissions without a progress dialog. The swipe spinner is the only
 * load indicator, and both the success and the error callbacks stop it.
 */
public void connect(){
    InternetReader internetReader=new InternetReader(this);
    internetReader.setShowProgress(false);
    internetReader.setProgressMessage("Loading assessment");
    internetReader.setUrl("schoolfunctions.php?getassignmentsubmissions=true");
    Map<String,String> map=new HashMap<>();
    map.put("id", getIntent().getStringExtra("id"));
    map.put("type", getIntent().getStringExtra("type"));
    Log.d("asdfkasldfjlasdf",getIntent().getStringExtra("id")+">>>"+getIntent().getStringExtra("type") );

    // In post mode the server is told so through ispost. postid and inline are sent only when the
    // post has an assessment note, and the same check picks SUBJECTIVE rows in parseData and the
    // scoring call in the grade action.
    if(isPost){
        map.put("ispost","true");
        Log.d("asdfkasldfjlasdf",currentPost.hasAssessmentNote()+">>>"+currentPost.getId()+">>"+getIntent().getStringExtra("id")+">>>"+query );

        if(currentPost.hasAssessmentNote()){
            map.put("postid",currentPost.getId());
            map.put("inline","true");
        }
    }
    // Always sent, as an empty string when no search is active.
    map.put("query",query);
    internetReader.setParams(map);
internetReader.setOnInternetCompleteListener(s->{
    mSwipeRefreshLayout.setRefreshing(false);
    parseData(s);
});
internetReader.setOnErrorListener(e->{
    mSwipeRefreshLayout.setRefreshing(false);
    toast("Could not connect.");
});
internetReader.start();
}
/**
 * Rebuilds assignments from a JSON array of rows, and each row is also parsed as the student's
 * User. If any row fails, the outer catch still attaches or refreshes the adapter and shows a
 * toast, so the rows parsed before the failure stay visible.
 */
public void parseData(String s){
try {
    Log.d("asdfkasldfjlasdf", s);
    assignments.clear();
    JSONArray jsonArray = new JSONArray(s);
    for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject jsonObject = jsonArray.getJSONObject(i);
        User u = new User(jsonObject);
        Assignment assignment =new Assignment();
        // Post rows carry the submission fields directly, and every one of them is marked
        // Submitted. Their type is set only when the post has an assessment note.
        if(isPost){
            assignment.setId(jsonObject.getString("uid"));
            assignment.setDate(jsonObject.getString("date"));
            assignment.setScore(jsonObject.getString("score"));
            try{
                // Footage is optional here; a missing key leaves it unset without failing the row.
                assignment.setFootage(jsonObject.getString("footage"));
            }catch (Exception e){}
            assignment.setStatus("Submitted");
            if(currentPost.hasAssessmentNote())
                assignment.setType("SUBJECTIVE");

        }else {
            // The rows are submissions to the assignment opened, so they have its type.
            assignment.setType(getIntent().getStringExtra("type"));
            try {

            // When the row has a solution array, only its first entry is used. For example, a
            // solution array holding one object with id "7" and score "80" gives id 7, score 80
            // and status Submitted, while an empty solution array throws on index 0 and gives Not
            // Submitted.
            JSONArray soltionList = jsonArray.getJSONObject(i).getJSONArray("solution");
            try {
                assignment.setId(soltionList.getJSONObject(0).getString("id"));
                assignment.setDate(soltionList.getJSONObject(0).getString("date"));
                assignment.setScore(soltionList.getJSONObject(0).getString("score"));
                try {
                    // Footage is read from the row itself, not from the solution entry.
                    assignment.setFootage(jsonObject.getString("footage"));
                } catch (Exception e) {

                }
                assignment.setStatus("Submitted");
            }catch (Exception e){
                // an empty solution list means nothing was handed in
                assignment.setStatus("Not Submitted");
            }

        }catch(Exception e){
            // no solution list: the submission fields sit on the row itself
            assignment.setId(jsonObject.getString("uid"));
            // A missing uid, date or score in this fallback is not caught per row, so it ends
            // parsing of the whole array at this row.
            assignment.setDate(jsonObject.getString("date"));
            assignment.setScore(jsonObject.getString("score"));
                try {
                    assignment.setFootage(jsonObject.getString("footage"));
                } catch (Exception e2) {}
            assignment.setStatus("Submitted");
            if(getIntent().getStringExtra("type").equalsIgnoreCase("LANGUAGE"))
                assignment.setType("SUBJECTIVE");

        }
        }
        assignment.setUser(u);
        assignments.add(assignment);

    }
    // The adapter is created once, on the first load, and reused afterwards. Later loads only
    // notify it, because it holds the same assignments list.
    if (listAdapter == null) {
        listAdapter = new ListAdapter(assignments, this);
        listView.setAdapter(listAdapter);
    } else {
        listAdapter.notifyDataSetChanged();

    }

}catch(Exception e){
    Log.d("asdfkasldfjlasdf", e.toString());
    if (listAdapter == null) {
        listAdapter = new ListAdapter(assignments, this);
        listView.setAdapter(listAdapter);
    } else {
        listAdapter.notifyDataSetChanged();
    }
    toast("Could not load submissions.");

}
}

    /**
     * Loads the News for currentPost, then opens the comment view keyed by the unique id that News
     * gives for this student, using the post title for its labels.
     */
    private void openInlineAssessment(Assignment assignment){
        new ActionUtil(this).fetchNews(currentPost.getId(), obj -> {
            News news=(News)obj;
            new ActionUtil(this).viewComments(news.getUniqueID(assignment.getUser()), assignment.getUser().getId(),"PostAssignment",currentPost.getTitle(), false, null, false, false,currentPost.getTitle(),currentPost.getTitle(),"MCQ",news,false);

        }, true, "Loading assessment");
    }
/**
 * Draws each submission row from the assignments list and builds the action sheet for that row.
 */
class ListAdapter extends MyBaseAdapter {
    public ListAdapter(ArrayList<?> arrayList, ManagedActivity context) {
        super(arrayList, context);
    }

    @Override
    public int getLayout(int pos) {
        return R.layout.student_view_item;
    }

    /**
     * Plays a submission's footage in the activity's side video layout. The view is set up for the
     * stream, a replay restarts the same stream through this method, and the advert processor
     * plays it under the TIMELINE type. The layout is made invisible first so that the fade-in
     * starts from hidden, and the close button stops the player and fades it out. The method
     * always returns true.
     */
    public boolean streamSideVideo(String streamUrl, String title){
        VideoView videoView=findViewById(R.id.video_view);
       Video.setUpVideoView(videoView, streamUrl);
       videoView.setPlayerListener(null);
       videoView.setOnReplayListener(() -> {
           streamSideVideo(streamUrl, title);
       });
       VideoAdvertProcessor videoAdvertProcessor=new VideoAdvertProcessor(AssignmentSubmissionActivity.this, videoView);
       videoAdvertProcessor.playVideo(streamUrl, title, "TIMELINE");
       findViewById(R.id.video_layout).setVisibility(View.INVISIBLE);
       new FadeInAnimation(findViewById(R.id.video_layout)).animate();
       findViewById(R.id.closebtn).setOnClickListener(v -> {
           videoView.getPlayer().stop();
           new FadeOutAnimation(findViewById(R.id.video_layout)).animate();
       });
       Log.d("sdfsdfdfasf", "about to play it");

       return true;


   }

    @Override
    public View getView(View mye, int pos) {

        TextView nameTV = (TextView)mye.findViewById(R.id.name);
        TextView needsTV = (TextView)mye.findViewById(R.id.need);
        TextView dateTV = (TextView) mye.findViewById(R.id.date);
        TextView scoreTv=mye.findViewById(R.id.scoretext);
        ImageView score=(ImageView)mye.findViewById(R.id.score);
        CircleImageView imageView=(CircleImageView)mye.findViewById(R.id.senderImage);
        ImageView viewScore=(ImageView)mye.findViewById(R.id.viewscore);
        Assignment assignment =(Assignment)getArrayList().get(pos);
        // Rows that were not submitted show a red status and hide the score icon.
        if(assignment.getStatus().equalsIgnoreCase("Not Submitted")){
            needsTV.setTextColor(ActivityCompat.getColor(AssignmentSubmissionActivity.this,R.color.red));
            viewScore.setVisibility(View.GONE);
        }
        else{
            needsTV.setTextColor(ActivityCompat.getColor(AssignmentSubmissionActivity.this,R.color.darkgreen));

            // The percent sign is added only to a non-empty score: "85" shows as 85%, while an
            // empty score shows nothing and also hides the score icon.
            score.setVisibility(assignment.getScore().length()>0?View.VISIBLE:View.GONE);
            scoreTv.setVisibility(View.VISIBLE);
            scoreTv.setText(assignment.getScore()+(assignment.getScore().length()>0?"%":""));
        }
        // Tapping the row runs the score icon's listener directly, and that listener still fires
        // when the icon is GONE, so rows that were not submitted open the sheet too.
        mye.setOnClickListener(v -> {
            viewScore.performClick();
            });
        viewScore.setOnClickListener(v -> {
            ArrayList<DynamicMenuButton> menuButtons=new ArrayList<>();
            // View Footage is offered for every row. Grading, recording review and Send Message
            // need a type other than OBJECTIVE, and the intent's LANGUAGE type swaps grading for
            // recording review.
            menuButtons.add(new DynamicMenuButton("View Footage", () -> streamSideVideo(Image.checkHttp(assignment.getFootage()), null)));
            if(!assignment.getType().equalsIgnoreCase("OBJECTIVE")){
                    if(!getIntent().getStringExtra("type").equalsIgnoreCase("LANGUAGE")){
                        menuButtons.add(new DynamicMenuButton("Grade Assignment", () -> {
                            showTextProviderDialog("Enter score (%)", assignment.getScore(),2, new StringSelectionListener() {
                                @Override
                                public void onSelection(String s) {
                                    // Posts with an assessment note are scored through the post id
                                    // and reload the list when done. Other scores are sent without
                                    // a reload, so the row keeps its old score until the next
                                    // refresh.
                                    if(currentPost.hasAssessmentNote()){
                                        new ActionUtil(AssignmentSubmissionActivity.this).updateScore(s, assignment.getId(), currentPost.getId(), assignment.getUser().getId(), new OnActionCompleteListener() {
                                            @Override
                                            public void onComplete(Object o) {
                                                refreshUI();
                                            }
                                        });

                                    }else {
                                        new ActionUtil(AssignmentSubmissionActivity.this).updateScore(s, assignment.getId(), assignment.getUser().getId());

                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });

                        }));
                    }
                    else {
                        // a language tab's submissions are the student's recordings of its lessons
                        menuButtons.add(new DynamicMenuButton("Review Recordings", () -> {
                            // The reviewer opens the same tab id and topic, scoped to this student
                            // by user id and name.
                            Intent intent = new Intent(AssignmentSubmissionActivity.this, LanguageSubtopicViewerActivity.class);
                            intent.putExtra("id", getIntent().getStringExtra("id"));
                            intent.putExtra("title", getIntent().getStringExtra("topic"));
                            intent.putExtra("userid", assignment.getUser().getId());
                            intent.putExtra("name", assignment.getUser().getFullName());
                            startActivity(intent);
                        }));
                    }
                menuButtons.add(new DynamicMenuButton("Send Message", () -> {
                    assignment.getUser().sendMessage(AssignmentSubmissionActivity.this);

                }));
            }
            showBottomSheet("", menuButtons, null);
        });


                nameTV.setText(assignment.getUser().getFullName());
                dateTV.setText(Application.formatDate(assignment.getDate()));
                needsTV.setText(assignment.getStatus());
                global.loadWebImage(imageView,assignment.getUser().getImageUrl(), R.drawable.user, AssignmentSubmissionActivity.this);

        return mye;
    }
}
}
