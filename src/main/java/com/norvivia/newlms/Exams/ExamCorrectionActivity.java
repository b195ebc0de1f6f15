package com.norvivia.newlms.Exams;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.example.jean.jcplayer.JcPlayerView;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Shows the marked results of a finished exam. Questions come from the "data" extra, and the
 * chosen answers from the "answers" extra, an array of objects with an "answer" field. Row i pairs
 * question i with answer i. Each row shows the chosen option in green or red, the correct answer
 * and the explanation, plus buttons for an image explanation or an audio explanation when the
 * question has one.
 */
public class ExamCorrectionActivity extends ManagedActivity {

    ArrayList<Question> questionArrayList = new ArrayList<>();
    /**
     * Kept index-aligned with questionArrayList, one chosen answer per question position.
     */
    ArrayList<String> answers = new ArrayList<>();
    /**
     * One player is shared by every row, so each audio explanation plays through the same view.
     */
    JcPlayerView jcPlayerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_correction);
        setTitle("Correction");
        jcPlayerView = findViewById(R.id.jcplayer);
        //parses question data and answer data from the intent
        parseQuestions(getIntent().getStringExtra("data"));
        parseAnswers(getIntent().getStringExtra("answers"));




        // The list is set up after both parses so the adapter receives an already-filled question
        // list.
        setUpList(findViewById(R.id.ListView10));
    }

    private void setUpList(ListView listView) {
        listView.setAdapter(new DynamicListAdapter(questionArrayList, this) {
            @Override
            public View setUpView(View v, Object model, int position) {
                final Question model1 = (Question) model;
                String myAns = "";
                try {
                    // If there are fewer answers than questions, the lookup throws, and myAns
                    // stays "" for that row.
                    myAns = answers.get(position);
                } catch (Exception e) {
                }

                TextView name = v.findViewById(R.id.name);
                TextView date = v.findViewById(R.id.date);
                TextView reason = v.findViewById(R.id.need);
                TextView explanation = v.findViewById(R.id.explanation);

                name.setText(model1.getQuestion());
                // The date view shows the chosen option and the need view shows the correct
                // answer.
                date.setText(model1.getSelection(myAns));
                explanation.setText(model1.getExplanation());
                v.findViewById(R.id.audioexp).setVisibility(model1.hasAudio() ? View.VISIBLE : View.GONE);
                v.findViewById(R.id.imgexp).setVisibility(model1.hasImageExplanation() ? View.VISIBLE : View.GONE);
                v.findViewById(R.id.imgexp).setOnClickListener(view1 -> viewImage(model1.getImageExplanationUrl()));
                v.findViewById(R.id.audioexp).setOnClickListener(view -> {
                    // The audio is labelled with the "title" extra passed to this activity.
                    new ActionUtil(ExamCorrectionActivity.this).playAudio(model1.getAudioUrl(), getIntent().getStringExtra("title"), jcPlayerView);
                });

                // Correctness is checked on the trimmed answer, while getSelection above receives
                // it untrimmed.
                date.setTextColor(ActivityCompat.getColor(ExamCorrectionActivity.this, model1.isCorrect(myAns.trim()) ? R.color.review_green : R.color.red));
                reason.setText(model1.getCorrectAnswer());
                return v;
            }


            @Override
            public int getView(int position, Object object) {

                // Every row uses the same layout, whatever its position or question.
                return R.layout.exam_correction_item;
            }

            @Override
            public boolean isFiltered(Object o, String query) {
                return false;
            }
        });
    }

    /**
     * Each element must be an object with an "answer" string. A malformed element ends the loop,
     * but the answers already added are kept.
     */
    private void parseAnswers(String answer) {
        try {
            JSONArray jsonArray = new JSONArray(answer);
            for (int i = 0; i < jsonArray.length(); i++)
                answers.add(jsonArray.getJSONObject(i).getString("answer"));
        } catch (Exception e) {

        }
    }

    /**
     * Each array element is an object passed whole to the Question constructor. Parsing stops at
     * the first failure, keeping the questions already added.
     */
    private void parseQuestions(String answer) {
        try {
            JSONArray jsonArray = new JSONArray(answer);
            for (int i = 0; i < jsonArray.length(); i++)
                questionArrayList.add(new Question(jsonArray.getJSONObject(i)));
        } catch (Exception e) {

        }
    }
}
