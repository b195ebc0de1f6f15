package com.norvivia.newlms.Exams.SchoolExams;

import com.norvivia.newlms.Exams.QuizCategoryActivity;

/**
 * The exams of the school's own courses (dashboard tile for aggregator schools and schools with
 * their own exams): the same subject list, which asks the server for the institution's or the
 * school's own subjects in that case, taken as timed exams.
 */
public class SchoolCourseExamListActivity extends QuizCategoryActivity {

    @Override
    public String getPageTitle() {
        return "Course Exams";
    }

    @Override
    public String getMode() {
        String mode = getIntent().getStringExtra("mode");
        return mode == null ? "exam" : mode;
    }
}
