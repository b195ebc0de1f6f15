/*
 * Edits one multiple-choice question hosted by a QuestionManagerActivity. onCreateView takes the
 * Question at the "position" argument from the activity's questions list and fills the fields from
 * it. It then attaches watchers that copy every edit straight back into that same object. The host
 * activity's flags decide whether option E, the answer, the explanation and the image are shown.
 * Any field can be opened in MathJaxEditorActivity, and loadMathJaxResult later writes the
 * returned text into the field whose id matches, which the watcher in turn saves.
 */
package com.norvivia.newlms.QuestionBankManager;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.norvivia.newlms.Exams.MathJaxEditorActivity;
import com.norvivia.newlms.Exams.Question;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.OnActionCompleteListener;

/**
 * Starts as a blank Question and is replaced by the object held in the activity's list when the
 * lookup succeeds, so edits then land in that list entry.
 */
public class QuestionBankFragment extends Fragment {
    Question currentQuestion = new Question();

    ViewGroup root;
    EditText question, optiona, optionb, optionc, optiond, optione, explanation;
    QuestionManagerActivity questionManagerActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.question_bank_fragment, container, false);
        Bundle bundle = getArguments();
        questionManagerActivity = ((QuestionManagerActivity) getActivity());
        ScrollView scrollView = root.findViewById(R.id.scrollView);
        scrollView.computeScroll();
        question = root.findViewById(R.id.editText5);
        optiona = root.findViewById(R.id.editText6);
        optionb = root.findViewById(R.id.editText7);
        optionc = root.findViewById(R.id.editText8);
        optiond = root.findViewById(R.id.editText9);
        optione = root.findViewById(R.id.editText10);
        root.findViewById(R.id.deleter).setOnClickListener(v -> questionManagerActivity.removeFragment());
        EditText image = root.findViewById(R.id.image);
        explanation = root.findViewById(R.id.editText12);
        EditText answer = root.findViewById(R.id.editText11);
        try {
            // With no arguments or an out-of-range position the exception is swallowed, and the
            // blank Question from the field initializer is shown and edited instead.
            currentQuestion = questionManagerActivity.questions.get(bundle.getInt("position"));
            Log.d("xxxxxxxxxxxx", "processing " + bundle.getInt("position") +">>>"+ currentQuestion.toString());
        } catch (Exception e) {
        }

        // Fields are filled before any watcher is attached, so these setText calls do not write
        // back into the Question.
        question.setText(currentQuestion.getQuestion());
        optiona.setText(currentQuestion.getOptionA());
        optionb.setText(currentQuestion.getOptionB());
        optionc.setText(currentQuestion.getOptionC());
        optiond.setText(currentQuestion.getOptionD());
        optione.setText(currentQuestion.getOptionE());
        explanation.setText(currentQuestion.getExplanation());
        image.setText(currentQuestion.getImage());

        root.findViewById(R.id.optionemain).setVisibility(questionManagerActivity.shouldShowOptionE() ? View.VISIBLE : View.GONE);
        answer.setVisibility(questionManagerActivity.isOpinionPoll ? View.GONE : View.VISIBLE);
        explanation.setVisibility(questionManagerActivity.isOpinionPoll ? View.GONE : View.VISIBLE);
        image.setVisibility(questionManagerActivity.shouldShowImage() ? View.VISIBLE : View.GONE);
        answer.setText(currentQuestion.getAnswer());
        // The id string passed here is the key that loadMathJaxResult matches when the editor's
        // result comes back.
        addMathsEditorListener(root.findViewById(R.id.question_editor), question, "question", "Question");
        addMathsEditorListener(root.findViewById(R.id.optiona_editor), optiona, "optiona", "Option A");
        addMathsEditorListener(root.findViewById(R.id.optionb_editor), optionb, "optionb", "Option B");
        addMathsEditorListener(root.findViewById(R.id.optionc_editor), optionc, "optionc", "Option C");
        addMathsEditorListener(root.findViewById(R.id.optiond_editor), optiond, "optiond", "Option D");
        addMathsEditorListener(root.findViewById(R.id.optione_editor), optione, "optione", "Option E");
        addMathsEditorListener(root.findViewById(R.id.explanation_editor), explanation, "explanation", "Explanation");


        // For an opinion poll the answer is forced to "A". This runs before the watchers are
        // attached, so these setText calls do not reach the watchers here.
        if (questionManagerActivity.isOpinionPoll) {
            currentQuestion.setAnswer("A");
            answer.setText("A");
            optione.setText(currentQuestion.getOptionE());
        }


        // Only a single letter a to e, in either case, is accepted; anything else, including two
        // letters, clears the field. Clearing fires this watcher again with empty text, which
        // returns at the length check, so the stored answer keeps its last valid value. Example:
        // typing "b" stores "b" as typed, then "bx" clears the field and "b" stays stored.
        addTextChangedListener(answer, data -> {
            String text = (String) data;
            if (text.length() < 1) return;
            if (!text.equalsIgnoreCase("a")
                    && !text.equalsIgnoreCase("b")
                    && !text.equalsIgnoreCase("c")
                    && !text.equalsIgnoreCase("d")
                    && !text.equalsIgnoreCase("e")) {
                answer.setText("");
                return;
            }

            currentQuestion.setAnswer(text);

        });
        // Every change copies the whole field text into the matching Question property, including
        // changes made by setText from code.
        addTextChangedListener(image, data -> currentQuestion.setImage(String.valueOf(data)));
        addTextChangedListener(question, data -> currentQuestion.setQuestion(String.valueOf(data)));
        addTextChangedListener(optiona, data -> currentQuestion.setOptionA(String.valueOf(data)));
        addTextChangedListener(optionb, data -> currentQuestion.setOptionB(String.valueOf(data)));
        addTextChangedListener(optionc, data -> currentQuestion.setOptionC(String.valueOf(data)));
        addTextChangedListener(optiond, data -> currentQuestion.setOptionD(String.valueOf(data)));
        addTextChangedListener(optione, data -> currentQuestion.setOptionE(String.valueOf(data)));
        addTextChangedListener(explanation, data -> currentQuestion.setExplanation(String.valueOf(data)));
        // An empty option that gains focus is prefilled with its letter label, e.g. "A. "; the
        // watcher is already attached, so the label is also saved into the Question.
        optiona.setOnFocusChangeListener((view, b) -> {
            if (b && optiona.getText().length() < 1) {
                optiona.setText("A. ");
            }
        });
        optionb.setOnFocusChangeListener((view, b) -> {
            if (b && optionb.getText().length() < 1) {
                optionb.setText("B. ");
            }
        });
        optionc.setOnFocusChangeListener((view, b) -> {
            if (b && optionc.getText().length() < 1) {
                optionc.setText("C. ");
            }
        });
        optiond.setOnFocusChangeListener((view, b) -> {
            if (b && optiond.getText().length() < 1) {
                optiond.setText("D. ");
            }
        });
        optione.setOnFocusChangeListener((view, b) -> {
            if (b && optione.getText().length() < 1) {
                optione.setText("E. ");
            }
        });
        return root;
    }

    /**
     * The editor is started through the host activity, so its result arrives at the activity;
     * requestingFragment is set first, recording this fragment for that result. The current text,
     * the id key and a display title travel as extras.
     */
    private void addMathsEditorListener(View findViewById, EditText editText, String id, String fieldName) {
        findViewById.setOnClickListener(v -> {
            Intent intent = new Intent(questionManagerActivity, MathJaxEditorActivity.class);
            intent.putExtra("data", editText.getText().toString());
            intent.putExtra("id", id);
            intent.putExtra("title", fieldName);
            questionManagerActivity.requestingFragment = QuestionBankFragment.this;
            questionManagerActivity.startActivityForResult(intent, QuestionManagerActivity.MATHJAX_REQUEST);
            questionManagerActivity.vibrate();
        });
    }

    /**
     * Forwards each onTextChanged to the listener as a String, so callers may cast the data to
     * String; the before and after hooks do nothing.
     */
    private void addTextChangedListener(EditText text, OnActionCompleteListener listener) {
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                listener.onComplete(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Ids are compared case-insensitively with the keys given in addMathsEditorListener, and an
     * unknown id changes nothing. Because the watchers are attached by now, setText also updates
     * currentQuestion.
     */
    public void loadMathJaxResult(String data, String id) {
        if (id.equalsIgnoreCase("question")) {
            question.setText(data);
        }

        if (id.equalsIgnoreCase("optiona")) {
            optiona.setText(data);
        }

        if (id.equalsIgnoreCase("optionb")) {
            optionb.setText(data);
        }

        if (id.equalsIgnoreCase("optionc")) {
            optionc.setText(data);
        }

        if (id.equalsIgnoreCase("optiond")) {
            optiond.setText(data);
        }

        if (id.equalsIgnoreCase("optione")) {
            optione.setText(data);
        }

        if (id.equalsIgnoreCase("explanation")) {
            explanation.setText(data);
        }

    }
}
