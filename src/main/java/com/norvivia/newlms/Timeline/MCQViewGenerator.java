/*
 * Builds the multiple-choice poll card for a timeline post and records a user's vote on it.
 * setUpMCQ inflates the card into the given view and reads the post content as either one question
 * object or a quiz array of questions. It restores a past selection from a per-account local vote
 * record stored under "<account id>_offlinevotes" as a JSON array of {id, option} entries, with
 * option 1 to 5. A click goes through showAnswer, which stores the vote locally, sends it to the
 * server and redraws the bar chart. The chart is held in the mChart field, so loadChart and
 * showAnswer draw on whichever chart setUpMCQ last assigned.
 */
package com.norvivia.newlms.Timeline;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.norvivia.newlms.DashBoard.News;
import com.norvivia.newlms.Exams.Question;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.BlinkLayout;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OptionFormatter;
import com.norvivia.newlms.Utils.PermissionRequestListener;
import com.norvivia.newlms.Utils.SchoolSummaryTextLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MCQViewGenerator {
    ManagedActivity activity;
    Global global;

    public MCQViewGenerator(ManagedActivity activity, Global global) {
        this.activity = activity;
        this.global = global;
    }

    /**
     * Converts the News item to a Post and runs the same setup.
     */
    public void setUpMCQ(View v, News news) {
        setUpMCQ(v, Post.fromNews(news));
    }

    public void setUpMCQ(View v, Post post) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // The card is inflated without a parent and then added to the LinearLayout with id
        // layout_adder, so v must contain that view or the addView call fails.
        View inflatedLayout = inflater.inflate(R.layout.mcq_layout_fragment, null);
        LinearLayout lp = v.findViewById(R.id.layout_adder);
        lp.addView(inflatedLayout);
        TextView explanation = inflatedLayout.findViewById(R.id.explanation);
        TextView question = inflatedLayout.findViewById(R.id.question);
        explanation.setText(post.getTitle());
        RadioButton optiona = inflatedLayout.findViewById(R.id.optiona);
        // Each option carries its letter as a tag, lower case, while votes and selections
        // elsewhere use upper-case letters.
        optiona.setTag("a");
        RadioButton optionb = inflatedLayout.findViewById(R.id.optionb);
        optionb.setTag("b");
        RadioButton optionc = inflatedLayout.findViewById(R.id.optionc);
        optionc.setTag("c");
        RadioButton optiond = inflatedLayout.findViewById(R.id.optiond);
        optiond.setTag("d");
        RadioButton optione = inflatedLayout.findViewById(R.id.optione);
        optiond.setTag("e");



        // Unescape &quot; and &apos; before parsing, so JSON whose quotes arrived as entities can
        // be read as JSON.
        post.setContent(format(post.getContent()));
        // Any missing key makes getString throw, which sends control to the quiz branch below;
        // views already set before the throw keep their text.
        try {
            JSONObject json = new JSONObject(post.getContent());
            question.setText( ManagedActivity.fromHtml(json.getString("question")));
            optiona.setText(json.getString("optiona"));
            optionb.setText(json.getString("optionb"));
            optionc.setText(json.getString("optionc"));
            optiond.setText(json.getString("optiond"));
            optione.setText(json.getString("optione"));
            // An empty optione string hides the fifth option, so four-option polls show only A to
            // D.
            optione.setVisibility(json.getString("optione").length() > 0 ? View.VISIBLE : View.GONE);

            Question question_ = new Question(json);
            question_.setAnswer(json.getString("answer"));
            post.setQuestion(question_);

            mChart = inflatedLayout.findViewById(R.id.chart);
            // The chart is shown only once the post is fully loaded, and loadChart checks the same
            // flag before drawing.
            mChart.setVisibility(post.isFullyLoaded() ? View.VISIBLE : View.GONE);
            loadChart(post);

            // When the server has no vote from this user, the local record fills the gap; for
            // example a stored option 3 comes back as "C" and checks optionc.
            if(post.hasNotVoted()){
                post.setVoteSelection(getOfflineVoteSelection(post.getId()));
            }
            String selection = post.getVoteSelection();
            // An empty selection leaves every option unchecked.
            if(selection.length() > 0){
                optiona.setChecked(selection.equalsIgnoreCase("A") ? true : false);
                optionb.setChecked(selection.equalsIgnoreCase("B") ? true : false);
                optionc.setChecked(selection.equalsIgnoreCase("C") ? true : false);
                optiond.setChecked(selection.equalsIgnoreCase("D") ? true : false);
                optione.setChecked(selection.equalsIgnoreCase("E") ? true : false);
            }

        } catch (Exception e) {
            // Content is not a single question; try it as a quiz (array of questions)
            try {
                // Only the first question of the array is shown on the card, and its option texts
                // are unescaped with format before display.
                JSONArray array = new JSONArray(post.getContent());
                JSONObject jsonObject = array.getJSONObject(0);
                question.setText(Html.fromHtml(jsonObject.getString("question")));
                optiona.setText(format(jsonObject.getString("optiona")));
                optionb.setText(format(jsonObject.getString("optionb")));
                optionc.setText(format(jsonObject.getString("optionc")));
                optiond.setText(format(jsonObject.getString("optiond")));
                optione.setText(format(jsonObject.getString("optione")));

                Question question_ = new Question(jsonObject);
                question_.setAnswer(jsonObject.getString("answer"));
                post.setQuestion(question_);

                BlinkLayout viewquiz = inflatedLayout.findViewById(R.id.viewquiz);
                // The quiz button appears only when the array holds more than one question.
                if(array.length() > 1) {
                    viewquiz.setVisibility(View.VISIBLE);
                } else {
                    viewquiz.setVisibility(View.GONE);
                }
                viewquiz.init(activity, viewquiz);
                viewquiz.setColor(R.color.gray);
                viewquiz.setOnClickListener(v_ ->{
                    // Opening the full quiz first asks the server whether this account may access
                    // it; the quiz loads only on a granted reply.
                    verifyQuizSubscription(post.getId(), new PermissionRequestListener() {
                        @Override
                        public void onGranted() {
                            ActionUtil actionUtil = new ActionUtil(activity);
                            actionUtil.loadPastQuestions(post.getContent(), post.getTitle(), true, false,
                                    "posts_",post.getQuiztime(), post.getId(), true);

                        }

                        @Override
                        public void onDenied() {
                            activity.showalert("You currently do not have " +
                                    "access to this quiz");
                        }
                    });
                });


            } catch (Exception e1) {
            }
        }



        // A post with an empty title hides the explanation line.
        if(post.getTitle().length() < 1){
            explanation.setVisibility(View.GONE);
        }


        // Each option click passes its upper-case letter, which saveVote sends to the server and
        // getOptionAsInt turns into 1 to 5 for the local record.
        optiona.setOnClickListener(v_ -> {
           showAnswer(post, "A", optiona, optiona, optionb, optionc, optiond, optione);
        });

        optionb.setOnClickListener(v_ -> {
           showAnswer(post, "B", optionb, optiona, optionb, optionc, optiond, optione);
        });

        optionc.setOnClickListener(v_ -> {
         showAnswer(post, "C", optionc, optiona, optionb, optionc, optiond, optione);
        });

        optiond.setOnClickListener(v_ -> {
           showAnswer(post, "D", optiond, optiona, optionb, optionc, optiond, optione);
        });

        optione.setOnClickListener(v_ -> {
            showAnswer(post, "E", optiond, optiona, optionb, optionc, optiond, optione);
        });

    }

    OptionFormatter optionFormatter;
    /**
     * Assigned only in the single-question branch of setUpMCQ, so it stays null or keeps an
     * earlier card's chart if no single question was parsed.
     */
    BarChart mChart;

    /**
     * Draws bars at x 1 to 4 from vote counts 0 to 3, each plus one when the local record holds
     * that option; for example server counts [2, 0, 1, 0] with a local vote for option 3 give
     * heights 2, 0, 2, 0. Any parse or index error is swallowed and leaves the chart as it was.
     */
    private void loadChart(Post post) {
        try {
            if(post.isFullyLoaded()) {
                mChart.setVisibility(View.VISIBLE);
                ArrayList<BarEntry> values = new ArrayList<>();

                JSONObject json = new JSONObject(post.getContent());



                ArrayList<Integer> votes = post.getVotesArray();

                // Server counts plus any vote stored locally but not yet reflected
                for (int i = 0; i < 4; i++) {
                    int vote = i+1;
                    values.add(new BarEntry(vote, votes.get(i) + checkOfflineVote(post.getId(), vote)));
                }


                // The fifth bar uses the server count at index 4 and is drawn only when the post
                // has a non-empty optione.
                if(json.getString("optione").length() > 0){
                    values.add(new BarEntry(5, votes.get(4)));
                }

                // A field formatter is used when present, otherwise a fresh one, and the bars
                // animate over three seconds on each axis.
                setUpBarChart(activity, mChart, values, getOptionFormatter());
                mChart.animateXY(3000, 3000);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Sends the account id and event id to the subscription check; a reply equal to "OK", in any
     * case, calls onGranted and any other reply calls onDenied. On a connection error only a toast
     * is shown, and neither listener method is called.
     */
    public void verifyQuizSubscription(String eventId, PermissionRequestListener permissionRequestListener){
        InternetReader internetReader = new InternetReader(activity);
        internetReader.setUrl("functions.php?checksubscription=true");
        internetReader.setProgressMessage("Verifying subscription");
        Map<String, String> params = new HashMap<>();
        params.put("id", activity.getMyAccountSingleton() .getId());
        params.put("event", eventId);
        internetReader.setParams(params);
        internetReader.setOnInternetCompleteListener(result -> {
            if(result.equalsIgnoreCase("OK")){
                permissionRequestListener.onGranted();
            } else {
                permissionRequestListener.onDenied();
            }
        });

        internetReader.setShowProgress(true);
        internetReader.setOnErrorListener(ex -> {
            activity.toast("Could not connect");
        });

        internetReader.start();
    }



    public void setUpBarChart(AppCompatActivity activity, BarChart barChart, ArrayList<BarEntry> entrySet, OptionFormatter optionFormatter){
        // Passes the entries to the shared chart loader with the fixed label "Polling
        // distribution".
        SchoolSummaryTextLoader.getInstance().setUpBarChart(activity, barChart, entrySet, "Polling distribution", optionFormatter);
    }

    /**
     * Turns only the &quot; and &apos; entities back into quote characters. Example:
     * &quot;hi&quot; becomes "hi". Other entities are left as they are.
     */
    public static String format(String input){
        String output = input.replaceAll("&quot;", "\"");
        return output.replaceAll("&apos;", "\'");
    }

    /**
     * Returns a new formatter on each call while the field is null, without storing it.
     */
    OptionFormatter getOptionFormatter() {
        if(optionFormatter == null) {
            return new OptionFormatter();
        } else {
            return optionFormatter;
        }
    }

    void showAnswer(final Post post, String option, RadioButton button,
                    RadioButton optiona, RadioButton optionb, RadioButton optionc,
                    RadioButton optiond, RadioButton optione){
        // Clicks do nothing when the question has no answer text.
        if(post.getQuestion().getAnswer().trim().length() < 1)
            return;

        // A vote is taken only on a single-question post with no server vote and no local record,
        // so one account records at most one vote per post.
        if(post.isSingleMCQ() && post.hasNotVoted() && !hasOfflineVote(post)){
            // The local record is written before the upload, so the redrawn chart counts the vote
            // at once.
            saveVote(post, option);
            activity.toast("Thank you for voting");
            activity.playsound(R.raw.post_comment);
            loadChart(post);
            mChart.animateXY(3000, 3000);
        }

    }

    /**
     * Returns the letter of the first record matching the post id, or an empty string when none
     * matches or the stored text does not parse.
     */
    private String getOfflineVoteSelection(String id){
        String path = activity.getMyAccountSingleton() .getId() + "_offlinevotes";
        String read = global.readrec(path, "[]");
        try {
            JSONArray array = new JSONArray(read);
            for(int i = 0; i < array.length(); i++){
                final JSONObject jsonObject = array.getJSONObject(i);
                if(jsonObject.getString("id").equals(id)){
                    return toAlpha(jsonObject.getInt("option"));
                }
            }
        } catch (Exception e){
        }
        return "";
    }

    /**
     * Returns 1 when the stored option for this post equals the given number, so loadChart adds at
     * most one vote per bar.
     */
    private Integer checkOfflineVote(String id, int option){
        String path = activity.getMyAccountSingleton() .getId() + "_offlinevotes";
        String read = global.readrec(path, "[]");

        try {
            JSONArray array = new JSONArray(read);
            for(int i = 0; i < array.length(); i++){
                final JSONObject jsonObject = array.getJSONObject(i);
                if(jsonObject.getString("id").equals(id)){
                    if(jsonObject.getInt("option") == option){
                        return 1;
                    }
                }
            }
        } catch (Exception e){
        }
        return 0;
    }

    /**
     * Rebuilds the array without any entry for this post, then appends the new one, so each post
     * keeps only one entry; for example option "c" is stored as 3. If the stored text fails to
     * parse, nothing is saved.
     */
    void saveOfflineVote(String id, String option){
        String path = activity.getMyAccountSingleton() .getId() + "_offlinevotes";
        String read = global.readrec(path, "[]");
        JSONObject object = null;
        try {
            JSONArray array = new JSONArray(read);
            JSONArray newArray = new JSONArray();
            for(int i = 0; i < array.length(); i++){
                final JSONObject jsonObject = array.getJSONObject(i);
                if(!jsonObject.getString("id").equals(id)){
                    newArray.put(jsonObject);
                }
            }

            object = new JSONObject();
            object.put("id", id);
            object.put("option", getOptionAsInt(option));
            newArray.put(object);

            global.saverec(path, newArray.toString());
        } catch (Exception e){
        }
    }

    /**
     * Maps A to E, in any case, to 1 to 5; any other value falls back to 1.
     */
    int getOptionAsInt(String option){
        if(option.equalsIgnoreCase("A")){
            return 1;
        }else if(option.equalsIgnoreCase("B")){
            return 2;
        }else if(option.equalsIgnoreCase("C")){
            return 3;
        }else if(option.equalsIgnoreCase("D")){
            return 4;
        }else if(option.equalsIgnoreCase("E")){
            return 5;
        }
        return 1;
    }

    /**
     * True when any local entry exists for the post, whatever option it holds.
     */
    boolean hasOfflineVote(Post post){
        String path = activity.getMyAccountSingleton() .getId() + "_offlinevotes";
        String read = global.readrec(path, "[]");
        try {
            JSONArray array = new JSONArray(read);
            for(int i = 0; i < array.length(); i++){
                final JSONObject jsonObject = array.getJSONObject(i);
                if(jsonObject.getString("id").equals(post.getId())){
                    return true;
                }
            }
        } catch (Exception e){
        }
        return false;
    }

    /**
     * No completion or error listener is set, so the server reply is not read and the local record
     * stays as written either way.
     */
    void saveVote(final Post post, String option) {
        saveOfflineVote(post.getId(), option);
        InternetReader internetReader = new InternetReader(activity);
        internetReader.setUrl("schoolfunctions.php?vote=true");
        Map<String, String> params = new HashMap<>();
        params.put("myid", activity.getMyAccountSingleton() .getId());
        params.put("postid", post.getId());
        params.put("selection", option);
        internetReader.setParams(params);
        internetReader.setShowProgress(false);
        internetReader.setProgressMessage("Uploading profile picture");

        internetReader.start();
    }


    /**
     * Colors the option dark green and starts its flashing.
     */
    void blink(RadioButton radioButton){
        radioButton.setTextColor(activity.getResources().getColor(R.color.darkgreen));
        starttimer(radioButton);
    }

    /**
     * The TimerTask runs off the UI thread, so each visibility change is posted to it through
     * runOnUiThread at a 250 ms period.
     */
    public void starttimer(RadioButton radioButton) {
        Timer timer = new Timer();

        timer.scheduleAtFixedRate(new TimerTask() {
            int counter = 0;
            boolean isVisible = true;
            @Override
            public void run() {

                // Tracing from isVisible true and counter 0: six ticks alternate invisible and
                // visible, and the seventh tick, with counter 6 and isVisible true, cancels the
                // task and leaves the button visible, after about 1.5 seconds.
                if(counter > 5 && isVisible) {
                    cancel();
                    counter = 0;
                    activity.runOnUiThread(() -> {
                        radioButton.setVisibility(View.VISIBLE);
                    });
                    return;
                }
                activity.runOnUiThread(() -> {
                    radioButton.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
                });
                isVisible = !isVisible;
                counter++;
            }
        }, 0l, 250l);
    }

    /**
     * Inverse of getOptionAsInt for 1 to 5; any other number gives an empty string, which setUpMCQ
     * treats as no selection.
     */
    String toAlpha(int option){
        if(option == 1){
            return "A";
        }else if(option == 2){
            return "B";
        }else if(option == 3){
            return "C";
        }else if(option == 4){
            return "D";
        }else if(option == 5){
            return "E";
        }
        return "";
    }
}
