/*
 * Builds a printable ID card image for one user by layering a QR code, the profile photo, the name
 * and a role label onto a template drawable scaled to the screen. onCreate first fetches the role
 * from the server, and only then does setUpPage wire the controls and load or capture the photo.
 * After that, every change goes through redraw → setUpView, which rebuilds the whole card. One
 * layer is chosen with radio buttons and moved by dragging or with the arrow buttons. Each layer's
 * position is kept under its own global.saverec key and read back with size-relative defaults. The
 * Save menu uploads a replaced photo if there is one, then writes the card as a JPEG.
 */
package com.norvivia.newlms.ManageUsers;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.collection.ArrayMap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.Objects.ScalingUtilities;
import com.norvivia.newlms.Objects.School;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.FileOpen;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.StringRequestSuccessFailListener;
import com.norvivia.newlms.Utils.StringSelectionListener;
import com.norvivia.newlms.Utils.User;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class IDCardViewer extends ManagedActivity {
    ImageView imageView;
    Bitmap profileBitmap, qrCodeBitmap, editedBitmap, idcard;
    Button up, down, left, right;
    AppCompatRadioButton photo, qrcode, label;
    QRCodeWriter writer;
    User user;
    String qrcodeurl;
    double leftAdjustment = 0, topAdjustment = 0, leftM = 0, topM = 0;
    public ProgressDialog progressDialog;

    String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idcard_viewer);
        progressDialog = new ProgressDialog(this);
        idcard = BitmapFactory.decodeResource(getResources(), R.drawable.idcard);
        // The template is fitted into the values returned by getWidth() and getHeight(), less 60
        // and 20 pixels. Its width later sets the QR code size.
        idcard = ScalingUtilities.createScaledBitmap(idcard, getWidth() - 60, getHeight() - 20, ScalingUtilities.ScalingLogic.FIT);

        try {
            // The user arrives as a JSON string in the "user" extra.
            user = new User(new JSONObject(getIntent().getStringExtra("user")));
        } catch (Exception ee) {

        }


        // "STUDENT" is only a placeholder. The callback replaces it with the server's answer after
        // setUpPage has returned.
        user.setRoleForIDCard("STUDENT");
        getRoleForIDCard(user, getCurrentSchool(), o -> {

            setUpPage();
            user.setRoleForIDCard((String) o);

        });

        setTitle(user.getFullName());


    }


    /**
     * Posts the user id and school id to the role endpoint and hands the raw response to the
     * listener. On a connection error, RETRY calls this method again with the same arguments and
     * EXIT closes the activity.
     */
    final void getRoleForIDCard(User user, School school, OnActionCompleteListener onActionCompleteListener) {
        InternetReader internetReader = new InternetReader(this);
        internetReader.addParams("id", user.getId());
        internetReader.addParams("schoolid", school.getId());
        internetReader.setUrl("schoolfunctions.php?getidcardrole=true");
        internetReader.setOnInternetCompleteListener(o -> {
            onActionCompleteListener.onComplete(o);
        });
        internetReader.setProgressMessage("Loading ID Card Settings");
        internetReader.setShowProgress(true);

        internetReader.setOnErrorListener(o -> showAlert("Could not connect", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                getRoleForIDCard(user, school, onActionCompleteListener);

            }

            @Override
            public void onCancel() {
                finish();
            }
        }, "RETRY", "EXIT"));
        internetReader.start();
    }

    private void setUpPage() {
        new MyBase64();

        // The QR code encodes this Base64 string, not the plain locate address built from the
        // school id and user id.
        qrcodeurl = MyBase64.encode(("http://lms-host.example/incometracker/locate/" + getCurrentSchool().getId() + "/" + user.getId()).getBytes());
        imageView = findViewById(R.id.imageView21);
        right = findViewById(R.id.right);
        left = findViewById(R.id.left);
        down = findViewById(R.id.down);
        up = findViewById(R.id.up);

        label = findViewById(R.id.label);
        qrcode = findViewById(R.id.code);
        photo = findViewById(R.id.photo);

        right.setOnClickListener(v -> moveRight());
        left.setOnClickListener(v -> moveLeft());
        down.setOnClickListener(v -> moveDown());
        up.setOnClickListener(v -> moveUp());

        progressDialog.setMessage("Loading profile picture");
        progressDialog.show();

        // A user without a photo must take one first. The shot is uploaded, the account is
        // reloaded with getUser, and only then are the images loaded. An upload failure does
        // nothing here.
        if (user.hasNoImage()) {
            toast("You should add a profile picture first");
            openMyCamera(false, (imagePath, bitmap, type) -> {
                new ActionUtil(IDCardViewer.this).uploadProfilePicture(user, imagePath.getPath(), new StringRequestSuccessFailListener() {
                    @Override
                    public void onSuccess(String result) {
                        new ActionUtil(IDCardViewer.this).getUser(user.getId(), "Loading account", user1 -> {
                            loadImages();
                        }, false);
                    }

                    @Override
                    public void onFail(String result) {

                    }
                });
            }, false, CropImageView.CropShape.RECTANGLE, true);

        } else loadImages();


        // Drags move whichever layer is selected. Returning true consumes the event, so the
        // listener keeps receiving MOVE and UP events.
        imageView.setOnTouchListener((v, event) -> {
            int touchX = (int) event.getX();
            int touchY = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.i("TAG", "touched down");


                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.i("TAG", "moving: (" + touchX + ", " + touchY + ")");
                    // Offset the drag so the touch point stays at the centre of the dragged image
                    if (topAdjustment == 0 || leftAdjustment == 0) {
                        if (isPhotoSelected() && profileBitmap != null) {
                            topAdjustment = (int) (profileBitmap.getHeight() / 2);
                            leftAdjustment = (int) (profileBitmap.getWidth() / 2);
                        }
                        if (isQrCodeSelected() && qrCodeBitmap != null) {
                            topAdjustment = (int) (qrCodeBitmap.getHeight() / 2);
                            leftAdjustment = (int) (qrCodeBitmap.getWidth() / 2);
                        }

                        Log.d("gggggg", leftM + "...>>>" + topM);


                    }

                    leftM = touchX - leftAdjustment;
                    topM = touchY - topAdjustment;
                    redraw();
                    break;
                case MotionEvent.ACTION_UP:
                    Log.i("TAG", "touched up");

                    // Clearing the offsets makes the next drag work them out again for whatever
                    // layer is selected then.
                    topAdjustment = 0;
                    leftAdjustment = 0;

                    if (isQrCodeSelected()) {
                        saveQrCodePosition(leftM, topM);

                    }
                    if (isPhotoSelected()) {
                        savePhotoPosition(leftM, topM);

                    }
                    if (isLabelSelected()) {
                        // Only the vertical position of the label is stored. The text is always
                        // centred horizontally.
                        saveLabelPosition(topM);

                    }
                    break;
            }

            return true;
        });
    }

    void loadImages() {
        // A loaded photo is written to a temporary "Temp_" file without being opened, and that
        // file is handed to the rectangular cropper. A failed load offers Retry, which calls this
        // method again, or Cancel, which finishes the activity.
        global.loadWebImage(user.getImageUrl(), IDCardViewer.this, o -> {
            progressDialog.dismiss();
            if (o != null) {
                profileBitmap = (Bitmap) o;

                startCropImageActivity(true, Uri.fromFile(saveBitmap(getMyAccountSingleton(), profileBitmap, false, true)), CropImageView.CropShape.RECTANGLE);
                progressDialog.dismiss();


            } else showAlert("Could not connect", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    loadImages();
                }

                @Override
                public void onCancel() {
                    finish();
                }
            }, "Retry", "Cancel");
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_idcard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_save) {
            // imagePath is set only by the Edit action. So an upload happens only when the photo
            // was replaced on this screen, and the card is saved and opened after that upload
            // succeeds.
            if (imagePath != null)
                new ActionUtil(IDCardViewer.this).uploadProfilePicture(user, imagePath, new StringRequestSuccessFailListener() {
                    @Override
                    public void onSuccess(String result) {
                        saveBitmap(user, editedBitmap, true);
                        toast("ID Card Saved to Device");
                    }

                    @Override
                    public void onFail(String result) {

                    }
                });
            else {
                saveBitmap(user, editedBitmap, true);
                toast("ID Card Saved to Device");
            }
            return true;
        } else if (id == R.id.action_text) {
            // The typed role is used only for drawing here. It is not sent to the server.
            showTextProviderDialog("Enter Role For ID Card", "", 1, new StringSelectionListener() {
                @Override
                public void onSelection(String item) {
                    user.setRoleForIDCard(item);
                    redraw();
                }

                @Override
                public void onCancel() {

                }
            });
            return true;

        }  else if (id == R.id.action_edit) {

            openMyCamera(false, (imagePath, bitmap, type) -> {

                // The path is kept so that Save can upload this new photo later.
                this.imagePath = imagePath.getAbsolutePath();

                profileBitmap = BitmapFactory.decodeFile(imagePath.getAbsolutePath());
                redraw();


            }, true, CropImageView.CropShape.RECTANGLE, true);

            return true;
        }


        // Returning false lets menu items not handled here fall through.
        return false;
    }

    @Override
    public void onImageSelected(Attachment attachment) {
        // After decoding and scaling the chosen file, the up click runs moveUp. That reloads the
        // stored position of the selected layer, moves it up one pixel, redraws and saves again.
        profileBitmap = BitmapFactory.decodeFile(attachment.getFilePath());
        scaleProfilePicture();
        redraw();

        runOnUiThread(() -> up.performClick());

    }

    void scaleProfilePicture() {

        // Fits the photo within three quarters of the view's width and two thirds of its height.
        // For example, an 800x1200 view gives 600x800. This runs on the current bitmap on every
        // redraw.
        int newWidth = imageView.getWidth() - imageView.getWidth() / 4;
        int newHeight = imageView.getHeight() - imageView.getHeight() / 3;
        profileBitmap = ScalingUtilities.createScaledBitmap(profileBitmap, newWidth, newHeight, ScalingUtilities.ScalingLogic.FIT);
    }

    /**
     * Only the selected layer uses the left and top passed in. Every other layer is drawn at its
     * stored position, so moving one layer never shifts the others.
     */
    void setUpView(double left, double top) {


        try {

            scaleProfilePicture();

            leftM = left;
            topM = top;
            if (writer == null) writer = new QRCodeWriter();
            Map<EncodeHintType, Object> hints = new ArrayMap<>();
            // The QR code is square, with a side of the template width divided by 3.2 and
            // truncated. A 1000-pixel-wide card gives 312.
            int bitmapWidth = (int) (idcard.getWidth() / 3.2);

            BitMatrix bitMatrix = writer.encode(qrcodeurl, BarcodeFormat.QR_CODE, bitmapWidth, bitmapWidth, hints);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            qrCodeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

            // Copies the encoded matrix into the bitmap pixel by pixel, drawing set modules black
            // and the rest white.
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    qrCodeBitmap.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }
            if (isQrCodeSelected())
                editedBitmap = createPIP(idcard, qrCodeBitmap, left, top);
            else {
                double[] vals = getQrCodePosition();
                editedBitmap = createPIP(idcard, qrCodeBitmap, vals[0], vals[1]);
            }


            log(left, top);
            if (isPhotoSelected())
                editedBitmap = createPIP(editedBitmap, profileBitmap, left, top, true);
            else {
                double[] vals = getPhotoPosition();
                editedBitmap = createPIP(editedBitmap, profileBitmap, vals[0], vals[1], true);
            }

            // When the label is not selected, the top argument is replaced by the stored label
            // baseline. The name is drawn there and the role 40 pixels below it.
            if (!isLabelSelected()) {
                top = getLabelPosition();
            }


            editedBitmap = writeOnBitmap(editedBitmap, user.getFullName().toUpperCase(), 35, (int) top);
            editedBitmap = writeOnBitmap(editedBitmap, user.getRoleForIDCard(), 27, (int) top + 40);
            imageView.setImageBitmap(editedBitmap);


        } catch (Exception ignore) {
        }
    }

    private double[] getPhotoPosition() {
        try {
            // Stored as "left|top". A missing or malformed record falls back to fractions of the
            // view size. For example, a 1000x1500 view gives about (95.2, 249.4).
            String[] strings = Global.split(global.readrec("photolocation"), "|");
            double left = Double.parseDouble(strings[0]);
            double top = Double.parseDouble(strings[1]);
            return new double[]{left, top};
        } catch (Exception e) {

            return new double[]{imageView.getWidth() * .0952381238095238, imageView.getHeight() * .1662804988882027};
        }
    }

    private double getLabelPosition() {
        try {
            // This single stored value is a vertical baseline, despite the local's name. The
            // default is 70% of the view height.
            double left = Double.parseDouble(global.readrec("labellocation"));

            return left;
        } catch (Exception e) {

            return imageView.getHeight() * .7;
        }
    }

    private void saveQrCodePosition(double leftM, double topM) {
        global.saverec("qrcodelocation", leftM + "|" + topM);

    }

    private void savePhotoPosition(double leftM, double topM) {
        global.saverec("photolocation", leftM + "|" + topM);

    }

    /**
     * Callers pass topM here, so the saved value is vertical.
     */
    private void saveLabelPosition(double leftM) {
        global.saverec("labellocation", leftM + "");

    }

    private double[] getQrCodePosition() {
        try {
            String[] strings = Global.split(global.readrec("qrcodelocation"), "|");
            double left = Double.parseDouble(strings[0]);
            double top = Double.parseDouble(strings[1]);
            return new double[]{left, top};
        } catch (Exception e) {

            // The default QR position scales with the view. For example, a 1000x1500 view gives
            // about (633.9, 1154.5).
            return new double[]{imageView.getWidth() * .6339286, imageView.getHeight() * .7696381};
        }
    }

    boolean isPhotoSelected() {
        return photo.isChecked();
    }

    boolean isQrCodeSelected() {
        return qrcode.isChecked();
    }

    boolean isLabelSelected() {
        return label.isChecked();
    }


    void redraw() {
        setUpView(leftM, topM);
    }

    void log(double left, double top) {
        Log.d("gggggg", imageView.getWidth() + " >>> " + imageView.getHeight() + "<<<<>>>>" + left + " : " + top + "...." + top / imageView.getHeight() + " : " + left / imageView.getWidth() + "...." + up.getX() + " : " + up.getY());
    }

    /**
     * Each arrow press reloads the selected layer's saved position, so a nudge starts from what
     * was last saved, not from the last redraw. It then moves the layer one pixel, redraws and
     * saves.
     */
    void moveRight() {
        loadSelectedPosition();
        leftM++;
        redraw();
        saveSelectedPosition();
    }

    void moveLeft() {
        loadSelectedPosition();
        leftM--;
        redraw();
        saveSelectedPosition();
    }

    void moveDown() {
        loadSelectedPosition();
        topM++;
        redraw();
        saveSelectedPosition();
    }

    void moveUp() {
        loadSelectedPosition();
        topM--;
        redraw();
        saveSelectedPosition();
    }

    /**
     * The checks run in order, so a later selected layer overwrites the values set by an earlier
     * one. The label sets only topM and leaves leftM as it was.
     */
    private void loadSelectedPosition() {
        if (isQrCodeSelected()) {
            double[] vals = getQrCodePosition();
            leftM = vals[0];
            topM = vals[1];
        }
        if (isPhotoSelected()) {
            double[] vals = getPhotoPosition();
            leftM = vals[0];
            topM = vals[1];
        }
        if (isLabelSelected()) topM = getLabelPosition();
    }

    private void saveSelectedPosition() {
        if (isQrCodeSelected()) saveQrCodePosition(leftM, topM);
        if (isPhotoSelected()) savePhotoPosition(leftM, topM);
        if (isLabelSelected()) saveLabelPosition(topM);
    }


    /**
     * Fetches a full URL. Errors reach the listener as null, so callers must handle a null result.
     */
    public void getImage(String url, OnActionCompleteListener onActionCompleteListener) {


        InternetReader reader = new InternetReader(this);
        reader.setFullUrl(url);
        reader.setProgressMessage("Loading ID-Card");
        reader.setOnInternetCompleteListener(response -> {
            onActionCompleteListener.onComplete(response);
        });

        reader.setOnErrorListener(response -> {
            onActionCompleteListener.onComplete(null);
        });
        reader.start();

    }

    //Merges two images
    Bitmap createPIP(Bitmap background, Bitmap foreground, double leftM, double topM) {
        return createPIP(background, foreground, leftM, topM, false);
    }

    // When mirror is set, the foreground is drawn beneath the background
    Bitmap createPIP(Bitmap background, Bitmap foreground, double leftM, double topM, boolean mirror) {

        // The result always has the background's size and config, so any part of the foreground
        // beyond its edges is cut off.
        Bitmap bmOverlay = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        if (mirror) {

            canvas.drawBitmap(foreground, (float) leftM, (float) topM, null);
            canvas.drawBitmap(background, (float) 0, 0, null);
        } else {
            canvas.drawBitmap(background, (float) 0, 0, null);
            canvas.drawBitmap(foreground, (float) leftM, (float) topM, null);
        }


        return bmOverlay;
    }


    public Bitmap writeOnBitmap(Bitmap bitmap, String text, int textSize, int y) {
        Bitmap alteredBitmap = null;
        try {
            Bitmap.Config bitmapConfig = bitmap.getConfig();

            if (bitmapConfig == null) {
                bitmapConfig = Bitmap.Config.ARGB_8888;
            }

            // Draws on a mutable copy, leaving the input bitmap unchanged. A null config falls
            // back to ARGB_8888.
            alteredBitmap = bitmap.copy(bitmapConfig, true);
            Canvas canvas = new Canvas(alteredBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            paint.setColor(Color.rgb(0, 114, 188));
            // This second setColor replaces the first one, so the text is drawn in black.
            paint.setColor(Color.rgb(0, 0, 0));

            paint.setFakeBoldText(true);

            paint.setTextSize(textSize);

            paint.setTextAlign(Paint.Align.CENTER);

            Rect textRect = new Rect();

            paint.getTextBounds(text, 0, text.length(), textRect);

            // With centre alignment, x is the bitmap's midpoint and y is the text baseline. Any
            // failure returns null instead of a bitmap.
            canvas.drawText(text, alteredBitmap.getWidth() / 2, y, paint);
        } catch (Exception e) {
            return null;
        }

        return alteredBitmap;
    }




    public File saveBitmap(User user, Bitmap bitmap, boolean openPDF) {
        return saveBitmap(user, bitmap, openPDF, false);
    }

    /**
     * With silent set, the file name gets "Temp_" and is meant only for intermediate use, such as
     * the crop input.
     */
    public File saveBitmap(User user, Bitmap bitmap, boolean openPDF, boolean silent) {
        String path = Global.getAppDownloadPath().getAbsolutePath();
        File folder = new File(path + "/IncomeTracker");
        folder.mkdirs();
        int n = new Random().nextInt(10000);
        // The name is the full name, then the optional "Temp_", then "Image-", a random number
        // from 0 to 9999 and the current millis, so repeated saves get separate files.
        File file = new File(folder, user.getFullName() + (silent ? "Temp_" : "") + "Image-" + n + System.currentTimeMillis() + ".jpg");
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Writes a JPEG at quality 100. When openPDF is true, the written file is then opened
            // with FileOpen.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            if (openPDF) {
                FileOpen.openFile(IDCardViewer.this, file);
            }

        } catch (Exception e) {
            // Write errors are only printed. The File is still returned, even if it was never
            // fully written.
            e.printStackTrace();
        }
        return file;


    }
}
