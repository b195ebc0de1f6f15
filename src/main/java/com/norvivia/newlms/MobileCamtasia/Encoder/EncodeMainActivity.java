package com.norvivia.newlms.MobileCamtasia.Encoder;

import androidx.appcompat.app.AppCompatActivity;

public class EncodeMainActivity extends AppCompatActivity {
}
