/*
 * Shows one student's answers to a subjective assignment, question by question, and lets a student
 * write and submit answers or lets staff enter a score. Questions and earlier answers arrive as
 * JSON extras and are paired by index in questionArrayList, which the adapter draws. A card tap
 * goes through getSolution to AssignmentProviderActivity and comes back through onActivityResult,
 * which hands the written text to the listener stored for that card. The submit menu item either
 * posts all the answers or opens the score dialog, depending on the school and on the viewer's
 * role.
 */
package com.norvivia.newlms.AssignmentManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.Assignment;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBaseAdapter;
import com.norvivia.newlms.Utils.SocialActivity;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;

import org.json.JSONArray;

public class AssignmentViewerActivity extends SocialActivity {
    ListView listView;
    boolean isAdmin=false;
ArrayList<Assignment> questionArrayList=new ArrayList<>();
private long back_pressed;
/**
 * Listener for the card tapped most recently; onActivityResult delivers the written answer to it,
 * so only one answer edit can be pending at a time.
 */
StringSelectionListener stringSelectionListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignment_viewer);
        listView=(ListView)findViewById(R.id.ListView10);
        String question=getIntent().getStringExtra("question");
        String answer=getIntent().getStringExtra("answer");
        setTitle(getIntent().getStringExtra("topic"));
        isAdmin=getIntent().getBooleanExtra("admin", false);

        parseData(question, answer);
    }
    /**
     * Answers are matched to questions by position: element a of the answer array fills question
     * a, and its text is read from that element's "question" key. Bad JSON, or more answers than
     * questions, stops that loop silently and keeps whatever was filled so far.
     */
    void parseData(String question, String response){
        questionArrayList.clear();
        try {
            JSONArray jsonArray = new JSONArray(question);
            for(int a=0;a<jsonArray.length();a++) {
                Assignment assignment = new Assignment();
                assignment.setMessage(jsonArray.getJSONObject(a).getString("question"));
                questionArrayList.add(assignment);
            }
        }catch(Exception e){

        }
        try {
            JSONArray jsonArray = new JSONArray(response);
            for(int a=0;a<jsonArray.length();a++) {

                String c=jsonArray.getJSONObject(a).getString("question");
                    questionArrayList.get(a).setResponse(c);
            }
        }catch(Exception e){

        }
        listView.setAdapter(new MyListAdapter(questionArrayList, this));
    }
    @Override
    public String getObjectId() {
        // Joins the student id and the assignment id with no separator, so each student's copy of
        // an assignment gets its own social object.
        return "myassignment_"+getIntent().getStringExtra("studentid")+getIntent().getStringExtra("id");
    }

    @Override
    public String getPageTitle() {
        return getIntent().getStringExtra("topic");
    }

    @Override
    public String getOwnerId() {
        return getIntent().getStringExtra("studentid");
    }



    void getSolution(String quest, StringSelectionListener stringSelectionListener){
       this.stringSelectionListener=stringSelectionListener;
        // Admins only get a toast; the listener is still stored, but no editor is opened to answer
        // it.
        if(!isAdmin)
            writeAssignment(quest);
        else
            toast("You are a staff/admin and cannot take this assessment. Click on the button above to score the student");

    }
    private void writeAssignment(String question) {
        Intent intent =new Intent(this,AssignmentProviderActivity.class);
        // The current answer is passed as data for editing, under request code 100, which
        // onActivityResult checks for.
        intent.putExtra("data", question);
        intent.putExtra("studentid",getMyAccountSingleton().getId());
        startActivityForResult(intent, 100);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled or other result leaves the answer unchanged.
        if (requestCode == 100 && (resultCode == Activity.RESULT_OK)) {
            stringSelectionListener.onSelection(intent.getStringExtra("result"));
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_subjective, menu);
        // Only the submit item of this shared menu is used here.
        menu.findItem(R.id.addnew).setVisible(false);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id== R.id.submit){
            // On FusionMobile schools the admin extra decides between marking and submitting;
            // elsewhere the student role decides.
            if(getCurrentSchoolSingleton().isFusionMobile()){
                if(getIntent().getBooleanExtra("admin",false))
                    markAssignment();
                else
                    submitAssignment();
                return true;
            }else {
                if(getCurrentSchoolSingleton().isStudent())
                    submitAssignment();
                else
                    markAssignment();
                return true;
            }

        }


        return super.onOptionsItemSelected(item);
    }

    private void markAssignment() {

        // The dialog is prefilled with the score extra, and the entered value is saved against the
        // responseid extra for the student who owns the page.
        showTextProviderDialog("Enter score", getIntent().getStringExtra("score"), 2, new StringSelectionListener() {
            @Override
            public void onSelection(String s) {
                new ActionUtil(AssignmentViewerActivity.this).updateScore(s, getIntent().getStringExtra("responseid"), getOwnerId());
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Sends every answer at once as a JSON array with type SUBJECTIVE, then shows the server's
     * reply text in an alert.
     */
    void submitAssignment(){
        InternetReader internetReader=new InternetReader(this);
        internetReader.setUrl("schoolfunctions.php?submitmyassignment=true");
        internetReader.addParams("myid", getMyAccountSingleton().getId());
        internetReader.addParams("assignmentid", getIntent().getStringExtra("id"));
        internetReader.addParams("answer", getQuestionsAsJsonArray());
        internetReader.addParams("type", "SUBJECTIVE");
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Submitting Assignment");
        internetReader.setOnInternetCompleteListener(alert->{
            showalert(alert);
        });
        internetReader.setOnErrorListener(e->{
            toast("Could not connect.");
        });
        internetReader.start();
    }
    /**
     * The order follows questionArrayList, so answer a lines up with question a, as parseData
     * expects. Any failure yields an empty string as the answer.
     */
    private String getQuestionsAsJsonArray(){
        try{
            JSONArray jsonArray=new JSONArray();
            for(int a=0;a<questionArrayList.size();a++){
                jsonArray.put(questionArrayList.get(a).getResponseAsJsonObject());
            }

            return jsonArray.toString();
        }catch (Exception e){
            return "";
        }
    }
    class MyListAdapter extends MyBaseAdapter{
ArrayList<Assignment> questions;
        public MyListAdapter(ArrayList<Assignment> questions, ManagedActivity context) {
            super(questions, context);
            this.questions=questions;
        }

        @Override
        public int getLayout(int pos) {
            return R.layout.assignment_provider;
        }

        @Override
        public View getView(View mye, int pos) {
            TextView nameTV = (TextView)mye.findViewById(R.id.name);
            TextView needsTV = (TextView)mye.findViewById(R.id.need);
            TextView dateTV = (TextView) mye.findViewById(R.id.date);

            final Assignment assignment=questions.get(pos);
            (mye.findViewById(R.id.mycard)).setOnClickListener(v->{
                // A card tap opens the editor with this question's current answer; on return, the
                // new text is stored in this item and the list is redrawn.
                getSolution(assignment.getResponse(), new StringSelectionListener() {
                    @Override
                    public void onSelection(String s) {
                        assignment.setResponse(s);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            });
            nameTV.setText(assignment.getMessage());
            dateTV.setText(Application.formatDate(assignment.getDate()));
            needsTV.setText(assignment.getResponseOrPlaceHolder(getCurrentSchoolSingleton()));
            CircularImageView imageView=(CircularImageView)mye.findViewById(R.id.imageView5);
            // Positions 0 to 8 get the single-character drawable for labels 1 to 9. From position
            // 9 on, for example label 10, the double drawable is used.
            if(pos<9)
                imageView.setImageBitmap(Application.getFirstTextDrawable(String.valueOf((pos+1))));
            else
                imageView.setImageBitmap(Application.getDoubleTextDrawable(String.valueOf((pos+1))));
            return mye;
        }

    }
    @Override
    public void onBackPressed() {
        // A second press within 2000 ms finishes the screen with RESULT_OK and the postid extra as
        // id. For example, presses at 0 and 1500 ms close the screen. Because back_pressed starts
        // at 0, the first press only shows the toast, and every press resets the timer.
        if (back_pressed + 2000 > System.currentTimeMillis()) {
            Intent intent=new Intent();
            intent.putExtra("id", getIntent().getStringExtra("postid"));
            setResult(android.app.Activity.RESULT_OK,intent);
            finish();
        }

        else Toast.makeText(getBaseContext(), "Press back again to exit", Toast.LENGTH_SHORT).show();
        back_pressed = System.currentTimeMillis();
    }

    @Override
    public String getEvent() {
        return "assignment";
    }

    @Override
    public void shareText() {

    }
}
