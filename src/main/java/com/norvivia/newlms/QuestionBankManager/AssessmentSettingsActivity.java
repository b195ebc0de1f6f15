package com.norvivia.newlms.QuestionBankManager;

import com.norvivia.newlms.ManagedActivity;

public class AssessmentSettingsActivity extends ManagedActivity {
}
