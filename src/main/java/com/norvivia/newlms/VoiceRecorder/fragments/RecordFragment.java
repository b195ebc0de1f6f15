package com.norvivia.newlms.VoiceRecorder.fragments;

import androidx.fragment.app.Fragment;

public class RecordFragment extends Fragment {
    public static RecordFragment newInstance(int position, boolean isDialog, boolean hasText, String text) {
        return new RecordFragment();
    }
}
