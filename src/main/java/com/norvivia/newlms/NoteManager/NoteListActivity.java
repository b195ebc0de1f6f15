/*
 * Shows the user's draft lessons for a chosen class, term and subject. Every load goes through
 * loadView, which first shows the locally cached JSON array and then replaces it with the server
 * response. parseData rebuilds the list and the adapter each time. Tapping a note posts a sticky
 * NoteOpenEvent with its id and closes the screen, so the choice travels over EventBus rather than
 * as an activity result. A long press opens owner-only privacy changes and deletion, and each
 * patches the local list only after the server answers "OK".
 */
package com.norvivia.newlms.NoteManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.Events.NoteOpenEvent;
import com.norvivia.newlms.Objects.Events.NoteRefreshEvent;
import com.norvivia.newlms.Objects.SchoolSettingSelectionListener;
import com.norvivia.newlms.R;
import com.norvivia.newlms.SmartLesson.VoicePresentationActivity;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.FunctionCaller;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteListActivity extends ManagedActivity {


    ListView lv;
    /**
     * These start empty and are filled only by the selection dialog, with ids looked up from the
     * current school. They serve as both the request parameters and the cache key.
     */
    private String currentSubject = "", currentClass = "", currentTerm = "";
    /**
     * parseData replaces this list as a whole, so the adapter, the click handlers and the privacy
     * and delete actions all read the list from the last parse.
     */
    ArrayList<Note> notes = new ArrayList<Note>();
    NoteListAdapter noteListAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_list_list);
        lv = findViewById(R.id.listView);
        setTitle("Draft Lessons");
        mSwipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        // Pull-to-refresh reruns the same cache-then-network load.
        mSwipeRefreshLayout.setOnRefreshListener(
                () -> loadView()
        );
        // Posted so the spinner starts once the layout is attached. This first load runs with the
        // empty selection ids.
        mSwipeRefreshLayout.post(
                () -> {
                    mSwipeRefreshLayout.setRefreshing(true);
                    loadView();
                }
        );


    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sticky, so a refresh request posted while this screen was not subscribed is still delivered
     * once it subscribes.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NoteRefreshEvent event) {
        NoteRefreshEvent stickyEvent = EventBus.getDefault().getStickyEvent(NoteRefreshEvent.class);
        // Better check that an event was actually posted before
        if (stickyEvent != null) {
            // Removing the sticky copy stops the same refresh request from being delivered again
            // on the next subscription.
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
        mSwipeRefreshLayout.post(
                () -> {
                    mSwipeRefreshLayout.setRefreshing(true);
                    loadView();
                }
        );
    }

    /**
     * canCancel decides whether dismissing the dialog without a choice closes the whole screen.
     */
    void showSelectionDialog(boolean canCancel) {
        FunctionCaller functionCaller = new FunctionCaller(this);
        functionCaller.showSubjectOrClassChooserDialog(true, false, true, true, new SchoolSettingSelectionListener() {
            @Override
            public void onSelected(String subject, String term, String clas, String session, String week, String days) {
                // The dialog hands back display names, which are converted to ids before they are
                // stored and sent.
                currentSubject = getCurrentSchool().findSubjectId(subject);
                currentClass = getCurrentSchool().findClassId(clas);
                currentTerm = getCurrentSchool().findTermId(term);

                // The chosen ids are persisted under the "subject", "class" and "term" settings
                // keys.
                saveSettings("subject", currentSubject);
                saveSettings("class", currentClass);
                saveSettings("term", currentTerm);
                mSwipeRefreshLayout.post(
                        () -> {
                            mSwipeRefreshLayout.setRefreshing(true);
                            loadView();
                        }
                );


            }

            @Override
            public void onNothingSelected() {
                if (canCancel) {
                    finish();
                }
            }
        });
    }

    /**
     * Two-stage load: the cached copy for this selection is shown first, so the list appears
     * before the network returns, and the fresh data is shown when it arrives.
     */
    void loadView() {


        try {
            // The cache key is the three ids joined with no separator. For example, class "7",
            // term "2" and subject "15" give "data_7215". Any failure reading or parsing the cache
            // is ignored and the network request still runs.
            String data = getSettings("data_" + currentClass + currentTerm + currentSubject);
            parseData(data);
        } catch (Exception e) {
        }

        InternetReader reader = new InternetReader(this);
        reader.setUrl("schoolfunctions.php?getnotes=true");
        reader.addParams("myid", getMyAccountSingleton().getId());
        reader.addParams("class", currentClass);
        reader.addParams("subject", currentSubject);
        reader.addParams("term", currentTerm);
        // The group id comes from the launching intent and is sent only when present.
        String group = getIntent().getStringExtra("groupid");
        if (group != null) reader.addParams("groupid", group);
        reader.setShowProgress(false);
        reader.setOnInternetCompleteListener(response -> {
            // Both callbacks stop the spinner, so a failed request does not leave it running.
            mSwipeRefreshLayout.setRefreshing(false);
            // The raw response is cached under the same key before parsing, so the next load of
            // this selection starts from it.
            saveSettings("data_" + currentClass + currentTerm + currentSubject, response);
            parseData(response);

        });
        reader.setOnErrorListener(error -> {
            mSwipeRefreshLayout.setRefreshing(false);
            showalert(error);
        });
        reader.start();

    }

    /**
     * Always ends with a fresh adapter, even on malformed input. A JSONException stops the loop
     * and keeps the notes parsed so far; a string that is not an array yields an empty list.
     */
    private void parseData(String response) {
        notes = new ArrayList<>();
        try {
            JSONArray quizArray = new JSONArray(response);
            for (int i = 0; i < quizArray.length(); i++) {
                JSONObject quizObject = quizArray.getJSONObject(i);
                notes.add(new Note(quizObject));
            }
        } catch (JSONException j) {

        }
        noteListAdapter = new NoteListAdapter(notes, this);
        lv.setAdapter(noteListAdapter);
        lv.setOnItemClickListener((adapterView, view, position, l) -> {
            // The note id is posted as a sticky event so a subscriber still receives it after this
            // activity finishes on the next line.
            EventBus.getDefault().postSticky(new NoteOpenEvent(notes.get(position).getId()));
            finish();
        });

        lv.setOnItemLongClickListener((adapterView, view, position, l) -> {
            vibrate();
            showLessonOptions(position);
            // Returning true consumes the long press, so the item click, which would close the
            // screen, does not also fire.
            return true;
        });
    }

    private void showLessonOptions(int position) {
        ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
        // The lambdas look the note up by position only when tapped, reading whichever notes list
        // is current at that moment.
        buttons.add(new DynamicMenuButton("Change Privacy", () -> changePrivacy(notes.get(position))));
        buttons.add(new DynamicMenuButton("Delete Lesson", () -> deleteLesson(notes.get(position))));
        showBottomSheet("Note Options", buttons, R.drawable.def_logo);
    }

    /**
     * privacy true means visible to the owner only and is sent as "0"; false is sent as "1". The
     * local note and its row change only when the reply equals "OK", ignoring case. Any other
     * reply leaves them untouched and shows no message.
     */
    private void changePrivacy(Note note, boolean privacy) {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("functions.php?updatelessonprivacy=true");
        reader.addParams("id", note.getId());
        reader.addParams("privacy", privacy ? "0" : "1");
        reader.setShowProgress(true);
        reader.setProgressMessage("Updating privacy settings");
        reader.setOnInternetCompleteListener(response -> {
            if (response.equalsIgnoreCase("OK")) {
                note.setIsPrivate(privacy);
                noteListAdapter.notifyDataSetChanged();
            }
        });
        reader.setOnErrorListener(error -> {
            toast("Could not connect");
        });
        reader.start();
    }

    private void changePrivacy(Note note) {
        // A note counts as owned when its teacher id matches the signed-in account id, compared
        // without regard to case.
        if (!note.getTeacherId().equalsIgnoreCase(getMyAccountSingleton().getId())) {
            toast("Only lesson owner can change privacy settings");
            return;
        }
        ArrayList<DynamicMenuButton> buttons = new ArrayList<>();
        buttons.add(new DynamicMenuButton("Visible to me only", () -> changePrivacy(note, true)));
        buttons.add(new DynamicMenuButton("Visible to all editors", () -> changePrivacy(note, false)));
        showBottomSheet("Note Options", buttons, R.drawable.def_logo);
    }

    private void deleteLesson(Note note) {
        showAlert("Delete this lesson?", "DELETE", "CANCEL", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                // The reader needs the activity, not the anonymous listener, hence the qualified
                // this.
                InternetReader reader = new InternetReader(NoteListActivity.this);
                reader.setUrl("functions.php?deletelessonnote=true");
                reader.addParams("id", note.getId());
                reader.setShowProgress(true);
                reader.setProgressMessage("Removing note");
                reader.setOnInternetCompleteListener(response -> {
                    if (response.equalsIgnoreCase("OK")) {
                        // The note is removed from the current list and the adapter notified, so
                        // the row disappears without a reload.
                        notes.remove(note);
                        noteListAdapter.notifyDataSetChanged();
                    }
                });
                reader.setOnErrorListener(error -> {
                    toast("Could not connect");
                });
                reader.start();
            }

            @Override
            public void onCancel() {

            }
        });


    }

    /**
     * These are overridable hooks; onOptionsItemSelected launches whatever getEditor returns.
     */
    public Class getNoteViewer() {
        return NoteViewerActivity.class;
    }
    public Class getEditor() {
        return VoicePresentationActivity.class;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_note_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Starts a blank lesson with an empty title and body and note id "0". It carries the
            // current selection and group id along.
            Intent editor = new Intent(this, getEditor());
            editor.putExtra("title", "");
            editor.putExtra("note", "");
            editor.putExtra("userid", getMyAccountSingleton().getId());
            editor.putExtra("noteid", "0");
            editor.putExtra("subject", currentSubject);
            editor.putExtra("term", currentTerm);
            editor.putExtra("class", currentClass);
            editor.putExtra("groupid", getIntent().getStringExtra("groupid"));
            startActivity(editor);
            return true;
        }
        if (id == R.id.action_more) {
            // Passing false keeps this screen open if the user backs out of the dialog.
            showSelectionDialog(false);
            return true;

        }

        return super.onOptionsItemSelected(item);
    }


}
