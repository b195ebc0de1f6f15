/*
 * Shows the terms of use fetched from the server for the signed-in user. It loads once when the
 * screen opens and again on each swipe-to-refresh, and the response is decoded before it is
 * displayed.
 */
package com.norvivia.newlms.AccountManager;

import android.os.Bundle;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBase64;

public class TermsAndConditionsActivity extends ManagedActivity {
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);
        setTitle("Terms of Use");
        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        // Deferred with post so the spinner appears and the first load runs after onCreate
        // returns.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            getData();
        });
        swipeRefreshLayout.setOnRefreshListener(this::getData);
    }

    private void getData() {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("functions.php?getterms=true");
        reader.addParams("myid", getCurrentUser().getId());
        reader.setShowProgress(false);
        // The response body goes through MyBase64.decodeToString before it is shown.
        reader.setOnInternetCompleteListener(response -> {
            ((TextView) findViewById(R.id.content)).setText(MyBase64.decodeToString(response));
            swipeRefreshLayout.setRefreshing(false);
        });
        // Both outcomes stop the spinner; on error the text already shown stays.
        reader.setOnErrorListener(s -> {
            toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
        });
        reader.start();
    }
}
