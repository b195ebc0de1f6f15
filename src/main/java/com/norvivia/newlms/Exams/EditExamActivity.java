/*
 * Edits a single question that arrives as the "data" string extra. Its fields are shown in eight
 * text boxes. The post menu action copies the boxes back into the question and refuses incomplete
 * questions. It then uploads the question to the server as a Base64-encoded one-element JSON array
 * flagged as a revision. The server's reply is shown in an alert, and pressing OK returns the
 * updated question to the caller and closes the screen.
 */
package com.norvivia.newlms.Exams;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.norvivia.newlms.QuestionBankManager.QuestionManagerActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

import org.json.JSONArray;

public class EditExamActivity extends QuestionManagerActivity {

    /**
     * These are, in order, the question text, options A to E, the answer and the explanation,
     * bound to editText5 through editText12.
     */
    EditText question, optiona, optionb, optionc, optiond, optione, ans, exp;
    public Question currentQuestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_exam);
        // The question is rebuilt from the "data" string extra; packageIntentAndFinish sends it
        // back under the same key.
        currentQuestion = new Question(getIntent().getStringExtra("data"));
        question = findViewById(R.id.editText5);
        optiona = findViewById(R.id.editText6);
        optionb = findViewById(R.id.editText7);
        optionc = findViewById(R.id.editText8);
        optiond = findViewById(R.id.editText9);
        optione = findViewById(R.id.editText10);
        ans = findViewById(R.id.editText11);
        exp = findViewById(R.id.editText12);
        question.setText(currentQuestion.getQuestion());
        optiona.setText(currentQuestion.getOptionA());
        optionb.setText(currentQuestion.getOptionB());
        optionc.setText(currentQuestion.getOptionC());
        optiond.setText(currentQuestion.getOptionD());
        optione.setText(currentQuestion.getOptionE());
        ans.setText(currentQuestion.getAnswer());
        exp.setText(currentQuestion.getExplanation());
    }

    @Override
    public void onBackPressed() {
        // Closes without setting a result, so the caller gets Android's default RESULT_CANCELED
        // and none of the edits.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_exam, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the post action is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.action_post) {
            saveChanges();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * All eight fields are copied into currentQuestion before the completeness check, so it keeps
     * the edits even when the upload is refused. Any exception thrown here is swallowed without
     * feedback.
     */
    void saveChanges() {
        try {
            currentQuestion.setQuestion(question.getText().toString());
            currentQuestion.setOptionA(optiona.getText().toString());
            currentQuestion.setOptionB(optionb.getText().toString());
            currentQuestion.setOptionC(optionc.getText().toString());
            currentQuestion.setOptionD(optiond.getText().toString());
            currentQuestion.setOptionE(optione.getText().toString());
            currentQuestion.setAnswer(ans.getText().toString());
            currentQuestion.setExplanation(exp.getText().toString());
            // The result is packaged only after the server replies and the user presses OK in the
            // alert.
            saveQuestionBank(o-> packageIntentAndFinish());
        } catch (Exception ignored) {

        }
    }


    void saveQuestionBank(OnActionCompleteListener listener) {
        // An incomplete question triggers a toast and sends no request.
        if (!currentQuestion.isComplete()) {
            toast("Please complete this question");
            return;
        }
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("schoolfunctions.php?savemyquestions=true");
        internetReader.addParams("data", MyBase64.encode(getQuestionsAsJsonArray()));
        internetReader.addParams("revision", "true");
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Updating Question");
        // The server's reply text becomes the alert message. Cancelling the alert does nothing, so
        // the activity stays open and sets no result.
        internetReader.setOnInternetCompleteListener(s -> showAlert(s, new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                listener.onComplete(s);
            }

            @Override
            public void onCancel() {

            }
        }, "OK"));
        // On a connection error the message is shown through showalert, and the listener is never
        // called.
        internetReader.setOnErrorListener(s -> showalert(s));
        internetReader.start();
    }

    /**
     * Wraps the single question in an array. If building its JSON throws, "[]" is returned, so an
     * empty array is encoded and sent.
     */
    private String getQuestionsAsJsonArray() {
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(currentQuestion.getContentAsJsonObject());

            return jsonArray.toString();
        } catch (Exception e) {
            return "[]";
        }
    }
    private void packageIntentAndFinish(){
        Intent intent = new Intent();
        intent.putExtra("data",currentQuestion.toString());
        setResult(RESULT_OK, intent);
        finish();
    }



}
