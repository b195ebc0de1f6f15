package com.norvivia.newlms.OnlineRadio;

import android.os.Bundle;
import android.widget.TextView;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Group;
import com.norvivia.newlms.R;

/**
 * The live broadcast screen of a channel member (Group.listenLive). Extras: streamid (the live
 * stream address), title, note, adminimage, group, data (the channel) and news. The live video
 * renderer is a device feature this screen does not carry: it shows the broadcast's title, note,
 * channel and address, and closes.
 */
public class LiveVideoPlayerActivity extends ManagedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_video_player);
        String title = getIntent().getStringExtra("title");
        setTitle(title == null || title.length() == 0 ? "Live Broadcast" : title);
        String channel = "";
        try {
            channel = new Group(getIntent().getStringExtra("data")).getName();
        } catch (Exception ignored) {
        }
        String note = getIntent().getStringExtra("note");
        String streamId = getIntent().getStringExtra("streamid");
        ((TextView) findViewById(R.id.live_channel)).setText(channel);
        ((TextView) findViewById(R.id.live_note)).setText(note == null ? "" : note);
        ((TextView) findViewById(R.id.live_stream)).setText("Live stream: " + (streamId == null ? "" : streamId));
        findViewById(R.id.live_close).setOnClickListener(v -> finish());
    }
}
