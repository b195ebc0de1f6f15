/*
 * Binds each student in a grading list to a row that shows their name, class description, photo,
 * six exam score cells and a total, and lets the teacher edit any score through the activity's
 * keypad. The current school's exam settings drive the score labels and cells, with setting index
 * i controlling score slot i+1. An edit is written straight into the row's Scores object, and that
 * cell and the total are redrawn in place. Search matching on name or matric number is supplied to
 * the DynamicListAdapter base through isFiltered.
 */
package com.norvivia.newlms.ManageUsers.Grading;

import android.view.View;
import android.widget.TextView;

import com.norvivia.newlms.Objects.ExamSetting;
import com.norvivia.newlms.Objects.Scores;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicListAdapter;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class RecordClassScoreAdapter extends DynamicListAdapter {

    /**
     * Full student list given to the constructor, also passed to the base adapter.
     */
    ArrayList<User> students;
    /**
     * List that getCount and setUpView read rows from. The constructor points it at the same list
     * object as students, so until it is reassigned every student is shown and row positions index
     * straight into that list.
     */
    ArrayList<User> filteredStudents;
    /**
     * Activity that supplies the school settings, the image loader, resources and the score
     * keypad.
     */
    RecordClassScoreActivity mainActivity;

    public RecordClassScoreAdapter(ArrayList<User> students, RecordClassScoreActivity activity) {
        super(students, activity);
        this.students = students;
        this.filteredStudents = students;
        this.mainActivity = activity;
    }

    @Override
    public int getCount() {
        // Row count comes from filteredStudents rather than students, so it must match the list
        // that setUpView indexes by position.
        return filteredStudents.size();
    }

    @Override
    public int getView(int pos, Object o) {
        // Returns a layout resource id, not an inflated view, and every row uses the same layout
        // whatever its position or item.
        return R.layout.single_exam_item;
    }


    /**
     * Fills one row. The oo argument is not used: the student is looked up by position in
     * filteredStudents instead.
     */
    @Override
    public View setUpView(View view, Object oo, int position) {

        TextView name = view.findViewById(R.id.name);
        TextView need = view.findViewById(R.id.need);

        TextView test1 = view.findViewById(R.id.test1);
        TextView test2 = view.findViewById(R.id.test2);
        TextView test3 = view.findViewById(R.id.test3);
        TextView test4 = view.findViewById(R.id.test4);
        TextView test5 = view.findViewById(R.id.test5);
        TextView test6 = view.findViewById(R.id.test6);

        // The score cells use the layout ids date through date6, and score1 to score6 map to those
        // ids in order.
        TextView score1 = view.findViewById(R.id.date);
        TextView score2 = view.findViewById(R.id.date2);
        TextView score3 = view.findViewById(R.id.date3);
        TextView score4 = view.findViewById(R.id.date4);
        TextView score5 = view.findViewById(R.id.date5);
        TextView score6 = view.findViewById(R.id.date6);

        TextView total = view.findViewById(R.id.total);

        // Each label is shown only when the exam setting at the same zero-based index is
        // activated. If the school has fewer settings, get throws, the catch swallows it, and that
        // label keeps its current visibility. For example, with four settings test5 and test6 are
        // left untouched.
        try {
            test1.setVisibility( mainActivity.getCurrentSchoolSingleton().getExamSettingArrayList().get(0).isActivated() ? View.VISIBLE : View.GONE);
        } catch (Exception ee){}

        try {
            test2.setVisibility( mainActivity.getCurrentSchoolSingleton().getExamSettingArrayList().get(1).isActivated() ? View.VISIBLE : View.GONE);
        } catch (Exception ee){
        }

        try {
            test3.setVisibility( mainActivity.getCurrentSchoolSingleton().getExamSettingArrayList().get(2).isActivated() ? View.VISIBLE : View.GONE);
        } catch (Exception ee){
        }

        try {
            test4.setVisibility( mainActivity.getCurrentSchoolSingleton().getExamSettingArrayList().get(3).isActivated() ? View.VISIBLE : View.GONE);
        } catch (Exception ee){
        }

        try {
            test5.setVisibility( mainActivity.getCurrentSchoolSingleton().getExamSettingArrayList().get(4).isActivated() ? View.VISIBLE : View.GONE);
        } catch (Exception ee){}

        try {
            test6.setVisibility( mainActivity.getCurrentSchoolSingleton().getExamSettingArrayList().get(5).isActivated() ? View.VISIBLE : View.GONE);
        } catch (Exception ee){ }


        // set test names

        try {
            test1.setText( mainActivity.getCurrentSchoolSingleton().getExamSettingArrayList().get(0).getShortName());
        } catch (Exception ee){}

        try {
            test2.setText( mainActivity.getCurrentSchoolSingleton().getExamSettingArrayList().get(1).getShortName() );
        } catch (Exception ee){
        }

        try {
            test3.setText( mainActivity.getCurrentSchoolSingleton().getExamSettingArrayList().get(2).getShortName() );
        } catch (Exception ee){
        }

        try {
            test4.setText( mainActivity.getCurrentSchoolSingleton().getExamSettingArrayList().get(3).getShortName() );
        } catch (Exception ee){
        }

        try {
            test5.setText(mainActivity.getCurrentSchoolSingleton().getExamSettingArrayList().get(4).getShortName() );
        } catch (Exception ee){}

        try {
            test6.setText(mainActivity.getCurrentSchoolSingleton().getExamSettingArrayList().get(5).getShortName() );
        } catch (Exception ee){ }



        // Score cells follow the same activation rule as their labels, so an inactive exam hides
        // both its label and its value.
        try {
            score1.setVisibility( mainActivity.getCurrentSchoolSingleton().getExamSettingArrayList().get(0).isActivated() ? View.VISIBLE : View.GONE);
        } catch (Exception ee){
        }

        try {
            score2.setVisibility( mainActivity.getCurrentSchoolSingleton().getExamSettingArrayList().get(1).isActivated()  ? View.VISIBLE : View.GONE);
        } catch (Exception ee ){
        }

        try {
            score3.setVisibility( mainActivity.getCurrentSchoolSingleton().getExamSettingArrayList().get(2).isActivated()  ? View.VISIBLE : View.GONE);
        } catch (Exception ee){
        }

        try {
            score4.setVisibility( mainActivity.getCurrentSchoolSingleton().getExamSettingArrayList().get(3).isActivated()  ? View.VISIBLE : View.GONE);
        } catch (Exception ee){

        }

        try {
            score5.setVisibility( mainActivity.getCurrentSchoolSingleton().getExamSettingArrayList().get(4).isActivated() ? View.VISIBLE : View.GONE);
        } catch (Exception ee){

        }

        try {
            score6.setVisibility( mainActivity.getCurrentSchoolSingleton().getExamSettingArrayList().get(5).isActivated()  ? View.VISIBLE : View.GONE);
        } catch (Exception ee){

        }

        // From here to the score blocks nothing is guarded. A missing student, settings object or
        // scores object throws out of setUpView instead of being skipped.
        User user = filteredStudents.get(position);
        Scores scores = user.getCurrentSchoolSettings().getScores();
        CircleImageView image = (CircleImageView) view.findViewById(R.id.senderImage);

        name.setText(user.getFullName());
        // The class-and-arm text is resolved against the current school singleton, the same source
        // the labels use.
        need.setText(user.getCurrentSchoolSettings().getClassAndArmDescription(mainActivity.getCurrentSchoolSingleton()));

        mainActivity.global.loadWebImage(image, user.getImageUrl(), R.drawable.user, mainActivity);


        // Score slots are one-based, so getScore(1) pairs with exam setting index 0. If one slot
        // fails, that cell keeps its existing text and the remaining slots still fill.
        try {
            score1.setText(Scores.getViewable(scores.getScore(1)));
        } catch (Exception ee){}
        try {
            score2.setText(Scores.getViewable(scores.getScore(2)));
        } catch (Exception ee) {
        }
        try {
            score3.setText(Scores.getViewable(scores.getScore(3)));
        } catch (Exception ee) {
        }
        try {
            score4.setText(Scores.getViewable(scores.getScore(4)));
        } catch (Exception ee) {
        }
        try {
            score5.setText(Scores.getViewable(scores.getScore(5)));
        } catch (Exception ee) {
        }
        try {
            score6.setText(Scores.getViewable(scores.getScore(6)));
        } catch (Exception ee) {
        }


        // Scores computes the total and its colour. getColor yields a colour resource id, which is
        // resolved here through the activity's resources.
        total.setText(Scores.getViewable(scores.getTotalScore()));
        total.setTextColor(mainActivity.getResources().getColor(scores.getColor(mainActivity.getCurrentSchoolSingleton())));

        // Tapping a score cell opens the keypad with that exam's short name, the current score
        // turned into text by string concatenation, and that exam's highest score. The try covers
        // only registering the listener. Exceptions raised later, when the click runs or the
        // selection is parsed, fall outside it.
        try{


        score1.setOnClickListener((v) -> {

            mainActivity.showKeyPad( mainActivity.getCurrentSchoolSingleton().getExamSettingArrayList().get(0).getShortName(), scores.getScore(1) + "",  mainActivity.getCurrentSchoolSingleton().getExamSettingArrayList().get(0).getHighestScore(),  new StringSelectionListener() {
                @Override
                public void onSelection(String s) {
                    // Float.parseFloat needs a numeric string back from the keypad. The value is
                    // written into this row's scores object, then the cell, the total and the
                    // total's colour are refreshed so the row reflects the edit at once.
                    scores.setScore(1, Float.parseFloat(s));
                    score1.setText(Scores.getViewable(scores.getScore(1)));
                    total.setText(Scores.getViewable(scores.getTotalScore()));
                    total.setTextColor(mainActivity.getResources().getColor(scores.getColor(mainActivity.getCurrentSchoolSingleton())));

                }

                // Cancelling leaves both the stored score and the displayed text unchanged.
                @Override
                public void onCancel() {

                }
            });

        });

        } catch (Exception eeeeeeeee){}

        // Same pattern for slot 2, using exam setting index 1 for the title and highest score.
        try{

        score2.setOnClickListener((v) -> {

            mainActivity.showKeyPad( mainActivity.getCurrentSchoolSingleton().getExamSettingArrayList().get(1).getShortName(), scores.getScore(2) + "",  mainActivity.getCurrentSchoolSingleton().getExamSettingArrayList().get(1).getHighestScore(),  new StringSelectionListener() {
                @Override
                public void onSelection(String s) {
                    scores.setScore(2, Float.parseFloat(s));
                    score2.setText(Scores.getViewable(scores.getScore(2)));
                    total.setText(Scores.getViewable(scores.getTotalScore()));
                    total.setTextColor(mainActivity.getResources().getColor(scores.getColor(mainActivity.getCurrentSchoolSingleton())));

                }

                @Override
                public void onCancel() {

                }
            });

        });
        } catch (Exception eee){}

        // Same pattern for slot 3, using exam setting index 2.
        try {
            score3.setOnClickListener((v) -> {

                mainActivity.showKeyPad(mainActivity.getCurrentSchoolSingleton().getExamSettingArrayList().get(2).getShortName(), scores.getScore(3) + "", mainActivity.getCurrentSchoolSingleton().getExamSettingArrayList().get(2).getHighestScore(), new StringSelectionListener() {
                    @Override
                    public void onSelection(String s) {
                        scores.setScore(3, Float.parseFloat(s));
                        score3.setText(Scores.getViewable(scores.getScore(3)));
                        total.setText(Scores.getViewable(scores.getTotalScore()));
                        total.setTextColor(mainActivity.getResources().getColor(scores.getColor(mainActivity.getCurrentSchoolSingleton())));

                    }

                    @Override
                    public void onCancel() {

                    }
                });

            });
        } catch (Exception eeee){}

       // Same pattern for slot 4, using exam setting index 3.
       try {
        score4.setOnClickListener((v) -> {

            mainActivity.showKeyPad(mainActivity.getCurrentSchoolSingleton().getExamSettingArrayList().get(3).getShortName(), scores.getScore(4) + "", mainActivity.getCurrentSchoolSingleton().getExamSettingArrayList().get(3).getHighestScore(), new StringSelectionListener() {
                @Override
                public void onSelection(String s) {
                    scores.setScore(4, Float.parseFloat(s));
                    score4.setText(Scores.getViewable(scores.getScore(4)));
                    total.setText(Scores.getViewable(scores.getTotalScore()));
                    total.setTextColor(mainActivity.getResources().getColor(scores.getColor(mainActivity.getCurrentSchoolSingleton())));

                }

                @Override
                public void onCancel() {

                }
            });

        });
       }  catch (Exception eeeee){}

       // Same pattern for slot 5, using exam setting index 4.
       try {
        score5.setOnClickListener((v) -> {

            mainActivity.showKeyPad(mainActivity.getCurrentSchoolSingleton().getExamSettingArrayList().get(4).getShortName(), scores.getScore(5) + "", mainActivity.getCurrentSchoolSingleton().getExamSettingArrayList().get(4).getHighestScore(), new StringSelectionListener() {
                @Override
                public void onSelection(String s) {
                    scores.setScore(5, Float.parseFloat(s));
                    score5.setText(Scores.getViewable(scores.getScore(5)));
                    total.setText(Scores.getViewable(scores.getTotalScore()));
                    total.setTextColor(mainActivity.getResources().getColor(scores.getColor(mainActivity.getCurrentSchoolSingleton())));

                }

                @Override
                public void onCancel() {

                }
            });

        });
       } catch (Exception eeeeeee){}

        // Same pattern for slot 6, using exam setting index 5 for the title.
        try {
        score6.setOnClickListener((v) -> {

            mainActivity.showKeyPad(mainActivity.getCurrentSchoolSingleton().getExamSettingArrayList().get(5).getShortName(), scores.getScore(6) + "", mainActivity.getCurrentSchool().getExamSettingArrayList().get(5).getHighestScore(), new StringSelectionListener() {
                @Override
                public void onSelection(String s) {
                    // The scores captured here belong to the row as it was bound, so an edit
                    // always updates the student shown when this listener was attached.
                    scores.setScore(6, Float.parseFloat(s));
                    score6.setText(Scores.getViewable(scores.getScore(6)));
                    total.setText(Scores.getViewable(scores.getTotalScore()));
                    total.setTextColor(mainActivity.getResources().getColor(scores.getColor(mainActivity.getCurrentSchoolSingleton())));

                }

                @Override
                public void onCancel() {

                }
            });

        });
        }catch (Exception eee_e){}



        // The view passed in is filled and returned as is.
        return view;

    }

    /**
     * Returns true when the query occurs in the user's lower-cased full name or lower-cased matric
     * number. The query itself is not lower-cased here, so it must already be lower case to match
     * without regard to case.
     */
    @Override
    public boolean isFiltered(Object o, String query) {

        User model = (User) o;
        // The name is checked first, and the matric number is read only when the name does not
        // match. A null name, settings object or matric number throws instead of counting as no
        // match.
        if(model.getFullName().toLowerCase().contains(query)){ return true;}
        // indexOf(query) > -1 tests the same thing as contains, so both fields use plain substring
        // matching.
        if(model.getCurrentSchoolSettings().getMatricNumber().toLowerCase().indexOf(query) > -1){return true;}

        return false;
    }
}
