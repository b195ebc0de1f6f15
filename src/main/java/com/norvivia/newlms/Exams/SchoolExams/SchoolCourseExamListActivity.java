package com.norvivia.newlms.Exams.SchoolExams;

import com.norvivia.newlms.ManagedActivity;

public class SchoolCourseExamListActivity extends ManagedActivity {
}
