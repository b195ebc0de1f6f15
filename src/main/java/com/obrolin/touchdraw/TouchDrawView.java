/*
 * Draws finger strokes on a view and records each touch, board and color event as a text line, so
 * a session can be written to a shared file and replayed later. Touch input arrives in
 * onTouchEvent, which extends the current Path, converts coordinates to percentages of the view
 * size and, while recording is on, appends a "command:x:y:time" line through the static writer.
 * Replay goes the other way: resizeAndDrawPath takes one line's fields, scales the percentages to
 * this view's size and applies the same path and board actions. The writer, target file, recording
 * flags, last location, timestamp and listeners are static, so every instance shares them.
 * prepareForCapture opens the file before recording starts and stopCapture closes it afterwards.
 */
package com.obrolin.touchdraw;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Stack;

/**
 * The main class responsible of drawing paths with hexadecimal color + opacity to a canvas.
 * <p/>
 * You can also apply customization by this class attributes:
 * * - {@link #setPaintColor(int) paint_color}
 * * - {@link #setBGColor(int) bg_color}
 * * - {@link #setStrokeWidth(float) strokeWidth}
 */
public class TouchDrawView extends View {
    /**
     * Color names recognised in the x field of a color-change line during replay; saveColorChange
     * accepts any string, but only these four change the pen on replay.
     */
    public static final String RED = "RED";
    public static final String BLACK = "BLACK";
    public static final String BLUE = "BLUE";
    public static final String GREEN = "GREEN";
    /**
     * Single-letter command codes written as the first field of each recorded line and compared
     * case-insensitively on replay; each code is distinct, so at most one branch in
     * resizeAndDrawPath acts on a given line.
     */
    private static final String LINE = "l";
    private static final String MOVE_DOWN = "d";
    private static final String MOVE_UP = "u";
    private static final String ACTION_CLEAR = "c";
    private static final String COLOR_CHANGE = "k";
    private static final String BOARD_NAVIGATION = "m";
    private static final String BOARD_CREATION = "n";
    private static final String BOARD_OPEN = "o";
    public static final String BOARD_CLOSE = "x";
    private static final String IMAGE_ROTATION = "r";

    /**
     * Static, so one listener serves every view in the process; replay calls it for board creation
     * and board navigation.
     */
    @Nullable
    public static BoardActionListener boardActionListener = null;
    @Nullable
    public static BoardVisibilityListener boardVisibilityListener = null;

    /**
     * Gates every append to the file; set through recordInput, prepareForCapture and stopCapture.
     */
    private static boolean shouldRecordInput;
    /**
     * Last touch position as a percentage of view width and height, 0 to 100 inside the view;
     * board and color lines reuse whatever values were left here.
     */
    static float locationX;
    static float locationY;
    /**
     * Timestamp supplied from outside by setTime and copied into every recorded line; nothing here
     * advances it.
     */
    private static long time;
    private Pen myPen;
    private Context mContext;
    private Path path;
    private String bg_color = "WHITE";
    /**
     * Committed strokes, each paired with the Pen it was drawn with and drawn in order; clear
     * moves them onto backup.
     */
    private ArrayList<Pair<Path, Pen>> paths;
    private Stack<Pair<Path, Pen>> backup;

    public TouchDrawView(Context c, @Nullable AttributeSet attrs) {
        super(c, attrs);

        this.mContext = c;
        path = new Path();
        paths = new ArrayList<>();
        backup = new Stack<>();
        initPaint(attrs);
        // mkdir creates only the last folder level. The writer is shared, so later views reuse the
        // one opened first; if opening fails the error is ignored and later appends fail inside
        // saveData, which logs them.
        if (!sourceFile.getParentFile().exists()) {
            sourceFile.getParentFile().mkdir();
        }
        try {
            if (writer == null)
                writer = new FileWriter(sourceFile, true);
        } catch (IOException e) {

        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Requested on every draw so that scrolling parents do not take over the gesture while the
        // user is drawing.
        getParent().requestDisallowInterceptTouchEvent(true);

        Paint paint = myPen.getPen();
        // Each committed stroke uses its own pen, so color or width changes affect only the stroke
        // in progress, which is drawn last with the current pen.
        for (Pair<Path, Pen> fp : paths) {
            canvas.drawPath(fp.first, fp.second.getPen());
        }
        canvas.drawPath(path, paint);
    }

    private void setLocationX(float locationX) {
        TouchDrawView.locationX = locationX;
    }

    private void setLocationY(float locationY) {
        TouchDrawView.locationY = locationY;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {

        // Coordinates are truncated to whole pixels before scaling: a touch at x=540.7 on a
        // 1080-pixel-wide view gives 540 * 100 / 1080 = 50.0.
        int eventX = (int) event.getX();
        int eventY = (int) event.getY();
        // recorded coordinates are percentages of the view size
        locationX = eventX * 100f / getWidth();
        locationY = (eventY * 100f) / (getHeight());


        setLocationX(locationX);
        setLocationY(locationY);

        // With drawing disabled the position is still tracked for board and color lines, but no
        // stroke is drawn or recorded; returning true keeps the rest of the gesture coming to this
        // view either way.
        if (!canWrite) return true;

        String pathConverted;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(eventX, eventY);
                pathConverted = MOVE_DOWN + ":" + locationX + ":" + locationY + ":" + time + "\n";
                if (shouldRecordInput)
                    saveData(pathConverted);
                break;

            case MotionEvent.ACTION_MOVE:
                path.lineTo(eventX, eventY);
                pathConverted = LINE + ":" + locationX + ":" + locationY + ":" + time + "\n";

                if (shouldRecordInput)
                    saveData(pathConverted);
                break;

            case MotionEvent.ACTION_UP:
                // The finished stroke is committed before the up line is written; the up point
                // itself is not added to the path.
                savePath();
                pathConverted = MOVE_UP + ":" + locationX + ":" + locationY + ":" + time + "\n";


                if (shouldRecordInput)
                    saveData(pathConverted);
                break;
        }

        invalidate();
        return true;
    }

    /**
     * Board events carry the last touch position so every line keeps the command:x:y:time shape.
     */
    public static void saveBoardOpen() {
        String pathConverted = BOARD_OPEN + ":" + locationX + ":" + locationY + ":" + time + "\n";

        if (shouldRecordInput)
            saveData(pathConverted);
    }

    /**
     * The color string takes the x field; on replay only the four color name constants there
     * change the pen.
     */
    public void saveColorChange(String color) {
        String pathConverted = COLOR_CHANGE + ":" + color + ":" + locationY + ":" + time + "\n";

        if (shouldRecordInput)
            saveData(pathConverted);
    }

    public static void saveBoardClose() {
        String pathConverted = BOARD_CLOSE + ":" + locationX + ":" + locationY + ":" + time + "\n";

        if (shouldRecordInput)
            saveData(pathConverted);
    }

    public static void saveNewBoardCreation() {
        String pathConverted = BOARD_CREATION + ":" + locationX + ":" + locationY + ":" + time + "\n";

        if (shouldRecordInput)
            saveData(pathConverted);
    }

    /**
     * The board index takes the x field and is parsed back as an integer on replay.
     */
    public static void saveBoardNavigation(int index) {
        String pathConverted = BOARD_NAVIGATION + ":" + index + ":" + locationY + ":" + time + "\n";

        if (shouldRecordInput)
            saveData(pathConverted);
    }


    /**
     * The writer is opened before recording is switched on so the first line has a target;
     * stopCapture switches recording off before closing so nothing is appended after close.
     */
    public static void prepareForCapture() {
        openFileWriter();
        recordInput(true);
    }

    public static void stopCapture() {
        recordInput(false);
        closeFileWriter();
    }

    public void redo() {

    }

    public void undo() {
    }

    /**
     * Moves the in-progress path and its pen into paths, then starts a fresh path and a new Pen
     * carrying the same width and color, so the committed pair keeps its pen unchanged when the
     * current one is edited later. The color comes back from the pen as a string and is parsed
     * again with Color.parseColor.
     */
    private void savePath() {

        Pair p = new Pair<>(path, myPen);

        paths.add(p);
        path = new Path();
        String color = myPen.getPaint_color();

        float width = myPen.getStroke_width();

        myPen = new Pen();
        myPen.setStrokeWidth(width);
        myPen.setPaint_color(Color.parseColor(color));
    }

    /**
     * Notifies the visibility listener for an open command, and for every command except close
     * calls checkBoardVisibility, which only logs. The coordinate arguments are not read.
     */
    public static void processPath(String xAxis, String yAxis, String pathCommand) {
        if (pathCommand.equalsIgnoreCase(BOARD_OPEN)) {
            Log.d("asdfasfasdfas", "about changing visiblitit " + (boardVisibilityListener == null));
            if (boardVisibilityListener != null)
                boardVisibilityListener.onChange(true);
        }
        if (!pathCommand.equalsIgnoreCase(BOARD_CLOSE))
            checkBoardVisibility();
    }

    private static void checkBoardVisibility() {
        Log.d("asdfasfasdfas", "changing visiblititooooooooo");
    }

    /**
     * Replays one recorded line on this view. Coordinates are percentages, so x=50 on a view 720
     * pixels wide becomes 360; unparsable fields stay 0, which is how color names and board
     * indexes in the x field pass through. Being synchronized keeps concurrent replay calls on one
     * instance from interleaving path edits.
     */
    public synchronized void resizeAndDrawPath(String locationX, String locationY, String pathCommand) {

        Float yAxis = Float.valueOf(0);
        Float xAxis = Float.valueOf(0);

        try {
            xAxis = Float.parseFloat(locationX);
        } catch (Exception e) {

        }
        try {
            yAxis = Float.parseFloat(locationY);
        } catch (Exception e) {

        }

        float width = getWidth();
        float height = getHeight();
        float convertedX = xAxis * width / 100;
        float convertedY = yAxis * height / 100;

        if (pathCommand.equalsIgnoreCase(MOVE_DOWN)) {
            path.moveTo(convertedX, convertedY);
        }
        if (pathCommand.equalsIgnoreCase(BOARD_CREATION)) {
            if (boardActionListener != null)
                boardActionListener.onNewBoardCreated();
        }
        // The index is read from the raw x string; if it is not an integer the listener receives
        // 0.
        if (pathCommand.equalsIgnoreCase(BOARD_NAVIGATION)) {
            int index = 0;
            try {
                index = Integer.parseInt(locationX);
            } catch (Exception e) {

            }
            if (boardActionListener != null)
                boardActionListener.onBoardChanged(index);
        }
        if (pathCommand.equalsIgnoreCase(ACTION_CLEAR)) {
            clear();
        }
        if (pathCommand.equalsIgnoreCase(MOVE_UP)) {
            savePath();
        }
        if (pathCommand.equalsIgnoreCase(BOARD_OPEN)) {
            Log.d("asdfasfasdfas", "about changing visiblitit " + (boardVisibilityListener == null));
            if (boardVisibilityListener != null)
                boardVisibilityListener.onChange(true);
        }
        // A known color name returns early, skipping invalidate, and the new color applies from
        // the next stroke on; an unknown name falls through with no change.
        if (pathCommand.equalsIgnoreCase(COLOR_CHANGE)) {
            if (locationX.equalsIgnoreCase(BLACK)) {
                setPaintColor(ContextCompat.getColor(getContext(), R.color.black));
                return;
            } else if (locationX.equalsIgnoreCase(RED)) {
                setPaintColor(ContextCompat.getColor(getContext(), R.color.red));
                return;

            } else if (locationX.equalsIgnoreCase(GREEN)) {
                setPaintColor(ContextCompat.getColor(getContext(), R.color.normalgreen));
                return;

            } else if (locationX.equalsIgnoreCase(BLUE)) {
                setPaintColor(ContextCompat.getColor(getContext(), R.color.blue));
                return;
            }
        }
        if (pathCommand.equalsIgnoreCase(BOARD_CLOSE)) {
            if (boardVisibilityListener != null)
                boardVisibilityListener.onChange(false);
        }
        if (pathCommand.equalsIgnoreCase(LINE)) {
            path.lineTo(convertedX, convertedY);
        }
        invalidate();

    }

    public static void setBoardVisibilityListener(@Nullable BoardVisibilityListener boardVisibilityListener) {
        TouchDrawView.boardVisibilityListener = boardVisibilityListener;
    }

    public static void setBoardActionListener(@Nullable BoardActionListener boardActionListener) {
        TouchDrawView.boardActionListener = boardActionListener;
    }

    public static void recordInput(boolean record) {
        shouldRecordInput = record;
    }

    private void initPaint(@Nullable AttributeSet attrs) {

        myPen = new Pen();
        // Attributes are read as strings: paint_color and bg_color go through Color.parseColor,
        // which accepts forms such as #RRGGBB and #AARRGGBB, and paint_width is parsed as a float.
        TypedArray ta = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.Canvas, 0, 0);
        String colorString = ta.getString(R.styleable.Canvas_paint_color);
        String strokeWidthString = ta.getString(R.styleable.Canvas_paint_width);
        if (colorString != null) {
            myPen.setPaint_color(Color.parseColor(colorString));
        }

        if (strokeWidthString != null) {
            myPen.setStrokeWidth(Float.valueOf(strokeWidthString));
        }
        String bgColor = ta.getString(R.styleable.Canvas_bg_color);
        if (bgColor != null) {
            try {
                setBackgroundColor(Color.parseColor(bgColor));

                // Alpha is masked off before formatting, so 0x80FF0000 is stored as #FF0000.
                bg_color = String.format("#%06X", (0xFFFFFF & Color.parseColor(bgColor)));
            } catch (Exception e) {
                Log.d("TouchDrawView", e.toString());
            }
        }

        // The drawing cache supplies the bitmap returned by getFile and written by saveFile.
        setDrawingCacheEnabled(true);
        setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    /**
     * Any exception from append, including the one thrown when no writer has been opened, is
     * logged and the line is dropped. FileWriter buffers output, so lines may only reach the file
     * on flush or close.
     */
    public static void saveData(String pathConverted) {
        try {
            writer.append(pathConverted);

        } catch (Exception e) {
            Log.d("asdfasfasdfas", "error saving" + e.toString());
        }
    }

    public static void closeFileWriter() {
        try {
            writer.flush();
            writer.close();

        } catch (IOException e) {
            Log.d("asdfasfasdfas", "error closing" + e.toString());
        }
    }

    /**
     * Opens in append mode, so successive captures accumulate in the same file instead of
     * overwriting it.
     */
    public static void openFileWriter() {
        try {
            writer = new FileWriter(sourceFile, true);

        } catch (IOException e) {
            Log.d("asdfasfasdfas", "error oepning" + e.toString());
        }
    }

    /**
     * Gates drawing and recording in onTouchEvent only; the other save methods do not check it.
     */
    static boolean canWrite = true;
    /**
     * Shared output file, data.txt in a public external storage folder, opened for appending by
     * both the constructor and openFileWriter.
     */
    public static File sourceFile = new File(Environment.getExternalStoragePublicDirectory("E-LEARNING.NG"), "data.txt");
    static FileWriter writer;

    /**
     * Saves the paintView with your custom file name
     */
    public void saveFile(String dirName, String filename) {

        // Depends on the drawing cache enabled in initPaint; the folder and the file path are both
        // built from the external storage root.
        Bitmap v = getDrawingCache();

        String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        File folder = new File(Environment.getExternalStorageDirectory(), dirName);

        if (!folder.exists()) {
            folder.mkdirs();
        }
        OutputStream outStream;
        File file = new File(extStorageDirectory + "/" + dirName + "/" + filename + ".jpeg");
        try {
            // An existing file with the same name is replaced, and JPEG quality 100 is the highest
            // setting. Success or failure is reported by a toast, not returned.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            outStream = new FileOutputStream(file);
            v.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();

            Toast.makeText(mContext, "image saved", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "error", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Returns the {@link Bitmap} of the drawn paintView
     *
     * @return {@link Bitmap}
     */
    public Bitmap getFile() {
        return getDrawingCache();
    }

    /**
     * Reset the paintView
     */
    public void clear() {
        // Committed strokes are moved onto backup, replacing whatever it held, then the clear is
        // recorded and the current stroke reset.
        backup.clear();
        for (Pair<Path, Pen> p : paths) {
            backup.push(p);
        }
        paths.clear();
        String pathConverted = "c" + ":" + locationX + ":" + locationY + ":" + time + "\n";

        if (shouldRecordInput)
            saveData(pathConverted);
        path.reset();
        invalidate();
    }

    /**
     * Returns hexadecimal paint color
     *
     * @return {@link String}
     */
    public String getPaintColor() {

        return myPen.getPaint_color();
    }

    /**
     * Returns paintView stroke width
     *
     * @return {@link Float}
     */
    public float getStrokeWidth() {
        return myPen.getStroke_width();
    }


    /**
     * Returns paintView background color
     *
     * @return {@link String}
     */
    public String getBGColor() {
        return bg_color;
    }

    /**
     * Change the paint color programmatically
     *
     * @param paint_color {@link Integer}
     */
    public void setPaintColor(int paint_color) {
        myPen.setPaint_color(paint_color);
    }

    /**
     * Change the paintView stroke width programmatically
     *
     * @param width {@link Float}
     */
    public void setStrokeWidth(float width) {
        myPen.setStrokeWidth(width);
    }

    /**
     * Change the paintView background color programmatically.
     *
     * @param bg_color {@link Integer}
     */
    public void setBGColor(int bg_color) {
        try {
            setBackgroundColor(bg_color);

            // Alpha is masked off as in initPaint, so only #RRGGBB is kept.
            this.bg_color = String.format("#%06X", (0xFFFFFF & bg_color));
        } catch (Exception e) {
            Log.d("Paint", e.toString());
        }

    }

    public static void setTime(long time) {
        TouchDrawView.time = time;
    }

    /**
     * Returns the shared long timestamp widened to float, which can lose precision for large
     * values.
     */
    public float getTime() {
        return time;
    }

    /**
     * Affects only onTouchEvent; replay and the other save methods keep working.
     */
    public static void disableWriter() {
        canWrite = false;
    }

    public static void enableWriter() {
        canWrite = true;
    }

    public interface BoardActionListener {
        void onBoardChanged(int index);

        void onNewBoardCreated();
    }

    public interface BoardVisibilityListener {
        void onChange(boolean visible);
    }


}
