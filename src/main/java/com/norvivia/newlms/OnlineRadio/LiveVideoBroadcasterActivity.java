package com.norvivia.newlms.OnlineRadio;

import android.os.Bundle;
import android.widget.TextView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;

/**
 * The live broadcast screen of a channel admin (Group.goLive). Extras: streamid (the broadcast
 * address functions.php?golive returned), group, news (the post the broadcast belongs to) and data
 * (the channel). The camera broadcast itself is a device feature this screen does not carry: it
 * shows the channel and the broadcast address, and closes.
 */
public class LiveVideoBroadcasterActivity extends ManagedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_video_broadcaster);
        setTitle("Live Broadcast");
        String channel = "";
        try {
            channel = new Group(getIntent().getStringExtra("data")).getName();
        } catch (Exception ignored) {
        }
        String streamId = getIntent().getStringExtra("streamid");
        ((TextView) findViewById(R.id.live_channel)).setText(channel);
        ((TextView) findViewById(R.id.live_stream)).setText("Broadcast address: " + (streamId == null ? "" : streamId));
        findViewById(R.id.live_close).setOnClickListener(v -> finish());
    }
}
