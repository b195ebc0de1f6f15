/*
 * Lets a teacher write a list of free-text questions, either new or loaded for editing, and
 * publish them to the school server. onCreate reads the intent flags. Outside edit mode, it fills
 * currentClass, currentArm and currentSubject from a chooser dialog, a Video or a Post, then seeds
 * one blank Assignment. SubjectAssignmentListAdapter edits the shared assignments list in place.
 * The submit menu item calls postAssignment, which sends the non-empty questions built by
 * getQuestionsAsJsonArray together with the ids and intent extras.
 */
package com.norvivia.newlms.AssignmentManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Assignment;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.Objects.SchoolSettingSelectionListener;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.VideoPlayers.Video;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewSubjectiveAssignmentActivity extends ManagedActivity {

    /**
     * Server ids for the target class, arm and subject. Only the non-edit branch of onCreate sets
     * them, so in edit mode they stay empty strings.
     */
    String currentClass = "", currentArm = "", currentSubject = "";
    SubjectAssignmentListAdapter subjectAssignmentListAdapter;
    ListView listView;
    ArrayList<Assignment> assignments = new ArrayList<>();
    /**
     * Taken from the intent extras "edit", "video" and "post"; a video quiz or post quiz also
     * carries its source object as JSON in the "data" extra.
     */
    boolean isEdit = false;
    boolean isVideoQuiz = false;
    boolean isNotificationQuiz = false;
    /**
     * Each is built only when its flag is set and is null otherwise; the result branch in
     * postAssignment relies on post being null for non-post quizzes.
     */
    Video video;
    Post post;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_subjective_assignment);
        setTitle("New Assignment");
        isEdit = getIntent().getBooleanExtra("edit", false);
        listView = findViewById(R.id.ListView10);
        isVideoQuiz = getIntent().getBooleanExtra("video", false);
        isNotificationQuiz = getIntent().getBooleanExtra("post", false);

        if (isVideoQuiz) {
            video = new Video(getIntent().getStringExtra("data"));
        }
        if (isNotificationQuiz) {
            post = new Post(getIntent().getStringExtra("data"));
        }


        // In edit mode the list starts empty and loadQuestions fills it asynchronously; otherwise
        // one blank question is added so an input row shows at once.
        if (isEdit) {
            loadQuestions();
        } else {
            if (!isVideoQuiz && !isNotificationQuiz) {
                // The ids are set only when the user makes a choice; dismissing the dialog leaves
                // them as empty strings.
                new FunctionCaller(this).showSubjectOrClassChooserDialog(true, true, false, true, new SchoolSettingSelectionListener() {
                    @Override
                    public void onSelected(String subject, String semester, String classx, String arm, String session, String term) {
                        currentArm = getCurrentSchoolSingleton().findArmId(arm);
                        currentClass = getCurrentSchoolSingleton().findClassId(classx);
                        currentSubject = getCurrentSchoolSingleton().findSubjectId(subject);
                    }

                    @Override
                    public void onNothingSelected() {

                    }
                });
            }
            if (isVideoQuiz) {
                currentArm = video.getBlogId();
                currentClass = video.getCategoryId();
                currentSubject = video.getSubjectId();
            }
            if (isNotificationQuiz) {
                // For a post quiz both arm and class take the post's blog id, and the subject is
                // the name of the post's group rather than an id.
                currentArm = post.getBlogId();
                currentClass = post.getBlogId();
                currentSubject = post.getGroup().getName();
            }

            assignments.add(new Assignment());


        }
        // The adapter keeps the same list reference, so text typed into a row goes straight into
        // assignments.
        subjectAssignmentListAdapter = new SubjectAssignmentListAdapter(assignments, this);
        listView.setAdapter(subjectAssignmentListAdapter);


    }

    /**
     * Fetches the assessment named by the intent's "id" extra. The response is a JSON array whose
     * first object holds the title in "topic" and, in "processcontent", a MyBase64-encoded JSON
     * array of objects that each carry a "question" string; each object becomes one Assignment.
     * Any parse failure is shown as a toast with the exception text.
     */
    private void loadQuestions() {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("schoolfunctions.php?loadassignment=true");
        reader.addParams("id", getIntent().getStringExtra("id"));
        reader.setShowProgress(true);
        reader.setProgressMessage("Loading assessment. Please wait");
        // This callback uses subjectAssignmentListAdapter, which onCreate assigns right after this
        // method starts the request.
        reader.setOnInternetCompleteListener(response -> {
            try {
                JSONArray jsonArray = new JSONArray(response);
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                assignments.clear();
                setTitle(jsonObject.getString("topic"));
                MyBase64 mediaCoder = new MyBase64();
                byte[] decoded = mediaCoder.decode(jsonObject.getString("processcontent"));
                String jsonAsString = new String(decoded);
                JSONArray questionsArray = new JSONArray(jsonAsString);
                for (int i = 0; i < questionsArray.length(); i++) {
                    Assignment questionObject = new Assignment();
                    JSONObject question = questionsArray.getJSONObject(i);
                    questionObject.setMessage(question.getString("question"));
                    assignments.add(questionObject);
                }
                subjectAssignmentListAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                toast(e.toString());
            }
        });
        reader.setOnErrorListener(error -> toast("Could not connect."));
        reader.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_subjective, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.addnew:
                assignments.add(new Assignment());
                subjectAssignmentListAdapter.notifyDataSetChanged();
                // Scrolls to the end so the newly added blank row comes into view.
                listView.setSelection(assignments.size());
                return true;

            case R.id.submit:
                postAssignment();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Sends nothing unless at least one question reports isComplete(). The topic comes from the
     * intent, and class, arm and subject come from the fields set in onCreate. qid, the id of the
     * edited assessment, is added only in edit mode. Video and post quizzes also send a flag and
     * their source id.
     */
    private void postAssignment() {
        int all = 0;
        for (Assignment assignment : assignments) {
            if (assignment.isComplete()) {
                all++;
            }
        }
        if (all < 1) {
            toast("You should enter at least one question before saving");
            return;
        }
        InternetReader reader = new InternetReader(this);
        reader.setUrl("schoolfunctions.php?postassignment=true");
        reader.addParams("type", "SUBJECTIVE");
        reader.addParams("topic", getIntent().getStringExtra("topic"));
        reader.addParams("assignment", getQuestionsAsJsonArray());
        reader.addParams("arm", currentArm);
        if (isEdit) {
            reader.addParams("qid", getIntent().getStringExtra("id"));
        }
        reader.addParams("id", getMyAccountSingleton().getId());
        reader.addParams("school_id", getCurrentSchoolSingleton().getId());
        reader.addParams("class", currentClass);
        if (isVideoQuiz) {
            reader.addParams("video", "true");
            reader.addParams("videoid", video.getVideoId());

        }

        if (isNotificationQuiz) {
            reader.addParams("post", "true");
            reader.addParams("postid", post.getId());

        }
        reader.addParams("subject", currentSubject);
        reader.setShowProgress(true);
        reader.setProgressMessage("Publishing Assignment");
        reader.setOnInternetCompleteListener(response -> {
            // Once the user accepts the server's reply, a post quiz returns the post id with
            // RESULT_OK before finishing; other modes finish without setting a result here.
            showAlert(response, new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    if (post != null) {
                        Intent intent = new Intent();
                        intent.putExtra("id", post.getId());
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }

                @Override
                public void onCancel() {

                }
            }, "OK");
        });
        reader.setOnErrorListener(error -> {
            showalert(error);
        });
        reader.start();
    }

    /**
     * Builds the JSON string sent as the "assignment" parameter and skips rows whose text is
     * empty. For example, messages "Define a cell", "" and "Name two organs" give an array of two
     * objects. Any exception while building returns an empty string instead.
     */
    private String getQuestionsAsJsonArray() {
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < assignments.size(); i++) {
                if (subjectAssignmentListAdapter.getText(i).length() < 1) {

                } else {
                    JSONObject jsonObject = assignments.get(i).getContentAsJsonObject();
                    jsonArray.put(jsonObject);
                }

            }
            return jsonArray.toString();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onBackPressed() {
        double_press_back();


    }

}
