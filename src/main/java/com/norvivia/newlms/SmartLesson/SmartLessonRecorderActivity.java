package com.norvivia.newlms.SmartLesson;

import com.norvivia.newlms.ManagedActivity;

public class SmartLessonRecorderActivity extends ManagedActivity {
}
