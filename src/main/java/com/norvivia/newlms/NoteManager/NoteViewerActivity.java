/*
 * Displays one lecture note as rendered Markdown and offers editing and a quiz for it. The note is
 * drawn first from a local cache keyed by note id, then fetched from the server, cached again and
 * redrawn. A progress dialog appears only when no cached copy existed. The sharing hooks inherited
 * from SocialActivity read myNote, which starts as a placeholder holding the intent's id and title
 * and is replaced by each successful parse.
 */
package com.norvivia.newlms.NoteManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.luseen.autolinklibrary.AutoLinkMode;
import com.norvivia.newlms.Exams.Question;
import com.norvivia.newlms.QuestionBankManager.QuestionManagerActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.SocialActivity;
import com.yydcdut.rxmarkdown.RxMDTextView;
import com.yydcdut.rxmarkdown.RxMarkdown;
import com.yydcdut.rxmarkdown.syntax.text.TextFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NoteViewerActivity extends SocialActivity {

    RxMDTextView textView;
    Note myNote;
    /**
     * Static and public, so the list outlives this activity. parseData replaces it with a new list
     * before starting QuestionManagerActivity.
     */
    public static ArrayList<Question> questions = new ArrayList<>();
    String teacherId = "", title = "", currentClass = "", term = "", subject = "", noteid = "";
    @Override
    public String getEvent() {
        return "note";
    }

    @Override
    public String getOwnerId() {
        return "";
    }

    @Override
    public String getObjectId() {
        // loadActivity sets the intent's note id on myNote before any network reply, so this works
        // before the body arrives.
        return myNote.getId();
    }

    @Override
    public void shareText() {
        // Shares the decoded text only when the stored note body is non-empty.
        if (myNote.getNote().length() > 0) shareEverywhere(myNote.getDecodedNote());
    }

    @Override
    public String getPageTitle() {
        return myNote.getTitle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_viewer);
        loadActivity();
    }
    public void loadActivity() {
        Intent launch = getIntent();
        title = launch.getStringExtra("title");
        teacherId = launch.getStringExtra("userid");
        currentClass = launch.getStringExtra("class");
        term = launch.getStringExtra("term");
        subject = launch.getStringExtra("subject");
        noteid = launch.getStringExtra("noteid");
        setTitle(title);
        textView = findViewById(R.id.preview);
        textView.setOnLinkClickedListener((AutoLinkMode autoLinkMode, String s) -> onTagClicked(autoLinkMode, s));

        // The cache key is "note_" plus the id, so id "42" reads "note_42". An empty string means
        // nothing was cached.
        String note = global.readrec("note_" + noteid);
        // A placeholder that gives the sharing hooks an id and title while the full note loads.
        myNote = new Note();
            myNote.setId(noteid);
            myNote.setTitle(title);
        if (note.length() > 0) {
            loadNote(note);
        }


        // Only show progress when nothing was cached
        boolean isFirst = note.length() == 0;
        loadView(isFirst);
    }
    void loadView(boolean isFirst) {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("schoolfunctions.php?getthisnote=true");
        reader.addParams("id", noteid);
        reader.setShowProgress(isFirst);
        reader.setProgressMessage("Loading lecture note");
        reader.setOnInternetCompleteListener(response -> {

            // The fresh response overwrites the cache before rendering, so the next visit opens
            // with it.
            global.saverec("note_" + noteid, response);
            loadNote(response);
        });
        reader.setOnErrorListener(error -> {
            showalert(error);
        });
        reader.start();

    }

    /**
     * Expects a JSON array, from which Note builds itself. Any exception while parsing or starting
     * the render shows the exception text as a toast.
     */
    void loadNote(String response) {
        try{
            JSONArray json = new JSONArray(response);
            myNote = new Note(json);
            setTitle(myNote.getTitle());
            // Each literal "320$320" in the decoded text becomes the width twice, so a width of
            // 1080 gives "1080$1080". Rendering runs on a computation thread and the result is set
            // on the main thread. Render errors are dropped.
            RxMarkdown.with(myNote.getDecodedNote().replace("320$320", getWidth() + "$" + getWidth()), this)
                    .factory(TextFactory.create())
                    .intoObservable()
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<CharSequence>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(CharSequence charSequence) {
                            textView.setText(charSequence, TextView.BufferType.SPANNABLE);
                        }
                    });
        }catch (Exception e) {
            toast(e.toString());
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_note_viewer, menu);

        // The edit item is forced visible whatever the menu resource says.
        menu.findItem(R.id.action_settings).setVisible(true);
        return true;
    }
    /**
     * Builds the question list from the quiz response. The question manager opens for this note id
     * only after the whole array parses; a JSONException opens nothing and shows no message.
     */
    private void parseData(String response) {
        questions = new ArrayList<>();
        try {
            JSONArray quizArray = new JSONArray(response);
            for (int i = 0; i < quizArray.length(); i++) {
                JSONObject quizObject = quizArray.getJSONObject(i);
                questions.add(new Question(quizObject.toString()));
            }
            Intent intent = new Intent(this, QuestionManagerActivity.class);
            intent.putExtra("viewquiz", noteid);
            startActivity(intent);

        } catch (JSONException j) {

        }
    }
    void getQuiz() {


        InternetReader reader = new InternetReader(this);
        reader.setUrl("schoolfunctions.php?getquiz=true");
        reader.addParams("noteid", noteid);
        reader.setShowProgress(true);
        reader.setProgressMessage("Loading Quiz");
        reader.setOnInternetCompleteListener(response -> {

            parseData(response);
        });
        reader.setOnErrorListener(error -> {
            showalert(error);
        });
        reader.start();
    }

    public Class getEditor() {
        return NewNoteActivity.class;
    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Intent editor = new Intent(this, getEditor());
            editor.putExtra("noteid", noteid);
            editor.putExtra("subject", subject);
            editor.putExtra("term", term);
            editor.putExtra("title", title);
            // The video flag is passed on from the intent that opened this viewer, defaulting to
            // false.
            editor.putExtra("video", getIntent().getBooleanExtra("video", false));
            editor.putExtra("class", currentClass);
            // The editor receives the decoded body, not the raw stored form.
            editor.putExtra("note", myNote.getDecodedNote());
            startActivity(editor);
            // This viewer closes, so backing out of the editor does not return here.
            finish();
            return true;
        }
        if (id == R.id.action_quiz) {
            getQuiz();
        }
        return super.onOptionsItemSelected(item);
    }
}
