/*
 * Lists the voice recordings stored through DBHelper, one row each with a position badge, the
 * name, a numeric date and time, and the length as mm:ss. onCreate takes the host
 * ActivityVoiceRecorder, opens the DBHelper, registers this fragment as the database-change
 * listener and starts watching the SoundRecorder folder; onCreateView then builds the list through
 * setUpRecycler. Tapping a row opens a bottom sheet with three actions: hand the file path back as
 * the activity result, play it in the embedded JcPlayerView, or, after confirmation, delete the
 * file and its row and rebuild the list. The host must be an ActivityVoiceRecorder, since onCreate
 * casts getActivity() to it.
 */
package com.norvivia.newlms.VoiceRecorder.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.jean.jcplayer.JcPlayerView;
import com.norvivia.newlms.Objects.ActionUtil;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.VoiceRecorder.DBHelper;
import com.norvivia.newlms.VoiceRecorder.RecordingItem;
import com.norvivia.newlms.VoiceRecorder.activities.ActivityVoiceRecorder;
import com.norvivia.newlms.VoiceRecorder.listeners.OnDatabaseChangedListener;
import com.pkmmte.view.CircularImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FileViewerFragment extends Fragment implements OnDatabaseChangedListener {
    private static final String LOG_TAG = "FileViewerFragment";
    /**
     * Set in onCreate and used by every row action, so it is in place before onCreateView builds
     * the adapter.
     */
    ActivityVoiceRecorder activityVoiceRecorder;
    JcPlayerView jcPlayerView;

    private static final String ARG_POSITION = "position";

    LinearLayoutManager llm;
    RecyclerView mRecyclerView;
    DBHelper mDatabase;
    DynamicRecyclerAdapter dynamicRecyclerAdapter;

    /**
     * Stores the position in the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static FileViewerFragment newInstance(int position) {
        FileViewerFragment f = new FileViewerFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityVoiceRecorder = (ActivityVoiceRecorder) getActivity();
        mDatabase=new DBHelper(getContext());
        // Called statically on DBHelper, so the listener is registered on the class and not on the
        // mDatabase instance.
        DBHelper.setOnDatabaseChangedListener(this);
        // The observer field is initialised when the fragment is constructed, before onCreate
        // runs, so it already exists here.
        observer.startWatching();
    }

    /**
     * Watches the SoundRecorder folder under the external storage root; the path is fixed when the
     * fragment is constructed.
     */
    FileObserver observer = new FileObserver(android.os.Environment.getExternalStorageDirectory().toString() + "/SoundRecorder") {
        // set up a file observer to watch this directory on sd card

        @Override
        public void onEvent(int event, String file) {
            // Plain equality, so only an event value of exactly DELETE is logged and every other
            // event is ignored.
            if (event == FileObserver.DELETE) {

                String filePath = Environment.getExternalStorageDirectory().toString()
                        + "/SoundRecorder" + file;

                    Log.d(LOG_TAG, "File deleted [" 
                            + Environment.getExternalStorageDirectory().toString()
                            + "/SoundRecorder" + file + "]");

            }
        }
    };

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_file_viewer, container, false);
        jcPlayerView = v.findViewById(R.id.jcplayer);

        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // With reverseLayout, item 0 is drawn at the bottom and each later item above it.
        llm.setReverseLayout(true);
        llm.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        setUpRecycler();
        return v;

    }

    /**
     * Each call queries the database again and sets a new adapter, which is how the delete action
     * refreshes the list.
     */
    final void setUpRecycler(){
        dynamicRecyclerAdapter=new DynamicRecyclerAdapter(activityVoiceRecorder,mDatabase.getRecordingItems()
        ) {
            @Override
            public int getLayout() {
                return R.layout.messenger_list_item;
            }

            @Override
            public boolean isFiltered(Object model, String constraint) {
                return false;
            }

            @Override
            public void getView(int position, Object obj, View view) {
                RecordingItem item=(RecordingItem) obj;
                ImageView imageView=view.findViewById(R.id.imageView);
                CircularImageView imageView1=view.findViewById(R.id.senderImage);
                // Positions 0 to 9 get the single-character badge and larger ones the double one,
                // e.g. 7 versus 12.
                if(item.getPosition()<10){
                    imageView1.setImageBitmap(Application.getFirstTextDrawable(String.valueOf(item.getPosition())));
                }else{
                    imageView1.setImageBitmap(Application.getDoubleTextDrawable(String.valueOf(item.getPosition())));
                }
                List<DynamicMenuButton> menuList=new ArrayList<>();
                // Returns the recording's path under the "result" extra with RESULT_OK, then
                // closes the activity so the caller receives it.
                menuList.add(new DynamicMenuButton("Share this",()->{
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result",item.getFilePath());
                    activityVoiceRecorder.setResult(Activity.RESULT_OK,returnIntent);
                    activityVoiceRecorder.finish();
                }));
                menuList.add(new DynamicMenuButton("Listen",()->{
                    new ActionUtil(activityVoiceRecorder).playAudio(item.getFilePath(),item.getName(),jcPlayerView,true);
                }));
                menuList.add(new DynamicMenuButton("Delete File",()->{
                    activityVoiceRecorder.showAlert("Click OK to delete this file", new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {
                            // The steps run in this order: delete the file on disk, show the
                            // toast, drop the database row by id, then rebuild the adapter so the
                            // row disappears from the list.
                            File f = new File(item.getFilePath());
                            f.delete();
                            Toast.makeText(getContext(), String.format(activityVoiceRecorder.getString(R.string.toast_file_delete), item.getName()), Toast.LENGTH_SHORT).show();
                            mDatabase.removeItemWithId(item.getId());
                            setUpRecycler();
                        }
                        @Override
                        public void onCancel() {

                        }
                    },"OK","Cacel");
                }));
                // A tap anywhere on the row is forwarded to the image, so both open the same
                // bottom sheet.
                view.setOnClickListener(v -> imageView.performClick());
                imageView.setOnClickListener(v -> {
                    activityVoiceRecorder.showBottomSheet(null,menuList,null);

                });
                ((TextView)view.findViewById(R.id.senderName)).setText(item.getName());
                ((TextView)view.findViewById(R.id.sender_time)).setText(DateUtils.formatDateTime(getContext(),(item.getTime()),  DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME));
                // For 125000 ms, min is 2 and sec is 125 - 120 = 5, so the text reads "02:05".
                long mSec=item.getLength();
                long min = TimeUnit.MILLISECONDS.toMinutes(mSec);
                long sec = TimeUnit.MILLISECONDS.toSeconds(mSec) - TimeUnit.MINUTES.toSeconds(min);
                ((TextView)(view.findViewById(R.id.comment))).setText(String.format("%02d:%02d", min, sec));
            }
        };
        mRecyclerView.setAdapter(dynamicRecyclerAdapter);
    }

    /**
     * Does nothing, so new entries appear only when setUpRecycler runs again, on view creation or
     * after a delete.
     */
    @Override
    public void onNewDatabaseEntryAdded() {
    }

    @Override
    public void onDatabaseEntryRenamed() {

    }
    
}
