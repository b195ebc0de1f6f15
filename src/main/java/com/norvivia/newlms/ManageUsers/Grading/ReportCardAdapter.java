/*
 * Binds one report-card row per score entry, showing up to six exam columns, a total, a grade and
 * a subject avatar. The constructor hands the report card's score list to MyBaseAdapter and keeps
 * the ReportCard so getView can fetch the Scores at each position. For each column k (1 to 6), the
 * header label, the score cell and the separator layout are shown or hidden by the school's exam
 * setting at index k-1, and the cell shows score number k. Every per-column step sits in its own
 * try block, so a missing setting or score affects only that one step.
 */
package com.norvivia.newlms.ManageUsers.Grading;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ExamSetting;
import com.norvivia.newlms.Objects.Scores;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.MyBaseAdapter;
import com.norvivia.newlms.Utils.ReportCard;

import java.util.ArrayList;

public class ReportCardAdapter extends MyBaseAdapter {

    ReportCard students;
    ManagedActivity mainActivity;

    /**
     * The score list goes to the base adapter, and the same ReportCard is kept so getView can look
     * up the Scores object for a position.
     */
    public ReportCardAdapter(ReportCard ask, ManagedActivity act) {
        super(ask.getScores(), act);
        students = ask;
        mainActivity = act;
    }

    @Override
    public View getView(View view, int i) {
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView need = (TextView) view.findViewById(R.id.need);
        TextView dateView = (TextView) view.findViewById(R.id.date);
        TextView dateView2 = (TextView) view.findViewById(R.id.date2);
        TextView dateView3 = (TextView) view.findViewById(R.id.date3);
        TextView dateView4 = (TextView) view.findViewById(R.id.date4);
        TextView dateView5 = (TextView) view.findViewById(R.id.date5);
        TextView dateView6 = (TextView) view.findViewById(R.id.date6);
        TextView score = (TextView) view.findViewById(R.id.total);
        TextView score_grade = (TextView) view.findViewById(R.id.grade);
        TextView test1 = (TextView) view.findViewById(R.id.test1);
        TextView test2 = (TextView) view.findViewById(R.id.test2);
        TextView test3 = (TextView) view.findViewById(R.id.test3);
        TextView test4 = (TextView) view.findViewById(R.id.test4);
        TextView test5 = (TextView) view.findViewById(R.id.test5);
        TextView test6 = (TextView) view.findViewById(R.id.test6);

        // Exam settings are 0-based and map to slots test1..test6; if the school has fewer than
        // six settings, get throws, the exception is swallowed, and that slot keeps the visibility
        // and text it already had.
        ArrayList<ExamSetting> ef = mainActivity.getCurrentSchool().getExamSettingArrayList();
        try {
            test1.setVisibility(ef.get(0).isActivated()?View.VISIBLE:View.GONE);
        }catch (Exception ss){}
        try {
            test2.setVisibility(ef.get(1).isActivated()?View.VISIBLE:View.GONE);
        }catch (Exception ss){}
        try {
            test3.setVisibility(ef.get(2).isActivated()?View.VISIBLE:View.GONE);
        }catch (Exception ss){}
        try {
            test4.setVisibility(ef.get(3).isActivated()?View.VISIBLE:View.GONE);
        }catch (Exception ss){}
        try {
            test5.setVisibility(ef.get(4).isActivated()?View.VISIBLE:View.GONE);
        }catch (Exception ss){}
        try {
            test6.setVisibility(ef.get(5).isActivated()?View.VISIBLE:View.GONE);
        }catch (Exception ss){}

        try {
            test1.setText(ef.get(0).getShortName() );
        }catch (Exception ss){}
        try {
            test2.setText( ef.get(1).getShortName());
        }catch (Exception ss){}
        try {
            test3.setText( ef.get(2).getShortName());
        }catch (Exception ss){}
        try {
            test4.setText( ef.get(3).getShortName());
        }catch (Exception ss){}
        try {
            test5.setText( ef.get(4).getShortName());
        }catch (Exception ss){}
        try {
            test6.setText( ef.get(5).getShortName());
        }catch (Exception ss){}

        // The score cells follow the same activation flag as their header labels, so a hidden exam
        // hides both its label and its value.
        try {
            dateView.setVisibility(ef.get(0).isActivated()?View.VISIBLE:View.GONE);
        }catch (Exception ss){}
        try {
            dateView2.setVisibility(ef.get(1).isActivated()?View.VISIBLE:View.GONE);
        }catch (Exception ss){}
        try {
            dateView3.setVisibility(ef.get(2).isActivated()?View.VISIBLE:View.GONE);
        }catch (Exception ss){}
        try {
            dateView4.setVisibility(ef.get(3).isActivated()?View.VISIBLE:View.GONE);
        }catch (Exception ss){}
        try {
            dateView5.setVisibility(ef.get(4).isActivated()?View.VISIBLE:View.GONE);
        }catch (Exception ss){}
        try {
            dateView6.setVisibility(ef.get(5).isActivated()?View.VISIBLE:View.GONE);
        }catch (Exception ss){}

        // The separator layouts follow the same activation flags, one per exam slot.
        LinearLayout line1= (LinearLayout) view.findViewById(R.id.line1);
        LinearLayout line2 = (LinearLayout) view.findViewById(R.id.line2);
        LinearLayout line3 = (LinearLayout) view.findViewById(R.id.line3);
        LinearLayout line4 = (LinearLayout) view.findViewById(R.id.line4);
        LinearLayout line5 = (LinearLayout) view.findViewById(R.id.line5);
        LinearLayout line6 = (LinearLayout) view.findViewById(R.id.line6);
        try {
            line1.setVisibility(ef.get(0).isActivated()?View.VISIBLE:View.GONE);
        }catch (Exception ss){}
        try {
            line2.setVisibility(ef.get(1).isActivated()?View.VISIBLE:View.GONE);
        }catch (Exception ss){}
        try {
            line3.setVisibility(ef.get(2).isActivated()?View.VISIBLE:View.GONE);
        }catch (Exception ss){}
        try {
            line4.setVisibility(ef.get(3).isActivated()?View.VISIBLE:View.GONE);
        }catch (Exception ss){}
        try {
            line5.setVisibility(ef.get(4).isActivated()?View.VISIBLE:View.GONE);
        }catch (Exception ss){}
        try {
            line6.setVisibility(ef.get(5).isActivated()?View.VISIBLE:View.GONE);
        }catch (Exception ss){}


        // Scores.getScore is indexed from 1 while the settings list is indexed from 0, so score 1
        // pairs with ef.get(0), score 2 with ef.get(1), and so on.
        final Scores scores = students.getScores(i);
        try {
            dateView.setText(Scores.getViewable(scores.getScore(1)));
        }catch (Exception ss){}
        try {
            dateView2.setText(Scores.getViewable(scores.getScore(2)));
        }catch (Exception ss){}
        try {
            dateView3.setText(Scores.getViewable(scores.getScore(3)));
        }catch (Exception ss){}
        try {
            dateView4.setText(Scores.getViewable(scores.getScore(4)));
        }catch (Exception ss){}
        try {
            dateView5.setText(Scores.getViewable(scores.getScore(5)));
        }catch (Exception ss){}
        try {
            dateView6.setText(Scores.getViewable(scores.getScore(6)));
        }catch (Exception ss){}
        // Total, colour and grade are not wrapped in try blocks, so an exception from these calls
        // leaves getView without a result.
        score.setText(Scores.getViewable(scores.getTotalScore()));
        // getColor yields a colour resource id for the current school, which
        // getResources().getColor turns into the actual colour; the total and the grade both get
        // this colour.
        score.setTextColor(mainActivity.getResources().getColor(scores.getColor(mainActivity.getCurrentSchool())));
        score_grade.setTextColor(mainActivity.getResources().getColor(scores.getColor(mainActivity.getCurrentSchool())) );
        score_grade.setText(scores.getGrade(mainActivity.getCurrentSchool()));

        ImageView senderImageView = (ImageView) view.findViewById(R.id.senderImage);
        name.setText(scores.getSubject());
        // The class and term ids from the score are looked up in the current school, and the two
        // results are joined with " - " in their string form.
        need.setText(mainActivity.getCurrentSchool().findClassById(scores.getCurrentClass())
                + " - "
                + mainActivity.getCurrentSchool().findTermById(scores.getTerm()));
        // The avatar shows the subject's first letter in upper case; an empty or null subject
        // throws here, and the image is then left unchanged.
        try {
            String subject = scores.getSubject();
            String letter = subject.substring(0, 1).toUpperCase();
            ColorGenerator generator = ColorGenerator.MATERIAL;
            // A colour is drawn at random on every bind, so the same row can get a different
            // avatar colour each time it is redrawn.
            int color = generator.getRandomColor();
            TextDrawable drawable = TextDrawable.builder().buildRound(letter, color);
            senderImageView.setImageDrawable(drawable);
        } catch (Exception ss) {
        }
        return view;
    }

    @Override
    public int getLayout(int positionInFilter) {
        return R.layout.report_card_item;
    }

}
