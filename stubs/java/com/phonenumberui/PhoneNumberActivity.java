/*
 * Stand-in for PhoneNumberUI's PhoneNumberActivity (JitPack only; phone-number verification, a sign-in service,
 * so a plain stand-in). It shows the title it is given and that verification is not available; it verifies no
 * number, so leaving it returns RESULT_CANCELED with no "data".
 */
package com.phonenumberui;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class PhoneNumberActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("TITLE");
        if (title != null) {
            setTitle(title);
        }
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText("Phone number verification is not available");
        setContentView(message);
        setResult(RESULT_CANCELED);
    }
}
