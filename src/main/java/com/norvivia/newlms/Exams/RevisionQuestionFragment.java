package com.norvivia.newlms.Exams;

import androidx.fragment.app.Fragment;

public class RevisionQuestionFragment extends Fragment {
}
