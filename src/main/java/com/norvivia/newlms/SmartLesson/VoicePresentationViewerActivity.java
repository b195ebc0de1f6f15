package com.norvivia.newlms.SmartLesson;

import com.norvivia.newlms.ManagedActivity;

public class VoicePresentationViewerActivity extends ManagedActivity {
}
