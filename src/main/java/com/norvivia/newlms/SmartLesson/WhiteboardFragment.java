/*
 * Shows one whiteboard page: a TouchDrawView drawn over an optional background image or text, with
 * its own colour and clear buttons. setUpView wires the controls from the layout to the host
 * WhiteBoardActivity and hides the editing controls when the activity is read-only. The page
 * created with id 0 also refreshes the activity's shared drawing database. The activity reaches
 * touchDrawView directly to replay strokes and clear pages, and calls showImage or showText to put
 * content behind the drawing.
 */
package com.norvivia.newlms.SmartLesson;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.luseen.autolinklibrary.AutoLinkTextView;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.BaseFragment;
import com.norvivia.newlms.Utils.GlideApp;
import com.obrolin.touchdraw.TouchDrawView;
import com.squareup.picasso.Callback;

import java.io.File;

public class WhiteboardFragment extends BaseFragment {


    /**
     * Host activity, taken from managedActivity in setUpView and used for read-only checks.
     */
    WhiteBoardActivity activity ;

    /**
     * Button that removes the background image; kept hidden in read-only mode.
     */
    View image_remover ;
    @Override
    public void setUpView(View view) {
        // touchDrawView stays null until this runs, which the activity's drawPath and
        // cleanWhiteBoards check for or catch.
        touchDrawView = (TouchDrawView) view.findViewById(R.id.touch);
        imageView = (ImageView) root.findViewById(R.id.back_image);

       image_remover = root.findViewById(R.id.image_remover) ;
        activity = (WhiteBoardActivity) managedActivity ;
        if (activity.isReadOnly())
        {
            image_remover.setVisibility(View.GONE);
        }

        // Removing hides the image and the button but leaves the drawing surface's transparent
        // background as showImage set it.
        image_remover.setOnClickListener(v-> {
            image_remover.setVisibility(View.GONE);

            imageView.setVisibility(View.GONE);
        });
        setUpWhiteBoard();

      if (activity.isReadOnly())
      {
          root.findViewById(R.id.buttons).setVisibility(View.GONE);
      }

      try {
          // Only the first of setUpPager's ten pages refreshes the shared database. Pages from
          // addNewBoard have no arguments, so getArguments() returns null, the call throws, and
          // the catch skips the refresh.
          if (getArguments().getInt("id")==0)
          {
              WhiteBoardActivity.drawingDatabaseHelper.refreshDatabases();
          }
      }catch (Exception s)
      {

      }


    }



    /**
     * Read directly by WhiteBoardActivity; null before setUpView.
     */
    TouchDrawView touchDrawView;
    ImageView imageView ;






    /**
     * Each colour button clears the four marks, shows its own mark and records the colour name on
     * this page's surface.
     */
    private void setUpWhiteBoard() {

        root.findViewById(R.id.black).setOnClickListener(v-> {

            changeColor(R.color.black);
            root.findViewById(R.id.blacksel).setVisibility(View.VISIBLE);
            touchDrawView.saveColorChange("BLACK");
        });
       root.findViewById(R.id.red).setOnClickListener(v-> {

            changeColor(R.color.red);
            root.findViewById(R.id.redsel).setVisibility(View.VISIBLE);
            touchDrawView.saveColorChange("RED");
        });
       root.findViewById(R.id.green).setOnClickListener(v-> {
           changeColor(R.color.normalgreen);
           root.findViewById(R.id.greensel).setVisibility(View.VISIBLE);
           touchDrawView.saveColorChange("GREEN");
        });
       root.findViewById(R.id.blue).setOnClickListener(v-> {
           changeColor(R.color.blue);
           root.findViewById(R.id.bluesel).setVisibility(View.VISIBLE);
           touchDrawView.saveColorChange("BLUE");
        });
       root.findViewById(R.id.clear).setOnClickListener(v-> {

            touchDrawView.clear();

        });
    }
    private void changeColor(int red) {
        // Resolves the colour resource against the host activity before setting the paint.
        touchDrawView.setPaintColor(ContextCompat.getColor(managedActivity, red));
        root.findViewById(R.id.bluesel).setVisibility(View.GONE);
        root.findViewById(R.id.redsel).setVisibility(View.GONE);
        root.findViewById(R.id.greensel).setVisibility(View.GONE);
        root.findViewById(R.id.blacksel).setVisibility(View.GONE);

    }




    @Override
    public int getLayout() {
        return R.layout.whiteboard_fragment;
    }

    public void showImage(Attachment attachment) {
        showImage(attachment,false);
    }

    /**
     * Nothing changes unless y is true, and the one-argument form passes false. With true, the
     * surface turns transparent so the image behind it shows.
     */
    public void showImage(Attachment attachment, boolean y) {
        if (y) {

            touchDrawView.setBGColor(managedActivity.getRealColor(R.color.transparent));

            imageView.setVisibility(View.VISIBLE);
            if (!activity.isReadOnly())
            image_remover.setVisibility(View.VISIBLE);
            loadPhoto(attachment, imageView, null);
        }
    }

    public void showText(String text) {
        showText(text,false);
    }

    /**
     * Same y rule as showImage. The text replaces the image, and the remover is hidden because
     * there is no image left to remove.
     */
    public void showText(String text, boolean y) {
        if (y) {
            touchDrawView.setBGColor(managedActivity.getRealColor(R.color.transparent));

            AutoLinkTextView content = (AutoLinkTextView) root.findViewById(R.id.content);
            content.setText(text);
            content
                    .setAllColors(managedActivity.getRealColor(R.color.blue_700));
            content.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            image_remover.setVisibility(View.GONE);
        }
    }


    /**
     * Uploaded attachments that were not recently uploaded load from their web URL with a
     * placeholder; all others load the local file through Glide. progressBar may be null, as it is
     * from showImage, and then each step that touches it is skipped.
     */
    private void loadPhoto(Attachment attachment, ImageView view, ProgressBar progressBar) {


        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        Log.d("ssdfasdfasdfasdf", "<<<loading image????" + attachment.isUploaded()+">>>"+attachment.getRecentlyUploaded());

        if (attachment.isUploaded() && !attachment.getRecentlyUploaded()) {

            Log.d("ssdfasdfasdfasdf", "<<<loading image????" + Image.checkHttp(attachment.getImageUrl()));

            managedActivity.global.loadWebImage(view, Image.checkHttp(attachment.getImageUrl()), managedActivity,
                    new Callback() {
                        @Override
                        public void onSuccess() {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError() {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    }, R.drawable.one_direction_blur);
        } else {

            GlideApp.with(managedActivity).load(new File(attachment.getFilePath())).into(view);

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Empty override; the page does nothing on refresh.
     */
    @Override
    public void refreshFragment() {

    }
}
