package com.norvivia.newlms.Exams;

import com.norvivia.newlms.ManagedActivity;

public class MathJaxEditorActivity extends ManagedActivity {
}
