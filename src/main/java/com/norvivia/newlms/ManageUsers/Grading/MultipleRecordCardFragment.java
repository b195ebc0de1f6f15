/*
 * Renders one student's report card as a page inside a MultipleReportCardViewer host. onCreateView
 * inflates the report card layout, reads the page index and an all-students flag from the fragment
 * arguments, and stores the inflater before calling loadView. loadView puts a school and student
 * header and a totals footer around a ListView and fills them from the host's current school and
 * from the report card at that index in the host's reportCards list. The subject rows come from a
 * ReportCardAdapter. The host must be a MultipleReportCardViewer whose reportCards list is already
 * filled before this fragment's view is created.
 */
package com.norvivia.newlms.ManageUsers.Grading;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvivia.newlms.R;
import com.norvivia.newlms.Timeline.CommentActivity;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.ReportCard;

import de.hdodenhof.circleimageview.CircleImageView;

public class MultipleRecordCardFragment extends Fragment {
    boolean _areLecturesLoaded = false;
    TextView studentName, studentClass, schoolName, schoolAddress, schoolTelephone, schoolEmail, position, formPosition, classAverage, average;
    ListView lv;
    ViewGroup root;
    LayoutInflater inflater;
    ReportCard reportCard;
    /**
     * Host activity, cast in onCreateView. It supplies the current school, the reportCards list
     * and the global image loader.
     */
    MultipleReportCardViewer activity;
    /**
     * Index into activity.reportCards for the card this page shows.
     */
    int index;
    boolean isForAllStudents;
    CircleImageView schoolImage, studentImage;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        root = (ViewGroup) inflater.inflate(
                R.layout.activity_report_card, container, false);
        activity = (MultipleReportCardViewer) getActivity();

        Bundle arg = getArguments();
        // The position arrives as a string, so Integer.parseInt throws if it is missing or not a
        // whole number.
        index = Integer.parseInt(arg.getString("position"));
        isForAllStudents = arg.getBoolean("isforallstudents");
        // This must run before loadView, which reads the inflater back through
        // getCurrentLayoutInflater.
        setInflater(inflater);
        getUserVisibleHint();
        loadView(root);

        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !_areLecturesLoaded && root != null) {
            _areLecturesLoaded = true;
        }
    }

    public LayoutInflater getCurrentLayoutInflater() {
        return inflater;
    }

    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    void loadView(ViewGroup root) {
        lv = (ListView) root.findViewById(R.id.listView);

        //Inflate header and footer.
        View header = getCurrentLayoutInflater().inflate(R.layout.report_card_header, null);
        View footer = getCurrentLayoutInflater().inflate(R.layout.report_card_footer, null);

        //Header fields
        schoolImage = (CircleImageView) header.findViewById(R.id.imageView2);
        studentImage = (CircleImageView) header.findViewById(R.id.imageView3);
        schoolName = (TextView) header.findViewById(R.id.name);
        schoolAddress = (TextView) header.findViewById(R.id.address);
        schoolTelephone = (TextView) header.findViewById(R.id.phone);
        schoolEmail = (TextView) header.findViewById(R.id.email);
        studentName = (TextView) header.findViewById(R.id.studentname);
        studentClass = (TextView) header.findViewById(R.id.studentclass);

        //Footer Fields
        average = footer.findViewById(R.id.average);
        classAverage = footer.findViewById(R.id.cAverage);
        position = footer.findViewById(R.id.classPosition);
        formPosition = footer.findViewById(R.id.formPosition);
        Button viewCommentsBtn = footer.findViewById(R.id.button5);

        // The click reads reportCard only when tapped. By then loadView has assigned it further
        // down, so the comments screen gets that card's class, term and student id.
        viewCommentsBtn.setOnClickListener((e) -> {
            Intent intent = new Intent(getActivity(), CommentActivity.class);
            intent.putExtra("class", reportCard.getCurrentClass());
            intent.putExtra("term", reportCard.getTerm());
            intent.putExtra("studentid", reportCard.getStudentId());
            startActivity(intent);
        });

        // Checking the counts keeps the list at no more than one header and one footer.
        if (lv.getHeaderViewsCount() < 1)
            lv.addHeaderView(header);
        if(lv.getFooterViewsCount() < 1)
            lv.addFooterView(footer);

        //Preset the School Details
        schoolName.setText(activity.getCurrentSchool().getName());
        schoolAddress.setText(activity.getCurrentSchool().getAddress());
        schoolTelephone.setText(activity.getCurrentSchool().getPhone());
        schoolEmail.setText(activity.getCurrentSchool().getEmail());

        //Fetch the current student's report card
        reportCard = activity.reportCards.get(index);

        //Set positions
        formPosition.setText(ReportCard.formatPosition(reportCard.getStudentPositionInForm()) + " out of " + reportCard.getTotalInForm());
        position.setText(ReportCard.formatPosition(reportCard.getStudentPositionInClass()) + " out of " + reportCard.getTotalInClass());
        classAverage.setText(to2dp(reportCard.getClassAverage()));
        average.setText(to2dp(reportCard.getAverage()));

        //Begin loading report card.
        lv.setAdapter(new ReportCardAdapter(reportCard, activity));
        activity.global.loadWebImage(studentImage, reportCard.getStudentImageUrl(), R.drawable.user, activity);
        activity.global.loadWebImage(schoolImage, activity.getCurrentSchool().getLogoUrl(), R.drawable.user, activity);
        studentName.setText(reportCard.getStudentName().toUpperCase());
        // The card stores class and term ids; the school resolves them to display names, giving
        // text such as "class (term)".
        studentClass.setText(activity.getCurrentSchool().findClassById(reportCard.getCurrentClass()) + " (" + activity.getCurrentSchool().findTermById(reportCard.getTerm()) + ")");
    }

    /**
     * Cuts the fraction to two digits without rounding: "12.3456" becomes "12.34", while "12.3"
     * and "12" come back unchanged. A null number throws at contains.
     */
    private String to2dp(String number){
        if(!number.contains(".")) return number;
        String decimal = Application.split(number, ".")[1];
        String integer = Application.split(number, ".")[0];

        if(decimal != null && decimal.length() > 2){
            return integer + "." + decimal.substring(0, 2);
        }

        return number;
    }
}
