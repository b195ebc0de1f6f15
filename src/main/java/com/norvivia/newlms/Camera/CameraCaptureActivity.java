/*
 * Records a video with CameraView, shows elapsed time while recording, and returns the resulting
 * file path to the caller. The "quality" setting picks one of three video bit rates; the audio bit
 * rate and size selector are the same for all three. MyCameraControls drives recording and reports
 * ticks and the finished file. That file passes through resizeVideo, QtFastStart rewrites it
 * inside a TaskLoader, and the path goes back in the "data" extra with RESULT_OK.
 */
package com.norvivia.newlms.Camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.VideoCodec;
import com.otaliastudios.cameraview.size.Size;
import com.otaliastudios.cameraview.size.SizeSelector;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.QtFastStart;
import com.norvivia.newlms.Utils.TaskLoader;
import com.norvivia.newlms.Utils.TimerTickListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CameraCaptureActivity extends ManagedActivity {


  public TextView quality;
  public ImageView settings;
  CameraView camera;
  MyCameraControls cameraControls;
  TextView counter;
  String filePath;
  /**
   * Tick counter shown as elapsed time; it only ever increases within one instance of this
   * activity.
   */
  int count = 0;
  File videoFile;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_camera_capture);
    counter = findViewById(R.id.counter);
    camera = findViewById(R.id.camera);
    camera.setLifecycleOwner(this);

    camera.setVideoCodec(VideoCodec.H_264);
    camera.setFacing(Facing.FRONT);

    String qualityValue = getSettings("quality", "1");
    quality = findViewById(R.id.quality);
    // A stored value other than "0", "1" or "2" matches no case, so the label keeps its layout
    // text and setCameraQuality is not called.
    switch (qualityValue) {


      case "0":
        quality.setText("Low Quality");
        setCameraQuality(0);
        break;
      case "1":
        quality.setText("Medium Quality");
        setCameraQuality(1);
        break;
      case "2":
        quality.setText("High Quality");
        setCameraQuality(2);
        break;
    }


    cameraControls = findViewById(R.id.control);
    settings = findViewById(R.id.settings);
    cameraControls.setActivity(this);
    View info = findViewById(R.id.info);
    // Tapping the info view opens the same settings sheet.
    info.setOnClickListener(v -> {
      settings.performClick();
    });
    // Each choice updates the label, persists the value for the next launch and applies it to the
    // camera at once.
    settings.setOnClickListener(v -> {
      ArrayList<DynamicMenuButton> menus = new ArrayList<>();
      menus.add(
              new DynamicMenuButton(
                      "Low Quality Video",
                      () -> {
                        quality.setText("Low Quality");
                        saveSettings("quality", "0");
                        setCameraQuality(0);
                      }));
      menus.add(
              new DynamicMenuButton(
                      "Medium Quality Video (Recommended)",
                      () -> {
                        quality.setText("Medium Quality");
                        saveSettings("quality", "1");
                        setCameraQuality(1);
                      }));
      menus.add(
              new DynamicMenuButton(
                      "Highest Quality Video",
                      () -> {
                        quality.setText("High Quality");
                        saveSettings("quality", "2");
                        setCameraQuality(2);
                      }));
      showBottomSheet("Settings", menus, R.drawable.def_logo);
    });
    // Receives the recorded file path. The output file sits in the same directory with a "mooved_"
    // prefix, so /x/clip.mp4 becomes /x/mooved_clip.mp4.
    cameraControls.setOnComplete(
            o -> {
              filePath = (String) o;
              videoFile = new File(filePath);

              File file = new File(videoFile.getParent(), "mooved_" + videoFile.getName());
              filePath = file.getAbsolutePath();
              String uri = Uri.parse(videoFile.getAbsolutePath()).toString();

              String videoPath = videoFile.getAbsolutePath();
              Log.d("alksdkajkajdad", "is heere and file exists >>>" + videoFile.exists() + videoPath);
              // resizeVideo hands the path back unchanged, so this callback runs at once with the
              // recorded path.
              resizeVideo(
                      videoPath,
                      o1 -> {
                        videoFile = new File((String) o1);
                        TaskLoader loader = new TaskLoader(this, new TaskLoader.OnTaskActionCompleteListener() {
                          @Override
                          public void onPreExecute() {
                            pd.setMessage("Processing your video");
                            pd.show();
                          }

                          @Override
                          public void onProgress(int progress) {

                          }

                          @Override
                          public void onComplete(Object response) {
                            try {
                              pd.dismiss();
                              Log.d("xxxxx", "video path si " + filePath + ">>>>" + videoFile.getAbsolutePath());
                              Intent intent = new Intent();
                              // The returned path is the "mooved_" output file, or videoFile when
                              // no output was written.
                              intent.putExtra("data", file.exists() ? file.getAbsolutePath() : videoFile.getAbsolutePath());
                              setResult(RESULT_OK, intent);
                              finish();
                            } catch (Exception e) {

                            }
                          }

                          @Override
                          public Object runTask() {
                            // QtFastStart failures are only logged, so onComplete still runs and
                            // chooses which path to return.
                            try {
                              QtFastStart.fastStart(videoFile, file);
                            } catch (QtFastStart.QtFastStartException e) {
                              Log.e("QtFastStart", e.toString());
                            } catch (IOException e) {
                              Log.e("QtFastStart", e.toString());
                            }
                            return null;
                          }
                        });
                        loader.start();
                      });
            });
    cameraControls.setOnTickListener(
            new TimerTickListener() {
              @Override
              public void onStart() {
              }

              @Override
              public void onTick() {
                // The work is posted to the UI thread because it updates views.
                runOnUiThread(
                        () -> {
                          // The controls receive the count before it is incremented, while the
                          // label shows it after. For example, at count 3724 the controls get 3724
                          // and the label uses 3725: 62 minutes, 5 seconds, 1 hour, giving
                          // "01:02:05".
                          cameraControls.setTime(count);
                          count++;

                          int min = count / 60;
                          int sec = count % 60;
                          int hour = min / 60;

                          String time =
                                  String.format("%02d", hour)
                                          + ":"
                                          + String.format("%02d", min % 60)
                                          + ":"
                                          + String.format("%02d", sec);

                          counter.setText(time);
                        });
              }

              @Override
              public void onComplete() {
              }
            });
  }

  void resizeVideo(String path, OnActionCompleteListener o) {
    o.onComplete(path);
  }

  /**
   * Sets a fixed 64,000 bit/s audio rate and a selector that adds 640x360 to the candidate sizes,
   * then picks the video bit rate. The rate is 180,000, 540,000 or 1,080,000 bit/s for 0, 1 or 2;
   * any other value keeps the previous rate.
   */
  void setCameraQuality(int q) {
    camera.setAudioBitRate(64000);
    SizeSelector selector =
            x -> {
              x.add(new Size(640, 360));

              return x;
            };
    camera.setVideoSize(selector);

    switch (q) {
      case 0:
        camera.setVideoBitRate(180000);
        break;
      case 1:
        camera.setVideoBitRate(540000);
        break;
      case 2:
        camera.setVideoBitRate(1080000);
        break;
    }
  }

  /**
   * The camera is opened on resume and closed in onPause, so it is held only while the activity is
   * in the foreground.
   */
  public void onResume() {
    super.onResume();
    camera.open();
  }

  protected void onPause() {
    camera.close();
    super.onPause();
  }

  protected void onDestroy() {
    super.onDestroy();
    camera.destroy();
    // The timer is static on MyCameraControls, so this activity stops it explicitly when it is
    // destroyed.
    MyCameraControls.hopTimer.stopTimer();
  }

  @Override
  public void onBackPressed() {
    try {
      // Back is ignored while recording; an exception from this check is swallowed and the
      // activity stays open.
      if (!cameraControls.isRecording) {
        finish();
      }
    } catch (Exception e) {
    }
  }
}
