package com.norvivia.newlms.Exams;

import com.norvivia.newlms.ManagedActivity;

public class ExamPreviewActivity extends ManagedActivity {
}
