/*
 * Works in three steps: onCreate counts the saved frames and starts a background thread, encode
 * draws each frame onto the encoder's input surface and hands the output to drain, and copyAudio
 * adds the narration once the video is done. drain and copyAudio share the muxerAudioTrack field,
 * and drain must have started the muxer before any sample is written. The frame count decides both
 * the progress bar's range and the video's length. When encode fails, the partial file is deleted
 * and the screen shows an error instead of the path.
 */
package com.norvivia.newlms.MobileCamtasia.Encoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.MobileCamtasia.CamtasiaActivity;
import com.norvivia.newlms.R;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Turns a drawing recorded by CamtasiaActivity into a video: the frames it saved every 100 ms
 * (/sdcard/Drawer/0.png, 1.png, ...) become an H.264 video at 10 frames a second, and the narration
 * it recorded (CamtasiaActivity.audioPath) is added as the sound track. The video is saved in the
 * app's download folder; the screen shows the progress and where the video was saved.
 */
public class EncodeMainActivity extends AppCompatActivity {
    private static final String TAG = "EncodeMainActivity";
    private static final int FRAME_RATE = 10;
    /**
     * 1,000,000 / 10 = 100,000 µs, so frame n is shown at n × 0.1 s.
     */
    private static final long FRAME_MICROS = 1000000L / FRAME_RATE;
    private static final int BIT_RATE = 1000000;

    TextView status;
    ProgressBar progress;
    Button done;
    File framesFolder = new File(Environment.getExternalStorageDirectory() + "/Drawer");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encode_main);
        setTitle("Creating Video");
        status = findViewById(R.id.encode_status);
        progress = findViewById(R.id.encode_progress);
        done = findViewById(R.id.encode_done);
        done.setOnClickListener(v -> finish());
        done.setVisibility(View.GONE);

        // Counted before anything else, because zero frames leaves nothing to encode and the
        // screen ends at once.
        final int frames = countFrames();
        if (frames == 0) {
            finishWith("No drawing was recorded.");
            return;
        }
        progress.setMax(frames);
        status.setText("Creating your video from " + frames + " frames. Please wait.");
        File folder = Global.getAppDownloadPath();
        folder.mkdirs();
        final File output = new File(folder, "Lesson_" + System.currentTimeMillis() + ".mp4");
        // Encoding blocks for the whole video, so it runs off the UI thread. Every view change
        // goes back through runOnUiThread.
        new Thread(() -> {
            String message;
            try {
                encode(frames, output);
                message = "Your video has been saved to " + output.getAbsolutePath();
            } catch (Exception e) {
                Log.e(TAG, "Encoding failed", e);
                // Removes the half-written file so a failed run leaves no unplayable video behind.
                output.delete();
                message = "This device could not create the video.";
            }
            final String text = message;
            runOnUiThread(() -> finishWith(text));
        }, TAG).start();
    }

    void finishWith(String message) {
        status.setText(message);
        progress.setVisibility(View.GONE);
        done.setVisibility(View.VISIBLE);
    }

    /**
     * Frames are numbered from 0 without gaps.
     */
    int countFrames() {
        int count = 0;
        // Stops at the first missing number, so frames after a gap are never counted or encoded.
        while (new File(framesFolder, count + ".png").exists()) {
            count++;
        }
        return count;
    }

    void encode(int frames, File output) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Only the size of frame 0 is read here, and every frame is scaled to that size.
        BitmapFactory.decodeFile(new File(framesFolder, "0.png").getAbsolutePath(), bounds);
        // encoders want sizes in multiples of 16
        int width = Math.max(16, (bounds.outWidth / 16) * 16);
        int height = Math.max(16, (bounds.outHeight / 16) * 16);

        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        MediaCodec encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaMuxer muxer = new MediaMuxer(output.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        MediaExtractor audio = openAudio();
        try {
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            Surface surface = encoder.createInputSurface();
            encoder.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Single-element arrays let drain update the track index and the frame count that this
            // method reads afterwards.
            int[] videoTrack = {-1};
            long[] written = {0};
            Rect target = new Rect(0, 0, width, height);
            for (int i = 0; i < frames; i++) {
                Bitmap frame = BitmapFactory.decodeFile(new File(framesFolder, i + ".png").getAbsolutePath());
                // Starts from white so that transparent pixels, and frames whose file cannot be
                // decoded, still give a plain frame. This keeps the frame count and timing intact.
                Canvas canvas = surface.lockHardwareCanvas();
                canvas.drawColor(Color.WHITE);
                if (frame != null) {
                    canvas.drawBitmap(frame, null, target, null);
                    frame.recycle();
                }
                surface.unlockCanvasAndPost(canvas);
                // Drains without waiting after every frame, so the encoder's output buffers do not
                // fill up while frames are still being drawn.
                drain(encoder, muxer, info, videoTrack, written, false, audio);
                final int encoded = i + 1;
                runOnUiThread(() -> progress.setProgress(encoded));
            }
            encoder.signalEndOfInputStream();
            // With endOfStream true, drain keeps waiting until the encoder flags its last buffer,
            // so written[0] then holds every frame.
            drain(encoder, muxer, info, videoTrack, written, true, audio);
            surface.release();
            // Audio is copied only after all the video, and only when the video track exists,
            // which means the muxer was started.
            if (audio != null && videoTrack[0] >= 0) {
                copyAudio(audio, muxer, written[0]);
            }
        } finally {
            // stop can throw, for example when the encoder never started, and release must still
            // run. The same holds for the muxer below.
            try {
                encoder.stop();
            } catch (Exception ignored) {
            }
            encoder.release();
            if (audio != null) {
                audio.release();
            }
            try {
                muxer.stop();
            } catch (Exception ignored) {
            }
            muxer.release();
        }
    }

    /**
     * Set in drain when the tracks are added and read by copyAudio. It stays -1 when there is no
     * narration, and then copyAudio writes nothing.
     */
    private int muxerAudioTrack = -1;

    /**
     * The narration file's sound track, or null when there is none.
     */
    MediaExtractor openAudio() {
        File file = new File(CamtasiaActivity.audioPath);
        // A missing or empty narration file means the video has no sound track, not an error.
        if (!file.exists() || file.length() == 0) {
            return null;
        }
        try {
            MediaExtractor extractor = new MediaExtractor();
            extractor.setDataSource(file.getAbsolutePath());
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                // Selects only the first audio track. A file with no audio track is released and
                // gives null.
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    return extractor;
                }
            }
            extractor.release();
        } catch (Exception e) {
            Log.e(TAG, "Could not read the narration", e);
        }
        return null;
    }

    /**
     * Moves the encoded frames to the muxer, giving them the time of their place in the drawing
     * (frame n at n / FRAME_RATE seconds). The first call that sees the output format adds the
     * video track (and the sound track) and starts the muxer.
     */
    private void drain(MediaCodec encoder, MediaMuxer muxer, MediaCodec.BufferInfo info, int[] videoTrack, long[] written,
                       boolean endOfStream, MediaExtractor audio) {
        while (true) {
            // Waits 10 ms per call only at the end of the stream. During the frame loop it never
            // blocks, so drawing is not held up.
            int index = encoder.dequeueOutputBuffer(info, endOfStream ? 10000 : 0);
            // At the end of the stream, the loop keeps polling until the end-of-stream buffer
            // arrives.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                videoTrack[0] = muxer.addTrack(encoder.getOutputFormat());
                if (audio != null) {
                    // Only one track is selected in openAudio, so the sample track index is that
                    // audio track. Both tracks must be added before start.
                    muxerAudioTrack = muxer.addTrack(audio.getTrackFormat(audio.getSampleTrackIndex()));
                }
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer data = encoder.getOutputBuffer(index);
                boolean isConfig = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                // Codec-config buffers are skipped because the muxer already has them in the track
                // format. Writes also wait until the muxer has been started.
                if (!isConfig && info.size > 0 && data != null && videoTrack[0] >= 0) {
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    // Timestamps come from the count of frames written, not from the encoder. For
                    // example, the 25th frame (written[0] = 24) is placed at 2,400,000 µs, so
                    // playback runs at 10 frames a second however fast the loop ran.
                    info.presentationTimeUs = written[0] * FRAME_MICROS;
                    muxer.writeSampleData(videoTrack[0], data, info);
                    written[0]++;
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * Copies the narration into the video, up to the length of the video.
     */
    private void copyAudio(MediaExtractor audio, MediaMuxer muxer, long frames) {
        if (muxerAudioTrack < 0) {
            return;
        }
        // For example, 30 frames give 3,000,000 µs, so narration samples later than 3 s are
        // dropped.
        long videoLength = frames * FRAME_MICROS;
        ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int size = audio.readSampleData(buffer, 0);
            if (size < 0 || audio.getSampleTime() > videoLength) {
                break;
            }
            // readSampleData fills the buffer from offset 0. The extractor's sync flag becomes the
            // muxer's key-frame flag.
            info.set(0, size, audio.getSampleTime(), (audio.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            muxer.writeSampleData(muxerAudioTrack, buffer, info);
            audio.advance();
        }
    }
}
