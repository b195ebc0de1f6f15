/*
 * Records a drawing session as numbered PNG frames plus an audio track, then hands off to the
 * encoder screen. Pressing the record button sets isVideoRunning, starts the elapsed-time
 * HopTimer, empties the Drawer folder and starts RecordingService writing to audioPath. It then
 * runs a handler loop that saves the DrawingView bitmap every 100 ms. Pressing the button again
 * stops the loop, the service and the timer, launches EncodeMainActivity and finishes this
 * activity. isVideoRunning is the shared switch, and the frame loop checks it before each
 * reschedule. Color buttons, a picker dialog and a thickness bar restyle the pen, and submit and
 * clear toggle a still preview of the drawing.
 */
package com.norvivia.newlms.MobileCamtasia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.norvivia.newlms.MobileCamtasia.Encoder.EncodeMainActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.HopTimer;
import com.norvivia.newlms.VoiceRecorder.RecordingService;
import com.st.drawingview.DrawingView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CamtasiaActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ColorPicker.OnColorChangedListener {
    private DrawingView mDrawingView;
    private ImageView mDrawingImageView, mClearButton;
    private Button mSubmitButton, mColorButton;
    private TextView mThicknessText;
    private SeekBar mThicknessBar;
    private TextView counter;
    /**
     * Snapshot taken by the submit button and shown in the preview image view.
     */
    Bitmap b;
    /**
     * Elapsed seconds shown in the counter; it advances once per HopTimer hop and is reset to zero
     * in stopVideo.
     */
    int count=0;
    /**
     * Index of the next frame file; each saved frame is named after it, so frames come out as
     * 0.png, 1.png and so on.
     */
    int timer=0;
    Handler timerHandler;
    Runnable timerRunnable;
    HopTimer hopTimer;
    Intent intent;
    /**
     * Folder emptied by cleanFolder before recording; frame paths are built from the same
     * external-storage root plus /Drawer, so the two must stay in step.
     */
    File parentFolder=new File(Environment.getExternalStorageDirectory()+"/Drawer");

    /**
     * Shared switch read by the start/stop button and the frame loop; once it is false, the loop
     * stops rescheduling itself.
     */
    boolean isVideoRunning=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timerHandler=new Handler();
        setContentView(R.layout.main_activity_camtasia);

        mDrawingView = (DrawingView) findViewById(R.id.drawing_view);
        counter=findViewById(R.id.counter);
        mDrawingImageView = (ImageView) findViewById(R.id.drawing_image_view);

        mClearButton = (ImageView) findViewById(R.id.clear);
        mSubmitButton = (Button) findViewById(R.id.submit_button);
        mColorButton = (Button) findViewById(R.id.color_button);

        mThicknessText = (TextView) findViewById(R.id.thickness_value);
        mThicknessBar = (SeekBar) findViewById(R.id.thickness_bar);
        // Thickness range is 0 to 50; updateThickness keeps the bar, the label and the pen in
        // step.
        mThicknessBar.setMax(50);

        mClearButton.setOnClickListener(this);
        mSubmitButton.setOnClickListener(this);
        mColorButton.setOnClickListener(this);

        mThicknessBar.setOnSeekBarChangeListener(this);

        findViewById(R.id.black).setOnClickListener(view -> changeColor(R.color.black, "Black selected"));
        findViewById(R.id.red).setOnClickListener(view -> changeColor(R.color.red, "Red selected"));
        findViewById(R.id.green).setOnClickListener(view -> changeColor(R.color.normalgreen, "Green selected"));
        findViewById(R.id.blue).setOnClickListener(view -> changeColor(R.color.blue, "Blue selected"));

        // Starts the bar and the label from the pen's current thickness.
        updateThickness((int) mDrawingView.getThickness());
        startStopBtn=findViewById(R.id.record);

        // One button both starts and stops, choosing by isVideoRunning.
        startStopBtn.setOnClickListener(view -> {
          if (isVideoRunning){
              stopVideo();
          } else {
            startVideoRecording();
          }

        });

        // The timer is only built here; it runs once startVideoRecording calls start.
        setUpTimer();

    }

    private void setUpTimer(){
        // The counter update is posted to the UI thread because view changes must happen there.
        hopTimer=new HopTimer(3600*60, new HopTimer.HopTimeListener() {
            @Override
            public void onHop() {
                runOnUiThread(() -> {
                    count++;
                    // Worked example: count 3725 gives minutes 62, secs 5 and hours 1, so the
                    // label reads 01:02:05.
                    int mintues=count/60;
                    int secs=count%60;
                    int hours=mintues/60;
                    String time=String.format("%02d",hours)+":"+String.format("%02d",mintues%60)+":"+String.format("%02d",secs);
                    counter.setText(time);

                });
            }

            @Override
            public void onHopStarted() {

            }

            @Override
            public void OnTimeExceeded() {

            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown runs even if recording never started; intent is null then, so the service stop
        // is guarded.
        hopTimer.stopTimer();
        isVideoRunning=false;
        // Removing every pending message drops any queued frame capture once the activity is gone.
        timerHandler.removeCallbacksAndMessages(null);
        if (intent != null) {
            stopService(intent);
        }
    }
    private void changeColor(int color, String withmessage) {
        mDrawingView.setDrawingColor(ContextCompat.getColor(this, color));
        Toast.makeText(this, withmessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Screen width in pixels, read through Display.getSize on API 11 and later and through the
     * older Display.getWidth before that.
     */
    public int getWidth() {
        Point size = new Point();
        WindowManager w = getWindowManager();

        if (Build.VERSION.SDK_INT >= 11) {
            w.getDefaultDisplay().getSize(size);
            return size.x;
        } else {
            Display d = w.getDefaultDisplay();
            return d.getWidth();

        }

    }

    /**
     * Screen height, read the same way as getWidth.
     */
    public int getHeight() {
        Point size = new Point();
        WindowManager w = getWindowManager();

        if (Build.VERSION.SDK_INT >= 11) {
            w.getDefaultDisplay().getSize(size);
            return size.y;
        } else {
            Display d = w.getDefaultDisplay();
            return d.getHeight();
        }
    }

    /**
     * The flag is set before captureTimer runs, so the first frame tick sees recording as active.
     */
    private void startVideoRecording(){
        isVideoRunning=true;
        hopTimer.start();
        captureTimer();
        startStopBtn.setImageResource(R.drawable.inline_audio_pause_normal);
    }
    /**
     * The order matters: the frame loop is stopped and the flag cleared before the encoder screen
     * starts, so no frames are written after the hand-off. An exception is swallowed and skips the
     * steps after it.
     */
    private  void stopVideo(){
        try {
            startStopBtn.setImageResource(R.drawable.inline_audio_play_normal);
            timerHandler.removeCallbacks(timerRunnable);
            isVideoRunning=false;

            startActivity(new Intent(CamtasiaActivity.this,EncodeMainActivity.class));
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            stopService(intent);
            hopTimer.stopTimer();
            count=0;
            finish();


        }
        catch (Exception e){

        }

    }

    ImageView startStopBtn;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Prepares the outputs and starts capture: old frames and the old audio file are deleted
     * first, then RecordingService gets audioPath and the screen is kept on.
     */
    void captureTimer(){
        cleanFolder();
        File file=new File(audioPath);
        file.delete();
        intent = new Intent(CamtasiaActivity.this, RecordingService.class);
        intent.putExtra("path", audioPath);
        startService(intent);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // While recording, saves a numbered frame of the drawing every 100 ms
        timerRunnable=new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("jlkjfahkfja",timer+">>>");
                        // The next tick is posted before the save, so a failed or slow save does
                        // not stop the loop; only the flag check ends it.
                        if (isVideoRunning) {
                            timerHandler.postDelayed(this, 100);
                            try {
                                // The drawing is grabbed on the UI thread each tick; a save error
                                // is ignored and the frame number still advances.
                                saveBitmap(mDrawingView.getDrawing(),new File(Environment.getExternalStorageDirectory()+"/Drawer/"+timer+".png"));
                            }
                            catch (Exception e){


                            }
                            timer++;

                        }
                    }
                });

            }
        };
        // The first tick runs at once on the calling thread; later ticks come from timerHandler.
        timerRunnable.run();

    }


    /**
     * The single place that syncs the label, the bar position and the pen width.
     */
    private void updateThickness(int thickness) {
        mThicknessText.setText("Thickness : " + thickness);
        mThicknessBar.setProgress(thickness);
        mDrawingView.setDrawingThickness(thickness);
    }

    /**
     * Passed to RecordingService through the intent extra and deleted at the start of each
     * recording.
     */
    public static String audioPath = new File(Environment.getExternalStorageDirectory(), "rec.mp3").getAbsolutePath();


    @Override
    public void onClick(View v) {

        // Clear wipes the canvas and, if the preview is showing, returns to editing mode by
        // restoring the controls that submit hid.
        if (v == mClearButton) {
            mDrawingView.resetDrawing();
            if (mDrawingImageView.getVisibility() == View.VISIBLE) {
                mSubmitButton.setVisibility(View.VISIBLE);
                mDrawingImageView.setVisibility(View.GONE);
                mDrawingImageView.setImageBitmap(null);
                mThicknessText.setVisibility(View.VISIBLE);
                mThicknessBar.setVisibility(View.VISIBLE);
                mColorButton.setVisibility(View.VISIBLE);
            }
        } else if (v == mSubmitButton) {
            // Submit freezes the current drawing into b and shows it in place of the editing
            // controls.
            mSubmitButton.setVisibility(View.GONE);
            mDrawingImageView.setVisibility(View.VISIBLE);
            b = mDrawingView.getDrawing();

            mDrawingImageView.setImageBitmap(b);
            mThicknessText.setVisibility(View.GONE);
            mThicknessBar.setVisibility(View.GONE);
            mColorButton.setVisibility(View.GONE);
        } else if (v == mColorButton) {
            // The picker opens with the current pen color as its old center; new picks arrive
            // through onColorChanged.
            ColorPicker colorPicker = new ColorPicker(this);
            colorPicker.setOldCenterColor(mDrawingView.getDrawingColor());
            colorPicker.setOnColorChangedListener(this);
            new AlertDialog.Builder(this)
                    .setView(colorPicker)
                    .show();
        }
    }
    /**
     * Deletes plain files directly inside the Drawer folder and leaves subfolders. If the folder
     * does not exist, list returns null and the loop's exception is swallowed.
     */
    private void cleanFolder(){

        try {
            String[] children = parentFolder.list();
            for (String s : children) {
                File file=new File(parentFolder,s);
                if(file.isFile()) {
                    file.delete();
                }
            }
        }
        catch (Exception e){

        }
        try {
            // createNewFile only makes the marker file when it is absent; an IOException, such as
            // one from a missing folder, is ignored.
            new File(parentFolder,".NOMEDIA").createNewFile();
        } catch (IOException e) {
        }

    }

    /**
     * Writes the bitmap as PNG, creating the parent folders and replacing any existing file. PNG
     * is lossless, so the quality argument has no effect. Write failures are logged and swallowed,
     * so callers get no signal.
     */
    public static void saveBitmap(Bitmap bitmap,File file) {

        try {
            file.getParentFile().mkdirs();
        }
        catch (Exception e){

        }

        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.d("ddddddd",e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both user drags and setProgress calls that change the value land here and go through
        // updateThickness.
        updateThickness(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onColorChanged(int color) {
        // Applies the color picked in the dialog straight to the pen, with no toast.
        mDrawingView.setDrawingColor(color);
    }
}
