/*
 * Shows report cards as swipeable tabs, either every card for one student or every student's card
 * for one class and term. loadPage picks the mode from the intent extras. Each fetch method first
 * parses a cached response, then requests fresh data, caches it and parses it again.
 * parseScoreData rebuilds the shared reportCards list, and loadActivity builds a pager over it
 * whose fragments receive only a position index and the mode flag. The settings menu lets the user
 * pick another class and term, then relaunches the activity with them.
 */
package com.norvivia.newlms.ManageUsers.Grading;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.SchoolSettingSelectionListener;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicTabAdapter;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.JazzyViewPager;
import com.norvivia.newlms.Utils.ReportCard;
import com.norvivia.newlms.Utils.SocialActivity;
import com.norvivia.newlms.Utils.StringSelectionListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipleReportCardViewer extends SocialActivity {
    private JazzyViewPager viewPager;
    private PagerSlidingTabStrip tabs;
   /**
    * Replaced by a new list on every parse. The pager's page count is read from its size when the
    * adapter is built, so the adapter must be rebuilt after the list changes.
    */
   public ArrayList<ReportCard > reportCards=new ArrayList<>();
    /**
     * True in class mode. Each fragment receives it, and it decides whether tab titles show
     * student names or class and term.
     */
    public boolean isForAllStudents =false;
    @Override
    public String getObjectId() {
        // Only the school id is used, so every report card in a school shares this object id, such
        // as "result_7_" for school "7".
        return "result_"+getCurrentSchool().getId()+"_";
    }

    @Override
    public String getOwnerId() {
        return "";
    }

    @Override
    public String getEvent() {
        return "report card";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_report_card_viewer);
        setTitle("Report Cards");
        // Reset before loadPage so each creation starts in single-student mode until the extras
        // say otherwise.
        isForAllStudents =false;
        loadPage();
    }
    void loadPage(){
        // An "id" extra takes priority, and any "class" or "term" extras are then ignored.
        String studentId=getIntent().getStringExtra("id");
        if(studentId!=null){
            getStudentReportCards(studentId);
        }
        else{
            // Set before the class check, so it is already true if the exit alert below is shown.
            // The term may be null and is passed on unchanged.
            isForAllStudents =true;
             String className=getIntent().getStringExtra("class");
             String term=getIntent().getStringExtra("term");
             if(className!=null){
                 getAllTermReportCards(className,term);
             }
             else{
                 new ActionUtil(this).showExitAlert("Could not find report card", new StringSelectionListener() {
                     @Override
                     public void onSelection(String selectedItem) {
                         finish();
                     }

                     @Override
                     public void onCancel() {

                     }
                 });
             }

        }
    }
    void getStudentReportCards(String studentId){
        InternetReader reader=new InternetReader(this);
        // The cached copy is parsed with analyze false, so pages appear before the request
        // finishes. An unparseable or empty cached value only leaves the list empty and never
        // raises the "no report cards" alert.
        parseScoreData(global.readrec("student_report_"+studentId),false);
        reader.setUrl("schoolfunctions.php?getreportcards=true");
        reader.addParams("student_id", studentId);
        reader.addParams("school_id",getCurrentSchool().getId());
        Log.d("cccccccccccc",studentId+"<<"+getCurrentSchool().getId());
        reader.setShowProgress(true);
        reader.setProgressMessage("Loading Report Card");
        reader.setOnInternetCompleteListener((response)-> {
            // The raw response is saved before parsing, so the next launch shows it as cached data
            // even if it holds no usable cards.
            global.saverec("student_report_"+studentId,response);
            // Parsing rebuilds views, so it is posted to the UI thread.
            runOnUiThread(()-> parseScoreData(response,true));

        });
        reader.setOnErrorListener((error)-> {
            // Retry calls this method again, which re-parses the cache and starts a new reader.
            // Cancel leaves the activity as it is.
            showRetryExitAlert("Could not connect", new StringSelectionListener() {
                @Override
                public void onSelection(String selectedItem) {
                    getStudentReportCards(studentId);
                }

                @Override
                public void onCancel() {

                }
            });
        });
        reader.start();
    }
    void getAllTermReportCards(String classId,String termId){
        InternetReader reader=new InternetReader(this);
        // The cache key joins class and term directly, e.g. class "c1" and term "t2" give
        // "termreport_c1t2".
        parseScoreData(global.readrec("termreport_"+classId+termId),false);
        reader.setUrl("schoolfunctions.php?getclassreportcards=true");
        reader.addParams("class", classId);
        reader.addParams("term",termId);
        reader.addParams("school_id",getCurrentSchool().getId());
        reader.setShowProgress(true);
        reader.setProgressMessage("Loading Report Cards");
        reader.setOnInternetCompleteListener((response)-> {
            global.saverec("termreport_"+classId+termId,response);
            runOnUiThread(()-> parseScoreData(response,true));

        });
        reader.setOnErrorListener((error)-> {
            showRetryExitAlert("Could not connect", new StringSelectionListener() {
                @Override
                public void onSelection(String selectedItem) {
                    getAllTermReportCards(classId,termId);
                }

                @Override
                public void onCancel() {

                }
            });
        });
        reader.start();
    }
    private void parseScoreData(String data, boolean analyze){
        // A fresh list means the network result replaces the cached cards instead of adding to
        // them.
        reportCards=new ArrayList<>();
        try{
            JSONArray array=new JSONArray(data);
            for(int scores=0;scores<array.length();scores++){
                JSONObject scoreObject=array.getJSONObject(scores);
                // Entries with an empty "scores" array are skipped. An entry without "scores"
                // throws JSONException, which ends the loop but keeps the cards added before it.
                if(scoreObject.getJSONArray("scores").length()<1){
                    continue;
                }
                reportCards.add(new ReportCard(scoreObject));
            }
        }catch (JSONException e){
        }
        // Only a network parse (analyze true) that yields zero cards offers the exit alert.
        if(analyze&&reportCards.size()<1){
            new ActionUtil(this).showExitAlert("No report cards available yet", new StringSelectionListener() {
                @Override
                public void onSelection(String selectedItem) {
                    finish();
                }

                @Override
                public void onCancel() {

                }
            });
        }
        // Runs on every parse, even after the alert, so a normal load builds the pager twice: once
        // from cache and once from the network.
        loadActivity();
    }
    void loadActivity(){
        viewPager=(JazzyViewPager)findViewById(R.id.pager);
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        // A new adapter is built on each call, with its page count fixed at the list size at that
        // moment.
        DynamicTabAdapter adapter=new DynamicTabAdapter(this,getSupportFragmentManager(),viewPager,reportCards.size()) {
            @Override
            public Fragment getItem(int position) {
                MultipleRecordCardFragment fragment=new MultipleRecordCardFragment();
                Bundle bundle=new Bundle();
                // The fragment gets the index as a string, not the card itself.
                bundle.putString("position",String.valueOf(position));
                bundle.putBoolean("isforallstudents", isForAllStudents);
                fragment.setArguments(bundle);
                return fragment;
            }
            @Override
            public CharSequence getPageTitle(int position) {
                // In class mode the title is the student's name. Otherwise it is the class and
                // term, e.g. "A(B)" when the lookups return "A" and "B". Any exception falls back
                // to the index, e.g. "0".
                try{
                    if(isForAllStudents){
                        return reportCards.get(position).getStudentName();
                    }
                    else{
                        return getCurrentSchool().findClassById(reportCards.get(position).getCurrentClass())+"("+
                                getCurrentSchool().findTermById(reportCards.get(position).getTerm())+")";
                    }
                }catch (Exception e){
                    return position+"";
                }
            }
        };
        viewPager.setAdapter(adapter);
        // Converts 4dp to pixels for the screen density, e.g. 8 px at density 2.0.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        tabs=(PagerSlidingTabStrip)findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Color.parseColor throws IllegalArgumentException if the school's theme string is not a
        // recognised color.
        tabs.setTextColor(Color.parseColor(getCurrentSchool().getDarkerTheme()));
        setUpPager();
    }
    void setUpPager(){
        // A single page needs no tab strip: 0 or 1 cards hide it, and 2 or more show it.
        tabs.setVisibility(reportCards.size()<2? View.GONE:View.VISIBLE);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_multiple_report_card_viewer, menu);

        return true;
    }

    @Override
    public String getPageTitle() {
        return "Report Cards";
    }

    @Override
    public void shareText() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        else if (id == R.id.action_settings) {
            // On selection, the chosen class and term names are turned into ids and passed to a
            // new instance without an "id" extra, so it opens in class mode. finish removes the
            // current screen so Back does not return to it.
            new FunctionCaller(this).showSubjectOrClassChooserDialog(true,false,true,false, new SchoolSettingSelectionListener() {
                @Override
                public void onSelected(String schoolId, String term, String myClass, String subject,String subjectClass,String assessmentId) {
                    Intent intent=new Intent(MultipleReportCardViewer.this,MultipleReportCardViewer.class);
                    intent.putExtra("class",getCurrentSchool().findClassId(myClass));
                    intent.putExtra("term",getCurrentSchool().findTermId(term));
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onNothingSelected() {

                }
            });
            return true;
        }

        // Items not handled above go to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
