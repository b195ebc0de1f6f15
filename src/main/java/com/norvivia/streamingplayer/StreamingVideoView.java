/*
 * Turns a VideoView into a player for a local file served by a VideoStreamingServer bound to the
 * device's Wi-Fi address. startStreaming rebuilds the server for the given path, passes on the
 * buffering and progress listeners set beforehand, and starts it. When the server reports the file
 * ready, the view plays the server URL. When decryption completes, it switches to the decrypted
 * local file at the same position. stopStreaming and destroy stop the server, and the posted
 * callbacks check for a dropped server before using it.
 */
package com.norvivia.streamingplayer;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

public class StreamingVideoView extends VideoView {
	/**
	 * Placeholder server with an empty path, so mServer is non-null from construction until init
	 * replaces it.
	 */
	VideoStreamingServer mServer;
	File videoFile = new File("");
	public boolean setMediaController = true;
	private boolean isDecryptionComplete = false;
	Context context;
	Activity activity;
	MediaController mediaController;
	private OnBufferingListener onBufferingListener;
	private OnStreamProgressChangedListener onStreamProgressChangedListener;

	int curPosition;

	public boolean isDecryptionComplete() {
		return isDecryptionComplete;
	}

	public StreamingVideoView(Context context) {
		super(context);
		this.context = context;
		mServer = new VideoStreamingServer(context, videoFile, false);
	}

	public StreamingVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mServer = new VideoStreamingServer(context, videoFile, false);
	}

	public StreamingVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		mServer = new VideoStreamingServer(context, videoFile, false);
	}

	public StreamingVideoView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context = context;
		mServer = new VideoStreamingServer(context, videoFile, false);
	}

	public void setOnBufferingListener(OnBufferingListener onBufferingListener) {
		this.onBufferingListener = onBufferingListener;
	}

	/**
	 * Allows a user to receive percentage of video streamed as well as the
	 * percentage of video decrypted so far. On getting
	 * onProgressChanged(progress) call with progress = 100 means now you set
	 * your video path with getDecryptedVideoPath() of getVideoPath()
	 * 
	 * @param onStreamProgressChangedListener
	 */
	public void setOnStreamProgressChangedListener(
			OnStreamProgressChangedListener onStreamProgressChangedListener) {
		this.onStreamProgressChangedListener = onStreamProgressChangedListener;
	}

	public boolean isSetMediaController() {
		return setMediaController;
	}

	public void setMediaController(boolean setMediaController) {
		this.setMediaController = setMediaController;
	}

	/**
	 * Must run after setPath and after the listeners are set. It builds a new server with the flag
	 * true and copies the current listeners into it, so listeners set later do not reach this
	 * server.
	 */
	private void init(final Activity activity) {
		this.context = activity;
		mediaController = new MediaController(activity);

		if (videoFile == null)
			videoFile = new File("");
		mServer = new VideoStreamingServer(activity, videoFile, true);

		// Formatter.formatIpAddress turns the Wi-Fi integer address into dotted IPv4 text for the
		// server's init.
		WifiManager wm = (WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE);
		String ip = Formatter.formatIpAddress(wm.getConnectionInfo()
				.getIpAddress());
		mServer.init(ip);
		mServer.setOnStreamProgressChangedListener(onStreamProgressChangedListener);
		mServer.setOnBufferingListener(onBufferingListener);
	}

	void init(final Activity activity, String videoFilePath) {
		setPath(videoFilePath);
		init(activity);
	}

	public void setPath(String videoFilePath) {
		videoFile = new File(videoFilePath);
	}

	public String getVideoPath() {
		// Returns the server URL before decryption completes and the decrypted file path
		// afterwards, or "n/a" if the URL cannot be built.
		if (mServer.isDecryptionComplete) {
			return mServer.getDecryptPath(context);
		} else {
			try {
				return mServer.getFileUrl();
			} catch (Exception ex) {
				return "n/a";
			}

		}
	}

	public String getDecryptedVideoPath() {
		return mServer.getDecryptPath(context);
	}

	public void resumeCurrentVideo() {
		stopPlayback();
		setVideoPath(getDecryptedVideoPath());
		start();
	}

	public void resumeCurrentVideo(int position) {
		stopPlayback();
		setVideoPath(getDecryptedVideoPath());
		// seekTo comes before start so playback resumes at position, given in milliseconds.
		seekTo(position);
		start();
	}

	/**
	 * Starts the streaming server for the given video file and plays it in
	 * this view, switching to the decrypted file once decryption completes.
	 * Updates the onStreamProgressChangedListener with progress while
	 * streaming.
	 * 
	 * @param activity
	 *            activity
	 * @param videoFilePath
	 *            video file path
	 */
	public void startStreaming(final Activity activity, String videoFilePath) {
		this.activity = activity;
		init(activity, videoFilePath);
		// Registered before mServer.start so the callback is already in place when the server
		// fires it.
		mServer.setOnDecryptionCompleteListener(new OnDecryptionCompleteListener() {
			@Override
			public void onDecryptionComplete() {
				// Posted to the UI thread because the callback may arrive from a background
				// thread; the null check covers destroy having dropped the server first.
				StreamingVideoView.this.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mServer == null)
							return;
						// Keeps the current position so the switch to the decrypted file does not
						// restart the video.
						int position = getCurrentPosition();
						stopPlayback();
						setVideoPath(mServer.getDecryptPath(activity));
						seekTo(position);
						start();
						if (setMediaController) {
							setMediaController(mediaController);
						}
						isDecryptionComplete = true;
					}
				});
			}
		});
		mServer.setOnFileReadyListener(new OnFileReadyListener() {

			@Override
			public void onFileReady() {
				StreamingVideoView.this.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mServer == null)
							return;
						setOnErrorListener(new MediaPlayer.OnErrorListener() {

							@Override
							public boolean onError(MediaPlayer mp, int what,
									int extra) {
								LocalFileStreamingServer
										.toast(" error " + what + " - " + extra
												+ " ");
								// Returning true marks the error as handled, so VideoView skips
								// its default error dialog.
								return true;
							}
						});

						Uri uri = Uri.parse(mServer.getFileUrl());

						setVideoURI(uri);

						start();
					}
				});
			}
		});
		// Starts the server only if it is not already running.
		if (mServer != null && !mServer.isRunning()) {
			mServer.start(false);
		}

	}

	public void stopStreaming() {
		if (mServer != null)
			mServer.stop();
		stopPlayback();
		destroy();

	}

	void destroy() {
		// Only a running server is stopped and cleared; a stopped one stays referenced.
		if (mServer != null && mServer.isRunning()) {
			mServer.stop();
			mServer = null;
		}
	}
}
