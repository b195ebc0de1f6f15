/*
 * Screen for writing a new lesson note or editing an existing one and saving it to the server.
 * Intent extras decide the mode: a non-empty noteid other than "0" means edit, and the stored note
 * is then fetched again through loadView. Saving Base64-encodes the editor text into a Note and
 * lets Note.processNote swap local image paths for upload names. uploadNote then sends the images
 * and the note fields in one request. The server's reply becomes the new noteid, so later saves in
 * the same session send that id.
 */
package com.norvivia.newlms.NoteManager;

import android.os.Bundle;
import android.view.Menu;
import android.widget.EditText;

import com.norvivia.newlms.Objects.Events.NoteRefreshEvent;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.ImageLoadingUtils;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class NewNoteActivity extends SimpleNoteProviderActivity {

    @Override
    public void loadStrings() {

    }

    EditText lessonTitleEdit;
    /**
     * Context of the note, filled from intent extras; noteid is replaced by the server response
     * after each save.
     */
    String noteid="",subject="",term="",currentClass="";
    /**
     * True only when an existing note id was passed in; it turns on the local cache write in
     * saveNote.
     */
    boolean isEdit=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_note_new);
        lessonTitleEdit=findViewById(R.id.lesson_title);
        setUpActivity();
        loadStrings();
        initialize();
        // Shows whatever the base class title field holds after setup.
        lessonTitleEdit.setText(title);

    }

    @Override
    public void loadActivity() {
        setTitle("New Lesson Note");
        try {

            // If the noteid extra is absent, getStringExtra returns null, the length check throws,
            // and the swallowed exception leaves the screen in new-note mode.
            noteid=getIntent().getStringExtra("noteid");
            subject=getIntent().getStringExtra("subject");
            term=getIntent().getStringExtra("term");
            title=getIntent().getStringExtra("title");
            currentClass=getIntent().getStringExtra("class");
            if (noteid.length()>0&&!noteid.equalsIgnoreCase("0")){
                // The raw note extra is shown first, then replaced by the decoded server copy when
                // loadView completes.
                mEditText.setText(getIntent().getStringExtra("note"));
                setTitle("Edit Lesson Note");
                isEdit=true;
                loadView(true,(OnActionCompleteListener) text -> mEditText.setText((String) text));
            }

        }catch(Exception e){

        }

    }

    /**
     * Fetches one note by id and passes its decoded text to the listener. Malformed JSON is
     * ignored, leaving the editor unchanged. A connection error offers retry, which repeats the
     * same call, or exit, which closes the screen.
     */
    void loadView(boolean showprogress,OnActionCompleteListener onActionCompleteListener){

        InternetReader runner=new InternetReader(this);
        runner.setUrl("schoolfunctions.php?getthisnote=true");
        runner.addParams("id",noteid);
        runner.setShowProgress(showprogress);
        runner.setProgressMessage("Loading lesson note");
        runner.setOnInternetCompleteListener(response -> {

            try {
                onActionCompleteListener.onComplete(new Note(new JSONArray(response)).getDecodedNote());
            } catch (JSONException e) {

            }
        });
        runner.setOnErrorListener(error -> showAlert("Could not connect", "RETRY", "EXIT", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                loadView(showprogress,onActionCompleteListener);
            }

            @Override
            public void onCancel() {

                finish();
            }
        }));
        runner.start();
    }
    @Override
    public void saveNote() {
        title=lessonTitleEdit.getText().toString();
        // The body travels Base64-encoded; processNote decodes it again to find image paths.
        String compressedNote= MyBase64.encode(mEditText.getText().toString().getBytes());
        Note note=new Note();
        note.setId(noteid);
        note.setTitle(title);
        note.setNote(compressedNote);
        if (isEdit){
            // Editing also stores the note JSON locally under note_<id> before the upload.
            global.saverec("note_"+noteid,note.toString());
        }

        note.processNote(getMyAccountSingleton(),(encoded, attachments) -> {

            uploadNote(encoded,attachments);
        });

    }
    /**
     * Each attachment is compressed and Base64-encoded, then added as a numbered pair: two images
     * give image0, imagename0, image1, imagename1 and uploadcount 2.
     */
    void uploadNote(String encoded,ArrayList<Attachment> images){
        InternetReader updateThisNote=new InternetReader(this);
        updateThisNote.addParams("uploadcount",String.valueOf(images.size()));
        int count=0;
        for(Attachment attachment:images){

            File file=new File(attachment.getFilePath());
            byte[] b= ImageLoadingUtils.compressImage(file.getAbsolutePath());
            String encodedString= MyBase64.encode(b);
            updateThisNote.addParams("image"+count,encodedString);
            updateThisNote.addParams("imagename"+count,attachment.getName());
            count++;
        }
        updateThisNote.setUrl("schoolfunctions.php?updatenote=true");
        updateThisNote.setProgressMessage("Saving new cloud note");
        // school_id and teacher_id both carry the signed-in account id.
        updateThisNote.addParams("school_id",getMyAccountSingleton().getId());
        updateThisNote.addParams("class",currentClass);
        updateThisNote.addParams("subject",subject);
        updateThisNote.addParams("term",term);
        updateThisNote.addParams("id",noteid);
        updateThisNote.addParams("base64","true");
        updateThisNote.addParams("note",encoded);
        updateThisNote.addParams("title",title);
        updateThisNote.addParams("teacher_id",getMyAccountSingleton().getId());
        updateThisNote.setShowProgress(true);
        updateThisNote.setOnInternetCompleteListener(response -> {
            // Keeping the returned id makes the next save send it instead of the original one.
            noteid=response;
            showalert("Cloud note updated");
            // Posted sticky so that a subscriber registering later still receives the refresh.
            EventBus.getDefault().postSticky(new NoteRefreshEvent());
        });
        updateThisNote.setOnErrorListener(error -> showalert(error));
        updateThisNote.start();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        // Hides the edititle entry; this screen edits the title through lessonTitleEdit.
        menu.findItem(R.id.edititle).setVisible(false);
        return true;
    }
}
