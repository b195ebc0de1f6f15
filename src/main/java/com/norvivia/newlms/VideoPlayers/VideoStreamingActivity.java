/*
 * Streams a video from the intent's "url" in a full-screen giraffeplayer2 VideoView, with
 * automatic reconnects, and keeps the screen on. On creation it also sends a view-count request
 * with the user and video ids. The SocialActivity hooks take their object id and title from intent
 * extras and report the event as "video". Tapping the bottom slider fades it out, fetches prices
 * and then opens the pay portal. The slider can also be slid in as an advert for lessons that are
 * not offline, and slid out when a countdown completes.
 */
package com.norvivia.newlms.VideoPlayers;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

import com.easyandroidanimations.library.FadeOutAnimation;
import com.easyandroidanimations.library.SlideInAnimation;
import com.easyandroidanimations.library.SlideOutAnimation;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.CountdownTimer;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.SocialActivity;
import com.norvivia.newlms.Utils.TaskLoader;
import com.norvivia.newlms.Utils.TimerTickListener;

import tcking.github.com.giraffeplayer2.Option;
import tcking.github.com.giraffeplayer2.PlayerManager;
import tcking.github.com.giraffeplayer2.VideoInfo;
import tcking.github.com.giraffeplayer2.VideoView;

public class VideoStreamingActivity extends SocialActivity {
    LinearLayout slider;
    boolean offline = false;

    /**
     * Object id for the SocialActivity hooks, taken from the "blogid" extra. The title comes from
     * "name" and the owner id is always empty.
     */
    @Override
    public String getObjectId() {
        return getIntent().getStringExtra("blogid");
    }

    @Override
    public String getPageTitle() {
        return getIntent().getStringExtra("name");
    }

    @Override
    public void shareText() {

    }

    @Override
    public String getEvent() {
        return "video";
    }

    @Override
    public String getOwnerId() {
        return "";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and full-screen flag are applied before super.onCreate and
        // setContentView, because window features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.new_audio_player);
        // Only loadAnimation reads this, to skip the advert for offline videos.
        offline = getIntent().getBooleanExtra("offline", false);
        slider = findViewById(R.id.bottomslider);
        slider.setOnClickListener(v -> {
            new FadeOutAnimation(slider).animate();
            // The pay portal opens only after the getPrices callback fires, using the current
            // account and "Product".
            new FunctionCaller(this).getPrices(o -> {
                FunctionCaller caller = new FunctionCaller(this);
                caller.openPayPortal(getMyAccountSingleton(), "", "", "Product");
            });

        });

        // The player starts before the view-count request is sent, so playback does not wait on
        // the network.
        loadVideoPlayer();
        countVideoViews();

    }

    private void loadAnimation() {
        // The advert runs only for lessons that are not offline and when global.rootispresent() is
        // false. TaskLoader's onComplete triggers the slide-in.
        if (isLesson) {
            if (!offline) {
                if (!global.rootispresent()) {
                    new TaskLoader(5, this, new TaskLoader.OnTaskActionCompleteListener() {
                        @Override
                        public void onPreExecute() {

                        }

                        @Override
                        public Object runTask() {
                            return null;
                        }

                        @Override
                        public void onComplete(Object result) {
                            advertAnimation();
                        }

                        @Override
                        public void onProgress(int progress) {

                        }
                    }).start();

                }
            }
        }
    }

    /**
     * Slides the slider in with an overshoot. When the slide-in ends it starts a CountdownTimer,
     * whose onComplete slides the slider back out on the UI thread.
     */
    void advertAnimation() {
        new SlideInAnimation(slider)
                .setDuration(1000)
                .setDirection(2)
                .setInterpolator(new OvershootInterpolator())
                .setListener(animation -> {
                    new CountdownTimer(10, 1000, new TimerTickListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onTick() {

                        }

                        @Override
                        public void onComplete() {
                            runOnUiThread(() -> {
                                new SlideOutAnimation(slider)
                                        .setDuration(1000)
                                        .setDirection(2)
                                        .setInterpolator(new OvershootInterpolator()).animate();

                            });

                        }
                    }).run();
                }).animate();
    }

    /**
     * Posts myid and the "id" extra to the view-count endpoint. Both the result and any error are
     * ignored, and showProgress is set to false.
     */
    void countVideoViews() {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("schoolfunctions.php?countvideoviews=true");
        reader.addParams("myid", getMyAccountSingleton().getId());
        reader.addParams("videoid", getIntent().getStringExtra("id"));
        reader.setOnInternetCompleteListener(result -> {
        });
        reader.setProgressMessage("Loading Video Lectures. Please Wait");
        reader.setShowProgress(false);
        reader.setOnErrorListener(s -> {
        });
        reader.start();
    }


    private void loadVideoPlayer() {
        String url = getIntent().getStringExtra("url");

        Log.d("dddddddd", "current path is " + url);
        // Options added to the player manager's default VideoInfo, such as "multiple_requests"
        // here, are separate from the per-video options below.
        VideoInfo info = PlayerManager.getInstance().getDefaultVideoInfo();
        //global options
        info.addOption(Option.create(Option.FORMAT, "multiple_requests", 1L));


        // Per-video FFmpeg-style options: a "timeout", the "infbuf" player option, multiple
        // requests, and reconnection on drop, at end of file and for streamed input, with
        // "reconnect_delay_max" set to 1.
        VideoInfo videoInfo = new VideoInfo(Uri.parse(url))
                .setTitle("")
                .setAspectRatio(VideoInfo.AR_ASPECT_FIT_PARENT)
                .addOption(Option.create(Option.FORMAT, "timeout", 30000000L))
                .addOption(Option.create(Option.PLAYER, "infbuf", 1L));

        videoInfo.addOption(Option.create(Option.FORMAT, "multiple_requests", 1L));
        videoInfo.addOption(Option.create(Option.FORMAT, "reconnect", 1L));
        videoInfo.addOption(Option.create(Option.FORMAT, "reconnect_at_eof", 1L));
        videoInfo.addOption(Option.create(Option.FORMAT, "reconnect_streamed", 1L));
        videoInfo.addOption(Option.create(Option.FORMAT, "reconnect_delay_max", 1L));
        VideoView videoView = findViewById(R.id.video_view);
        videoView.videoInfo(videoInfo);
        // Playback starts as soon as the VideoInfo is attached, with no user action.
        videoView.getPlayer().start();

    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // the player consumes back first, e.g. to leave full screen
        if (PlayerManager.getInstance().onBackPressed()) return;
        super.onBackPressed();
    }
}
