/*
 * Offers three playback paths from one screen: a StreamingVideoView and a ZoomableTextureView each
 * stream on their own, and the two buttons wired in onCreate start VideoDownloadAndPlayService,
 * whose local path is played by a MediaPlayer drawn on the second texture view. The service path
 * needs storage permission first, so startStreaming checks it and calls startServer only once it
 * is granted. The activity is the buffering and progress listener for both views. It shows or
 * hides the progress bar and the percentage text on the UI thread. It also acts as the
 * MediaPlayerControl for the MediaController, forwarding to the shared player and reporting the
 * service's last download percentage as the buffer level.
 */
package com.norvivia.streamingplayer;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norvivia.streamingplayer.WebStreamer.VideoDownloadAndPlayService;

public class MainActivity extends AppCompatActivity implements OnBufferingListener, OnStreamProgressChangedListener, MediaController.MediaPlayerControl {
    private static final String TAG = "StreamingActivity";
    ProgressBar progressBar;
    TextView tv;
    StreamingVideoView vv;
    ZoomableTextureView zoomableTextureView;
    ZoomableTextureView zoomableTextureView2;
    MediaController mediaController;

    /**
     * Created only when zoomableTextureView2's surface becomes available in prepareVideoView and
     * null until then, yet playVideo and the forwarding MediaPlayerControl methods call it
     * directly.
     */
    private MediaPlayer player;

    /**
     * Handle of the running download-and-play service; each button stops the previous one before
     * starting another, and onDestroy stops the last one.
     */
    private VideoDownloadAndPlayService videoService;

    private String videoPath = "http://media.example/mycampus/uploads/videos/intro.mp4";

    /**
     * Address handed to VideoDownloadAndPlayService.startServer; as a loopback address it can be
     * reached only from this device.
     */
    private String serverPath = "127.0.0.1";
    /**
     * Download target passed to the service, resolved from the external storage root once, when
     * the activity is constructed; startStreaming checks the storage permission before the service
     * receives it.
     */
    private String outFilePath = Environment.getExternalStorageDirectory() + "/video.mp4";

    /**
     * Last percentage stored by the service's progress listener in startServer;
     * getBufferPercentage returns it to the controller.
     */
    int progress = 0;
    /**
     * Cached audio session id, where 0 means it has not been fetched yet.
     */
    int mAudioSession = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streaming);
        // Created once here and reused by playVideo for every video that gets prepared.
        mediaController = new MediaController(this);

        vv = findViewById(R.id.videoView);
        zoomableTextureView = findViewById(R.id.textureView);
        zoomableTextureView2 = findViewById(R.id.textureView2);
        progressBar = findViewById(R.id.progressBar);
        tv = findViewById(R.id.textView);
        Button play = findViewById(R.id.button2);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomableTextureView.updateListeners();
                videoPath = "http://192.168.8.100/46.mp4";
                videoPath = "http://192.168.8.101/packaging/SS1/Videos/Commerce/11.mp4";
                zoomableTextureView.setMediaController(true);
                zoomableTextureView.startStreaming(MainActivity.this, videoPath, true);
                ((TextView) findViewById(R.id.status)).setText(
                        "Playing with ZoomPlayer. Use the below URL on your browser or any media player to stream this video:\n"
                                + vv.getVideoPath());
            }
        });
        Button btn1 = findViewById(R.id.button4);
        Button btn2 = findViewById(R.id.button5);
        // Listeners are registered on both views here, before any streaming starts, because
        // StreamingVideoView copies them into its server only when streaming begins.
        vv.setOnBufferingListener(this);
        zoomableTextureView.setOnBufferingListener(this);

        vv.setOnStreamProgressChangedListener(this);
        zoomableTextureView.setOnStreamProgressChangedListener(this);

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the previous service so it does not keep running alongside the new one.
                if(videoService != null)
                    videoService.stop();
                videoPath = "http://media.example/mycampus/uploads/videos/intro.mp4";
                videoPath = "http://192.168.8.100/intro.mp4";
                // Uses the last value assigned to videoPath; if the permission is missing, this
                // call only requests it.
                startStreaming();
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(videoService != null)
                    videoService.stop();
                videoPath = "http://media.example/mycampus/uploads/videos/anintro.mp4";
                videoPath = "http://media.example/mycampus/uploads/videos/Mood.mp4";
                videoPath = "http://192.168.8.100/Mood.mp4";
                videoPath = "http://192.168.8.100/packaging/SS1/Videos/Commerce/1.mp4";

                startStreaming();
            }
        });
        // Installs the surface listener that creates player; service playback cannot start until
        // that surface exists.
        prepareVideoView();
    }

    /**
     * Starts the service only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise both
     * branches send the same request with code 1 and return, and the user must press the button
     * again after the result arrives.
     */
    void startStreaming() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);

            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }

        }
        else {
            startServer();
        }
    }

    /**
     * Binds player to zoomableTextureView2. Each time its surface becomes available, any earlier
     * player is released and a new one is attached to a Surface wrapping the texture.
     */
    private void prepareVideoView() {
        zoomableTextureView2.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (player != null) {
                    player.release();
                }
                player = new MediaPlayer();
                player.setSurface(new Surface(surface));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false leaves releasing the SurfaceTexture to the app instead of the
                // TextureView.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 1 matches the request sent by startStreaming. A grant only shows a hint and does
        // not start the service itself.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (permissions.length > 0 && grantResults.length > 0
                        && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0]) &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission is granted. Please click play video button again.", Toast.LENGTH_SHORT).show();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Resets player so it can accept a new source, then prepares it asynchronously; starting and
     * controller setup wait for onPrepared. Any failure here is only printed, including a player
     * that is still null.
     */
    private void playVideo(String localVideoPath) {
        try {
            player.reset();
            player.setDataSource(localVideoPath);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Posted to the UI thread because the controller is a view and must be touched
                    // there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            player.start();
                            mediaController.setMediaPlayer(MainActivity.this);
                            setMediaController(mediaController);
                            // 60 * 60 * 1000 = 3,600,000 ms, so the controller stays visible for
                            // one hour.
                            mediaController.show(60 * 60 * 1000);
                            // The controls are enabled only if start actually put the player into
                            // the playing state.
                            mediaController.setEnabled(player.isPlaying());
                        }
                    });
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the service with the selected URL, the download file and the server address. When the
     * service reports its local path, playVideo plays it, and each progress percentage is stored
     * in progress.
     */
    private void startServer() {
        this.videoService = VideoDownloadAndPlayService.startServer(this, videoPath, outFilePath, serverPath, new VideoDownloadAndPlayService.VideoStreamInterface() {
            @Override
            public void onServerStart(String localVideoPath) {
                playVideo(localVideoPath);
            }
        }, new OnStreamProgressChangedListener() {
            @Override
            public void onProgressChanged(int percentage) {
                progress = percentage;
            }

            @Override
            public void onProgressCompleted() {

            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Anchors the controller to the texture view that shows player; it does nothing until player
     * exists.
     */
    private void setMediaController(MediaController mediaController) {
        if (player != null && mediaController != null) {
            mediaController.setMediaPlayer(this);
            mediaController.setAnchorView(zoomableTextureView2);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.streaming, menu);
        return true;
    }

    public void stopStreaming(View view) {
        vv.stopStreaming();
        zoomableTextureView.stopStreaming();
    }

    public void startStreaming(View view) {

        // Streams a file from the external storage root through vv's own server; the status line
        // then shows whatever URL or decrypted path vv reports.
        vv.startStreaming(this, Environment.getExternalStorageDirectory() + "/Mood.mp4");

        ((TextView) findViewById(R.id.status)).setText(
                "Playing with VideoView. Use the below URL on your browser or any media player to stream this video:\n"
                        + vv.getVideoPath());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Tears down in this order: both views' servers, then the download service, then the
        // player, before the superclass finishes.
        vv.destroy();
        zoomableTextureView.destroy();
        if (videoService != null) {
            videoService.stop();
        }
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBufferingStarted() {
        // Buffering callbacks can arrive on background threads, such as from doInBackground in
        // SlowDecryptAndPlayStreamingServer, so view changes are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);

            }
        });

    }

    @Override
    public void onBufferLoaded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);

            }
        });

    }

    @Override
    public void onBufferingCompleted() {

    }

    @Override
    public void onProgressChanged(final int progress) {
        // Shows the percentage from either view, posted to the UI thread for the same reason as
        // the buffering callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv.setText(progress + "%");

            }
        });

    }

    @Override
    public void onProgressCompleted() {

    }

    @Override
    public void start() {
        // The MediaPlayerControl methods from here on forward to player and assume
        // prepareVideoView has already created it.
        player.start();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void seekTo(int i) {
        player.seekTo(i);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Reports the service's download progress rather than the player's own buffering; for
        // example, it returns 40 after the listener received 40.
        return progress;
    }

    @Override
    public boolean canPause() {
        // Pausing and seeking in both directions are always offered to the controller.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        // Fetched from player on the first call and reused for as long as the id is nonzero.
        if(mAudioSession == 0) {
            mAudioSession = player.getAudioSessionId();
        }
        return mAudioSession;
    }
}
