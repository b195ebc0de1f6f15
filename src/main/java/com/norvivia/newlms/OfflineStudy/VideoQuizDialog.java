/*
 * Steps through a fixed list of questions, with position as the index and answered as a lock that
 * allows one answer per question. Five option buttons are reused, and each one's visibility
 * follows the current question's options. The dialog cannot be cancelled, so the only way out is
 * finishQuiz, which dismisses it and then calls onFinish. The optional listener gets
 * onAnswerClicked once per question and onFinish once at the end.
 */
package com.norvivia.newlms.OfflineStudy;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.norvivia.newlms.Exams.Question;
import com.norvivia.newlms.Objects.OnAnswerClickedListener;
import com.norvivia.newlms.R;

import java.util.ArrayList;

/**
 * The quiz that pauses an offline lesson video: shows the questions one at a time, each with its
 * options; a tap on an option marks it right or wrong (showing the right answer and the
 * explanation), and "Next" moves on. After the last question the listener's onFinish is called and
 * the dialog closes, so the player can resume.
 */
public class VideoQuizDialog extends Dialog {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E"};
    /**
     * Must stay parallel to LETTERS: index i pairs a letter with its button and with the option
     * text read for that letter.
     */
    private static final int[] OPTION_IDS = {R.id.quiz_option_a, R.id.quiz_option_b, R.id.quiz_option_c, R.id.quiz_option_d, R.id.quiz_option_e};

    private final ArrayList<Question> questions;
    private OnAnswerClickedListener onAnswerClickedListener;
    private int position = 0;
    private boolean answered = false;
    private TextView counter, questionView, feedback;
    private Button next;
    private final Button[] options = new Button[LETTERS.length];

    public VideoQuizDialog(Context context, ArrayList<Question> questions) {
        super(context);
        // A null list becomes empty, which onCreate finishes at once.
        this.questions = questions == null ? new ArrayList<>() : questions;
        // Back and outside taps cannot close the dialog, so it never closes without onFinish being
        // called.
        setCancelable(false);
    }

    public void setOnAnswerClickedListener(OnAnswerClickedListener onAnswerClickedListener) {
        this.onAnswerClickedListener = onAnswerClickedListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_video_quiz);
        counter = findViewById(R.id.quiz_counter);
        questionView = findViewById(R.id.quiz_question);
        feedback = findViewById(R.id.quiz_feedback);
        next = findViewById(R.id.quiz_next);
        for (int i = 0; i < LETTERS.length; i++) {
            // Copied to a final local so each lambda captures its own letter.
            final String letter = LETTERS[i];
            options[i] = findViewById(OPTION_IDS[i]);
            options[i].setOnClickListener(v -> answer(letter));
        }
        next.setOnClickListener(v -> {
            // position is advanced before the check. With 3 questions, Next after the third makes
            // position 3 and ends the quiz.
            position++;
            if (position >= questions.size()) {
                finishQuiz();
            } else {
                showQuestion();
            }
        });
        if (questions.isEmpty()) {
            // Finishing is posted instead of called directly, so dismiss runs after onCreate has
            // returned.
            next.post(this::finishQuiz);
            return;
        }
        showQuestion();
    }

    private void showQuestion() {
        Question question = questions.get(position);
        // Reset for each question so the new question accepts one answer.
        answered = false;
        counter.setText("Question " + (position + 1) + " of " + questions.size());
        questionView.setText(question.getQuestion());
        for (int i = 0; i < LETTERS.length; i++) {
            String text = question.getOption(LETTERS[i]);
            options[i].setText(LETTERS[i] + ". " + text);
            options[i].setEnabled(true);
            // Options with blank text are hidden, so a question with a blank E shows only A to D.
            options[i].setVisibility(text.trim().length() > 0 ? View.VISIBLE : View.GONE);
        }
        feedback.setVisibility(View.GONE);
        // Next stays hidden until an answer is given, so a question cannot be skipped.
        next.setVisibility(View.GONE);
    }

    private void answer(String letter) {
        // Later taps are ignored as well as the buttons being disabled, so the listener hears one
        // answer per question.
        if (answered) {
            return;
        }
        answered = true;
        Question question = questions.get(position);
        boolean correct = question.isCorrect(letter);
        for (Button option : options) {
            option.setEnabled(false);
        }
        // A wrong answer shows the correct answer; a non-blank explanation is added on a new line
        // either way.
        String text = correct ? "Correct!" : "Wrong. " + question.getCorrectAnswer();
        if (question.getExplanation().trim().length() > 0) {
            text = text + "\n" + question.getExplanation();
        }
        feedback.setText(text);
        feedback.setTextColor(getContext().getResources().getColor(correct ? R.color.quiz_right : R.color.quiz_wrong));
        feedback.setVisibility(View.VISIBLE);
        // On the last question the button reads Continue, because its click ends the quiz.
        next.setText(position + 1 < questions.size() ? "Next" : "Continue");
        next.setVisibility(View.VISIBLE);
        if (onAnswerClickedListener != null) {
            onAnswerClickedListener.onAnswerClicked(correct);
        }
    }

    private void finishQuiz() {
        // The dialog is dismissed before onFinish, so the listener runs with the dialog already
        // closing.
        dismiss();
        if (onAnswerClickedListener != null) {
            onAnswerClickedListener.onFinish();
        }
    }
}
