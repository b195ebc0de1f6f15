/*
 * Drives lesson whiteboards for a subclass that supplies read-only mode, orientation handling and
 * an attachment count. A main drawing surface sits on screen, and a pager of up to ten board pages
 * can be shown over it. setUpWhiteBoard finds the main surface and the board container, setUpPager
 * builds the pages and adapter, and setUpListeners reacts to board events raised through
 * TouchDrawView's static listeners. uploadData fills the shared drawing database from a recorded
 * instruction stream and slide timings, and drawPath later replays the positions for a given time.
 * isMainBoardActive and currentWhiteBoard decide which surface the replayed strokes land on.
 */
package com.norvivia.newlms.SmartLesson;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.Groups.AudioPlayerActivity;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.DrawingDatabaseHelper;
import com.norvivia.newlms.Utils.DynamicTabAdapter;
import com.norvivia.newlms.Utils.JazzyViewPager;
import com.norvivia.newlms.Utils.PositionObject;
import com.obrolin.touchdraw.TouchDrawView;
import com.viewpagerindicator.LinePageIndicator;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WhiteBoardActivity extends AudioPlayerActivity {


    /**
     * Page that drawPath draws into when the main surface is not active; onPageSelected and the
     * visibility listener keep it equal to the pager's selected page.
     */
    public WhiteboardFragment currentWhiteBoard;
    public static boolean isDataLoaded=false;

     /**
      * Main drawing surface outside the pager; replay draws here while isMainBoardActive and
      * canUseMainBoard are both true.
      */
     TouchDrawView touchmain;
    /**
     * Static so each WhiteboardFragment can reach it; every uploadData call replaces it.
     */
    public static DrawingDatabaseHelper drawingDatabaseHelper;

    /**
     * Pages in pager order. The adapter's getItem returns these instances directly, so index n
     * here is always pager page n.
     */
    final ArrayList<WhiteboardFragment> whiteboardFragments = new ArrayList<>();
    public JazzyViewPager viewPager;

    /**
     * True while the pager board is hidden; the board visibility listener flips it and drawPath
     * reads it.
     */
    boolean isMainBoardActive = true;

    boolean canUseMainBoard = true;

    /**
     * Set by uploadData when a slide entry has no millisecond time.
     */
    public boolean usingOldRecorder = false;
    public DynamicTabAdapter whiteboardAdapter;
    LinePageIndicator indicator ;




    /**
     * Page chosen by the last board-change event; used when the board reappears so it opens on
     * that page.
     */
    int currentTab = 0;


    public void setUpListeners() {
        // The body runs on the UI thread because it changes views, whatever thread raises the
        // event.
        TouchDrawView.setBoardVisibilityListener(visible -> runOnUiThread(() -> {

            Log.d("asdfasfasdfas", "changing visiblitit" + visible);
            if (visible) {
                // Only switches when the board is hidden, so a repeated "visible" event does not
                // move the pager away from the page the user is on.
                if (board.getVisibility() != View.VISIBLE) {
                    board.setVisibility(View.VISIBLE );
                   isMainBoardActive=false;
                    // currentWhiteBoard is taken from currentTab, and the pager is moved to the
                    // same page, so onPageSelected sets the same board if the page actually
                    // changes.
                    currentWhiteBoard = whiteboardFragments.get(currentTab);
                    viewPager.setCurrentItem(currentTab);



                }

            } else {
                board.setVisibility(View.GONE);
                isMainBoardActive=true;

            }
            // Runs after either branch so the orientation and the arrows match the new board
            // state.
            manageOrientation();
            setNavigationVisibility();
        }));

        TouchDrawView.setBoardActionListener(new TouchDrawView.BoardActionListener() {


            @Override
            public void onNewBoardCreated() {
                Log.d("asdfasfasdfas", "changing add new board");
                // checkBoardVisibility is an empty hook here; subclasses can use it to prepare the
                // board before the page is added.
                checkBoardVisibility();
                addNewBoard();

            }

            @Override
            public void onBoardChanged(int positon) {
                Log.d("asdfasfasdfas", "changing add new baord chabed");
                checkBoardVisibility();
                // Stored as well as applied, so a later visible event or a replay to an unbuilt
                // page reopens on this page.
                currentTab = positon;
                viewPager.setCurrentItem(currentTab,true);
            }

        });

    }


    public View board;
    public ImageView btn_play_full;
    public TextView txt_current_duration_full, txt_total_duration_full;
    public SeekBar seek_bar_full;


    /**
     * Empty hook for subclasses; called after every board visibility change from the listener.
     */
    public void manageOrientation() {

    }

    /**
     * Arrows show only while the board is visible and writable, and each edge hides its own arrow:
     * with ten pages, page 0 hides left and page 9 hides right. When board is GONE, viewPager is
     * not read, so this works before setUpPager has run.
     */
    public void setNavigationVisibility() {
        if (board.getVisibility() == View.GONE ||isReadOnly()) {
            findViewById(R.id.nav_right).setVisibility(View.GONE);
            findViewById(R.id.nav_left).setVisibility(View.GONE);
        } else {
            findViewById(R.id.nav_right).setVisibility(View.VISIBLE);
            findViewById(R.id.nav_left).setVisibility(View.VISIBLE);
            if (viewPager.getCurrentItem() == 0)
                findViewById(R.id.nav_left).setVisibility(View.GONE);
            if (viewPager.getCurrentItem() == (whiteboardFragments.size() - 1)) {
                findViewById(R.id.nav_right).setVisibility(View.GONE);
            }
        }
    }



    /**
     * Default false; subclasses override it to turn on replay-only mode, which hides editing
     * controls and turns off paging.
     */
    public boolean isReadOnly() {

        return false;
    }

    public  void checkBoardVisibility (){

    }




    /**
     * Clears the page list first, so calling this again drops the old fragments before ten new
     * ones are made.
     */
    public void setUpPager() {
        whiteboardFragments.clear();
        if (!isReadOnly() )
        {
            findViewById(R.id.duration_layout).getLayoutParams().height = 0;
        }
    // Any exception from finding or hiding secondcounter is swallowed, so setup continues.
    try {
        if (isReadOnly() )
        {
            findViewById(R.id.secondcounter).setVisibility(View.GONE);
        }
    }catch (Exception s){}


        // Each page gets its index as the id argument; WhiteboardFragment uses id 0 to refresh the
        // shared database.
        for (int i = 0; i < 10; i++) {
            WhiteboardFragment fragment = new WhiteboardFragment();
            Bundle b = new Bundle();
            b.putInt("id", i);

            fragment.setArguments(b);

            whiteboardFragments.add(fragment);
        }
        findViewById(R.id.whiteboard).setOnClickListener(v -> {

        });


         indicator = (LinePageIndicator) findViewById(R.id.indicator);

        viewPager = (JazzyViewPager) findViewById(R.id.pager);
        btn_play_full = (ImageView) findViewById(R.id.btn_play_full);
        txt_current_duration_full = (TextView) findViewById(R.id.txt_current_duration_full);
        seek_bar_full = (SeekBar) findViewById(R.id.seek_bar_full);
        txt_total_duration_full = (TextView) findViewById(R.id.txt_total_duration_full);


        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        viewPager.setFadeEnabled(true);
        (whiteboardAdapter = new DynamicTabAdapter(this,getSupportFragmentManager(),viewPager,whiteboardFragments.size()) {
            @Override
            public CharSequence getPageTitle(int position) {
                return null;
            }



            @Override
            public Fragment getItem(int position) {

                return whiteboardFragments.get(position);
            }


        }).setDontDestroy(true);
        // Keeps up to ten pages on each side of the current one, which covers every page, so each
        // fragment keeps its view and touchDrawView while off screen.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setAdapter(whiteboardAdapter);

        indicator.setLineWidth(30f);
        indicator.setStrokeWidth(9f);
        indicator.setViewPager(viewPager);
        indicator.setSelectedColor(ContextCompat.getColor(this, R.color.step_pager_selected_tab_color));
        indicator.setUnselectedColor(ContextCompat.getColor(this, R.color.step_pager_previous_tab_color));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float fa, int fb) {

            }

            @Override
            public void onPageSelected(int pos) {
                // Records every selected page through saveBoardNavigation; a failure there is
                // ignored so paging still works.
                currentWhiteBoard = whiteboardFragments.get(pos);
                try {

                    TouchDrawView.saveBoardNavigation(pos);
                } catch (Exception r) {

                }
            }

            @Override
            public void onPageScrollStateChanged(int pos) {

            }
        });
        viewPager.setCurrentItem(0);
        // Set directly so currentWhiteBoard is valid before any page event arrives.
        currentWhiteBoard = whiteboardFragments.get(0);
        if (isReadOnly())
        {
            // With swiping off, pages change only from code, such as board-change events and the
            // arrow buttons.
            viewPager.setPagingEnabled(false);
        }

    }

    /**
     * Appends a blank page, shows it, records the creation, then reapplies the writer mode to
     * match isReadOnly. The ten-page cap is checked before anything changes.
     */
    public void addNewBoard() {
        if (whiteboardFragments.size() == 10) {
            toast("Maximum of 10 whiteboards reached");
            return;
        }

        // Created without an id argument, unlike setUpPager's pages.
        whiteboardFragments.add(new WhiteboardFragment());
        // The adapter and indicator both need the new count before the pager can move to the last
        // index.
        whiteboardAdapter.notifyDataSetChanged(whiteboardFragments.size());
        indicator.notifyDataSetChanged();
        viewPager.setCurrentItem(whiteboardFragments.size() - 1, true);
        toast("New Whiteboard added");
        setNavigationVisibility();
        try {
            TouchDrawView.saveNewBoardCreation();
        } catch (Exception s) {

        }

        if (isReadOnly())
        {
            setUpAsReadOnlyBoard();
        }else
        {
            setUpAsReadAndWrite();
        }
    }

    /**
     * Colour buttons for the main surface: each clears all selection marks through changeColor,
     * then shows its own mark and records the colour name.
     */
    private void setUpMainBoard() {
        try {
            findViewById(R.id.black).setOnClickListener(v -> {

                changeColor(R.color.black);
                findViewById(R.id.blacksel).setVisibility(View.VISIBLE);
                touchmain.saveColorChange("BLACK");
            });
            findViewById(R.id.red).setOnClickListener(v -> {

                changeColor(R.color.red);
                findViewById(R.id.redsel).setVisibility(View.VISIBLE);
                touchmain.saveColorChange("RED");
            });
            findViewById(R.id.green).setOnClickListener(v -> {
                changeColor(R.color.normalgreen);
                findViewById(R.id.greensel).setVisibility(View.VISIBLE);
                touchmain.saveColorChange("GREEN");
            });
            findViewById(R.id.blue).setOnClickListener(v -> {
                changeColor(R.color.blue);
                findViewById(R.id.bluesel).setVisibility(View.VISIBLE);
                touchmain.saveColorChange("BLUE");
            });
            findViewById(R.id.clear).setOnClickListener(v -> {

                touchmain.clear();

            });
        } catch (Exception s) {

        }
    }

    /**
     * Sets the paint and hides all four marks; callers show the chosen mark afterwards, so exactly
     * one ends up visible. Errors are swallowed.
     */
    private void changeColor(int red) {

        try {
            touchmain.setPaintColor(getRealColor(red));
            findViewById(R.id.bluesel).setVisibility(View.GONE);
            findViewById(R.id.redsel).setVisibility(View.GONE);
            findViewById(R.id.greensel).setVisibility(View.GONE);
            findViewById(R.id.blacksel).setVisibility(View.GONE);
        } catch (Exception s) {

        }

    }

    /**
     * Assigns board, which setNavigationVisibility, the visibility listener and drawPath read, so
     * it must run before any of them is used.
     */
    public void setUpWhiteBoard() {
        try {
            touchmain = (TouchDrawView) findViewById(R.id.touchmain);
            touchmain.setBGColor(getRealColor(R.color.transparent));
            touchmain.setPaintColor(getRealColor(R.color.red));
        } catch (Exception f) {

        }
        setUpMainBoard();
        // Starts with red selected, matching the paint set on touchmain above.
        changeColor(R.color.red);
        try {
            findViewById(R.id.redsel).setVisibility(View.VISIBLE);
        } catch (Exception f) {

        }
        findViewById(R.id.closerbtn).setVisibility(isReadOnly()?View.GONE:View.VISIBLE);
        // Hides the board and records the close through TouchDrawView, then refreshes the arrows,
        // which hides both because board is GONE.
        findViewById(R.id.closerbtn).setOnClickListener(v -> {
            board.setVisibility(View.GONE);
            TouchDrawView.saveBoardClose();
            setNavigationVisibility();


        });

        board = findViewById(R.id.whiteboard);
        // Hidden at start, which matches isMainBoardActive starting true.
        board.setVisibility(View.GONE);

        findViewById(R.id.nav_right).setOnClickListener(v -> {
            // Moves one page, records the new index, and refreshes the arrows so the edge arrow
            // hides at the first or last page.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            try {

                TouchDrawView.saveBoardNavigation(viewPager.getCurrentItem());
            } catch (Exception r) {


            }
            setNavigationVisibility();
        });
        findViewById(R.id.nav_left).setOnClickListener(v -> {


            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            try {

                TouchDrawView.saveBoardNavigation(viewPager.getCurrentItem());
            } catch (Exception r) {


            }

            setNavigationVisibility();


        });
        setNavigationVisibility();
        findViewById(R.id.newboard).setOnClickListener(v -> {

            addNewBoard();


        });

        // Second close control; unlike closerbtn it does not refresh the arrows.
        findViewById(R.id.boardcloser).setOnClickListener(v -> {
            board.setVisibility(View.GONE);
            TouchDrawView.saveBoardClose();
        });
    }


    /**
     * Clears every page's drawing. A page whose view has not been created has no touchDrawView,
     * and the caught exception lets the loop go on to the rest.
     */
    public void cleanWhiteBoards() {
        for (WhiteboardFragment fragment : whiteboardFragments) {
            try {
                fragment.touchDrawView.clear();
            } catch (Exception s) {

            }
        }
    }


    /**
     * Builds a new DrawingDatabaseHelper: i is read line by line as colon-separated instructions,
     * and j is read as a JSON array of slide timings.
     */
    public void uploadData(InputStream i, String j) {
        drawingDatabaseHelper = new DrawingDatabaseHelper((this));
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(i));
            // Both tables are cleared first, so a repeated upload replaces the earlier data
            // instead of adding to it.
            drawingDatabaseHelper.clearInstructionDatabase();
            drawingDatabaseHelper.clearSlideDatabase();
            while (true) {
                String x = in.readLine();
                if (x != null) {
                    String[] arr = Global.split(x, ":");
                    // Fields are stored in the order 3, 1, 2, 0 of each split line.
                    drawingDatabaseHelper.saveInstructionData(arr[3], arr[1], arr[2], arr[0]);
                } else {
                    break;
                }
            }
        } catch (FileNotFoundException e) {
        } catch (
                IOException e) {
            e.printStackTrace();
        }

        try {
            // A JSON error on the whole string skips all slides; an error on one entry skips only
            // that entry.
            JSONArray json = new JSONArray(j);
            for (int n = 0; n < json.length(); n++) {
                try {
                    JSONObject object = json.getJSONObject(n);
                    int time = 0;
                    try {
                        // Millisecond time is preferred; without it the seconds field is scaled,
                        // so time 12 becomes 12000.
                        time = (object.getInt("time_in_milli"));
                    } catch (Exception s) {
                        // recordings from the old recorder store whole seconds
                        usingOldRecorder = true;
                        time = (object.getInt("time")) * 1000;
                    }
                    int slide = (object.getInt("slide"));
                    // Time and slide are both stored as decimal strings.
                    drawingDatabaseHelper.saveSlideData(String.valueOf(time), String.valueOf(slide));


                } catch (JSONException e) {
                }
            }
        } catch (JSONException e) {
        }

    }

    /**
     * Both calls are static, so they switch writing and input recording for TouchDrawView as a
     * whole, not for one page.
     */
    public void setUpAsReadOnlyBoard()
    {
        TouchDrawView.disableWriter();
        TouchDrawView.recordInput(false);

    }

    public void setUpAsReadAndWrite() {
        TouchDrawView.enableWriter();
        TouchDrawView.recordInput(true);

    }

    /**
     * Synchronized so replay calls for different times do not interleave their strokes. Looks up
     * every position stored for the time and sends each one to touchmain while the main surface is
     * active, otherwise to the current page.
     */
    public   synchronized void drawPath(String time) {



        ArrayList<PositionObject> todraw = new ArrayList<>();
        todraw.addAll(drawingDatabaseHelper.findPositionsWithTime(time));
        if (todraw.size()>0) {

            Log.d("asdflajsdflkasjdf","looking for time>>"+time+": >>"+todraw.size());
        }
        for (PositionObject object : todraw) {
            if (isMainBoardActive && canUseMainBoard) {
                try {
                    touchmain.resizeAndDrawPath(object.getxAxis(), object.getyAxis(), object.getEvent());
                } catch (Exception g) {
                    Log.d("asdflajsdflkasjdf","maincould not draw path"+g.toString());

                }
            } else {
                // The page's view is not built yet, so the point goes through
                // TouchDrawView.processPath instead. Any event other than "x" also reveals the
                // board on currentTab.
                if (currentWhiteBoard.touchDrawView==null){
                    TouchDrawView.processPath(object.getxAxis(),object.getyAxis(), object.getEvent());

                    if (!object.getEvent().equalsIgnoreCase("x")) {
                        board.setVisibility(View.VISIBLE);
                        currentWhiteBoard = whiteboardFragments.get(currentTab);
                        viewPager.setCurrentItem(currentTab);
                    }
                    Log.d("asdflajsdflkasjdf","drawaing path fro event???"+object.getEvent());

                }

                else {
                    try {
                        currentWhiteBoard.touchDrawView.resizeAndDrawPath(object.getxAxis(), object.getyAxis(), object.getEvent());
                    } catch (Exception s) {
                        Log.d("asdflajsdflkasjdf","could not draw path"+s.toString());

                    }

                }


            }
        }
    }

    /**
     * Implemented by subclasses; this class does not call it.
     */
    public abstract int getAttachmentCount ();

}
