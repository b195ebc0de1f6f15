/*
 * Builds a slide presentation (a lesson) from typed text, camera or gallery photos, or a PDF,
 * PowerPoint or Word file that a server turns into page images, then saves it and opens a recorder
 * for it. Each edit to the text box rebuilds the shared slide list, keeping text slides first and
 * image slides after them. One adapter draws this list in both a vertical and a horizontal list,
 * and the whiteboard shows the selected slide. Saving posts the note first and takes its id from
 * the reply. Image slides are then copied into a second list and uploaded one at a time, each
 * upload starting the next from its completion callback. Upload-service callbacks reach the
 * current request through the uploadReader field.
 */
package com.norvivia.newlms.SmartLesson;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.inthecheesefactory.thecheeselibrary.widget.AdjustableImageView;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.VideoCodec;
import com.otaliastudios.cameraview.size.SizeSelectors;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.NoteManager.Note;
import com.norvivia.newlms.NoteManager.NoteListActivity;
import com.norvivia.newlms.Objects.Events.NoteOpenEvent;
import com.norvivia.newlms.Objects.Events.PostPublishSuccessfulEvent;
import com.norvivia.newlms.Objects.Image;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.DynamicMenuButton;
import com.norvivia.newlms.Utils.DynamicRecyclerAdapter;
import com.norvivia.newlms.Utils.GeneralFileDownloader;
import com.norvivia.newlms.Utils.GlideApp;
import com.norvivia.newlms.Utils.ImageCompressionAsyncTask;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnAlertButtonClickListener;
import com.norvivia.newlms.Utils.OnStreamProgressChangedListener;
import com.obrolin.touchdraw.TouchDrawView;
import com.squareup.picasso.Callback;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.zeroturnaround.zip.ZipUtil;

/**
 * Screen for writing and recording a lesson. The upload-service callbacks at the end of the class
 * forward progress and results to the InternetReader of the file being uploaded.
 */
public class VoicePresentationActivity extends WhiteBoardActivity implements UploadStatusDelegate {

    //CAMERAVIEW
    CameraView camera;
    EditText content, lesson_title;
    ImageView imagerx, icon;
    RecyclerView recyclerView, recyclerView2;
    AutoLinkTextView lessonnote;
    TextView counter, secondcounter, starter;
    View stopSound;
    ProgressDialog pDialog;


    TextView warning_text;

    /**
     * An empty string means no source type is chosen yet. It otherwise holds "PDF", "PPT", "WORD",
     * "IMAGE" or the type of a loaded note. checkPreviousSlides reads it, it is sent with the
     * note, and showRecorder uses it to pick the recorder screen.
     */
    String currentDocType = "";


    /**
     * Filled by copyImageAttachments just before an upload; imagesToBeUploaded holds indexes into
     * this list, not into attachments.
     */
    ArrayList<Attachment> fileAttachments = new ArrayList<Attachment>();


    /**
     * Index into imagesToBeUploaded of the file being uploaded. The upload chain advances it after
     * every server reply, whether or not the reply was "OK".
     */
    int uploadCounter = 0;
    ArrayList<Integer> imagesToBeUploaded = new ArrayList<>();
    /**
     * Sent as the note id when saving, then replaced by whatever the server returns. openNote sets
     * it to the opened note, and refreshPage sets it to an empty string rather than "0".
     */
    String noteid = "0";

    DynamicRecyclerAdapter dynamicRecyclerAdapter;
    int currentSlidePosition = 0;

    /**
     * Scratch list used by processContent to keep image slides while the text slides are rebuilt.
     */
    ArrayList<Attachment> imagesArrayList = new ArrayList<Attachment>();

    /**
     * The slide list behind the adapter and both recycler views. getView draws any entry whose id
     * is "-1" as a text slide.
     */
    private final ArrayList<Attachment> attachments = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_presentation);
        setTitle("New Presentation");

        // One dialog is reused for every file in an upload chain. Making it non-cancelable keeps
        // the user from dismissing it while the chain runs.
        pDialog = new ProgressDialog(this);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);


        content = findViewById(R.id.content);
        lesson_title = findViewById(R.id.lesson_title);
        imagerx = findViewById(R.id.imagerx);
        recyclerView = findViewById(R.id.attachment_recyclerx);
        recyclerView2 = findViewById(R.id.attachment_recycler2);
        lessonnote = findViewById(R.id.lessonnote);
        lessonnote.setAllColors(getRealColor(R.color.blue_700));
        counter = findViewById(R.id.counter);
        warning_text = findViewById(R.id.warning_text);
        secondcounter = findViewById(R.id.secondcounter);
        starter = findViewById(R.id.starter);
        icon = findViewById(R.id.icon);


        camera = findViewById(R.id.camera);
        // Ties the camera to the activity lifecycle. onResume, onPause and onDestroy also open,
        // close and destroy it explicitly.
        camera.setLifecycleOwner(this);
        camera.setVideoCodec(VideoCodec.H_264);
        camera.setFacing(Facing.FRONT);
        setCameraQuality();


        setUpPager();
        setUpWhiteBoard();


        // Shows the board on its first page and makes that page the current whiteboard.
        // invalidateOptionsMenu then makes onCreateOptionsMenu show "close board" in place of
        // "new".
        findViewById(R.id.whiteboard_btn).setOnClickListener(view -> {
            board.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(0);
            currentWhiteBoard = whiteboardFragments.get(0);
            TouchDrawView.recordInput(true);
            TouchDrawView.saveBoardOpen();
            invalidateOptionsMenu();
            setNavigationVisibility();

        });



        // Each change to the text reruns processContent, so the whole slide list is rebuilt on
        // every keystroke.
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence formattedHTML, int i, int i1, int i2) {

                processContent(formattedHTML.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Must run before anything that calls processContent or moveSlide, since both use
        // dynamicRecyclerAdapter.
        setUpRecycler();

        stopSound = findViewById(R.id.stopsound);
        // stopSound has to be looked up first, because setRecordingIdle attaches its click
        // handler.
        setRecordingIdle();


        findViewById(R.id.add_photos).setOnClickListener(view -> {
            addPhotos();
        });

        findViewById(R.id.add_ppt).setOnClickListener(view -> {
            showFileOptions();
        });

        findViewById(R.id.saved_lessons).setOnClickListener(view -> {
            Intent intent = new Intent(getInstance(), NoteListActivity.class);
            intent.putExtra("groupid", getIntent().getStringExtra("groupid"));
            startActivity(intent);
        });

        findViewById(R.id.savedraft).setOnClickListener(view -> {
            // Passing null makes the end of the upload chain show the "Lesson saved successfully"
            // alert instead of calling back.
            saveDraft(null);
        });

    }




    /**
     * Each choice goes through checkPreviousSlides first. The document choices then open a file
     * picker limited to their extensions and send the chosen file for conversion.
     */
    private void showFileOptions() {

        ArrayList items = new ArrayList<>();
        items.add(new DynamicMenuButton("PDF Document", R.mipmap.pdf, () -> {
            checkPreviousSlides("PDF", response -> {
                selectStorageAndOpen(new String[]{"pdf"}, true, selectedObject -> {
                    convertPowerPointToImages("PDF", (Attachment) selectedObject);
                });
            });
        }));
        items.add(new DynamicMenuButton("Photos from Gallery", R.mipmap.gallery, () -> {
            checkPreviousSlides("IMAGE", response -> {
                addPhotos();
            });
        }));
        items.add(new DynamicMenuButton("Powerpoint Presentation", R.mipmap.ppt, () -> {
            checkPreviousSlides("PPT", response -> {
                selectStorageAndOpen(new String[]{"ppt", "pptx"}, true, selectedObject -> {
                    convertPowerPointToImages("PPT", (Attachment) selectedObject);
                });
            });

        }));

        items.add(new DynamicMenuButton("Microsoft Word Document", R.mipmap.word, () -> {
            checkPreviousSlides("WORD", response -> {
                selectStorageAndOpen(new String[]{"doc", "docx"}, true, selectedObject -> {
                    convertPowerPointToImages("WORD", (Attachment) selectedObject);
                });
            });
        }));


        showBottomSheet("Select Document Type", items, R.drawable.def_logo);
    }

    /**
     * Goes ahead at once when no type is set yet or the type is the same, ignoring case. For
     * example, with "PPT" set and "PDF" asked for, the user must confirm, and confirming clears
     * the page before going on. Cancel does nothing.
     */
    void checkPreviousSlides(String type, OnActionCompleteListener onActionCompleteListener) {
        if (!currentDocType.equalsIgnoreCase("") && !currentDocType.equalsIgnoreCase(type)) {

            showAlert("Adding a new document type will remove previous slides", "CONTINUE", "CANCEL", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    refreshPage();
                    onActionCompleteListener.onComplete("");
                }

                @Override
                public void onCancel() {

                }
            });

            return;

        }
        onActionCompleteListener.onComplete("");
    }


    /**
     * Uploads the file with the account id to the conversion endpoint for its type. A reply
     * containing "zip" is read as a server-relative path to a zip of page images, which is
     * downloaded, unpacked, added as slides and then deleted on the server. Any other reply is
     * shown as an alert.
     */
    private void convertPowerPointToImages(String docType, Attachment selectedObject) {


        InternetReader internetReader = new InternetReader(this);


        // This is the PowerPoint endpoint; the PDF and WORD checks below replace it.
        internetReader.setFullUrl("https://converter.example/ppt.php?upload=true");

        if (docType.equalsIgnoreCase("PDF")) {
            internetReader.setFullUrl("https://converter.example/ppt.php?pdf=true");
        }
        if (docType.equalsIgnoreCase("WORD")) {
            internetReader.setFullUrl("https://converter.example/ppt.php?docx=true");
        }

        Map<String, String> param1 = new HashMap<>();
        param1.put("image", "im");
        param1.put("id", getMyAccountSingleton().getId());
        // If the file cannot be attached, the exception is ignored and the request is still sent
        // without the file body.
        try {
            internetReader.addInputStreamBody(new File(selectedObject.getFilePath()));
        } catch (Exception e) {

        }
        internetReader.setParams(param1);
        internetReader.setOnInternetCompleteListener(line -> {
            if (line.toLowerCase().contains("zip")) {
                File outFile = new File(Global.getAppDownloadPath(), "slides.zip");
                String serverPath = "https://converter.example/" + line;
                File zippedToWhere = new File(Global.getAppDownloadPath(), "converted");
                // Empties the unpack folder first, so the listing below holds only the pages of
                // this document.
                deleteTempFolderContents(zippedToWhere);

                GeneralFileDownloader genera = GeneralFileDownloader.getInstance(this, serverPath, outFile, new OnStreamProgressChangedListener() {
                    @Override
                    public void onProgressChanged(int progress) {

                    }

                    @Override
                    public void onProgressCompleted() {

                    }
                }, returnFileObject -> {
                    // A null result means the download failed: no slides are added and
                    // currentDocType keeps its old value.
                    if (returnFileObject != null) {
                        ZipUtil.unpack(outFile, zippedToWhere);
                        addTempFolderContentsToList(zippedToWhere, line);
                        deleteZipFileOnline(line);
                        // The document type is recorded only after its pages have been added.
                        currentDocType = docType;

                    }
                });
                genera.setMessage("Adding slides to presentation", "Could not process slide. Please try another file");
                genera.downloadFileDirect();


            } else {
                showAlert(line);
            }


        });
        internetReader.setShowProgress(true);
        internetReader.setOnErrorListener(error -> {
            toast("Could not connect");
        });
        internetReader.setProgressMessage("Processing slides. This might take some time");
        internetReader.uploadAllData();


    }

    /**
     * Asks the server to delete the converted zip by name. Both listeners are empty and no
     * progress is shown, so the result is ignored.
     */
    private void deleteZipFileOnline(String line) {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setOnInternetCompleteListener(s -> {

        });
        internetReader.setOnErrorListener(error -> {

        });
        Map<String, String> p2 = new HashMap<>();
        p2.put("name", line);
        internetReader.setParams(p2);
        internetReader.setFullUrl("https://converter.example/ppt.php?delete=true");
        internetReader.setShowProgress(false);
        internetReader.start();
    }

    /**
     * A folder with one entry adds that file under its real name. Otherwise each regular file adds
     * a path named from the zip name and a counter. For example, reply "abc.zip" with three pages
     * gives abc-0.jpg, abc-1.jpg and abc-2.jpg. i ends at the number of slides added. Any
     * exception, such as a null listing, is swallowed.
     */
    private void addTempFolderContentsToList(File outputDir, String filename) {
        try {

            filename = filename.replace(".zip", "");

// For each OutputFile in the directory
            String[] fileList = outputDir.list();

            int i = 0;
            Log.d("asdfasdfasdfasdf", "sizessss" + fileList.length);

            // With one entry, i is set to 1 so that moveSlide still lands on the added slide.
            if (fileList.length == 1) {

                File orgFile = new File(outputDir, fileList[0]);
                addToRecycler(orgFile);
                i = 1;
            } else {
                for (String s1 : fileList) {


                    File tmp = new File(outputDir, s1);


                    // Directories are skipped and do not advance the counter, so page names stay
                    // consecutive.
                    if (!tmp.isFile())
                        continue;

                    // The path is built from the zip name and counter, not from the listed name
                    // s1, so slides are added in counter order whatever order the listing returns.
                    File oFile = new File(tmp.getParent(), filename + "-" + i + ".jpg");
                    addToRecycler(oFile);
                    i++;
                }
            }
            dynamicRecyclerAdapter.notifyDataSetChanged();
            // Selects the first newly added slide. For example, 2 existing slides plus 3 new ones
            // gives size 5 and i 3, so moveSlide(2).
            moveSlide(attachments.size() - i);

            refrshCounter();


        } catch (Exception e1) {
        }
    }

    /**
     * Appends an image slide that is not yet uploaded. It does not notify the adapter; callers do
     * that after adding a batch.
     */
    private void addToRecycler(File file) {

        Attachment attachment = new Attachment();
        attachment.setName(file.getName());
        attachment.setFilePath(file.getAbsolutePath());
        attachment.setUploaded(false);
        attachment.setType("IMAGE");
        attachments.add(attachment);


    }

    /**
     * Deletes only the direct entries of the folder. File.delete does not remove a directory that
     * still has files in it, and a missing folder (null listing) is silently ignored.
     */
    private void deleteTempFolderContents(File outputDir) {
        try {
            String[] fileList = outputDir.list();


            for (String s : fileList) {

                File file = new File(outputDir, s);
                file.delete();

            }
        } catch (Exception e) {

        }
    }


    /**
     * Needs a non-empty title and uses the title as the note body when the text box is empty. The
     * listener is kept in a field so that the end of the upload chain can call it once. Image
     * slides are uploaded only after the note is saved, under the note id the server returned.
     */
    private void saveDraft(OnActionCompleteListener onSaveCompleteListener) {
        if (lesson_title.getText().toString().length() < 1) {
            toast("Please add a title first");
            return;
        }

        this.onSaveCompleteListener = onSaveCompleteListener;
        String content = this.content.getText().toString();
        if (content.isEmpty())
            content = lesson_title.getText().toString();
        // By the time this callback runs, uploadNote has already stored the server's reply in
        // noteid, so the attachments go to that note.
        uploadNote(lesson_title.getText().toString(), content, doneResponse -> {
            copyImageAttachments(fileAttachments);
            uploadAttachments(noteid);
        });

    }

    /**
     * position indexes fileAttachments. Image files with a path are first compressed in a
     * background task, and their original path is saved so it can be restored after a successful
     * upload. Other attachments are sent from their path, or from a stream when the path is empty.
     */
    void uploadAttachment(int position, String albumid) {
        final InternetReader ir = new InternetReader(this);
        final Attachment attachment = fileAttachments.get(position);
        Log.d("sfgkjkdproe", "uploading..." + attachment.getFilePath() + ">>>" + attachment.getUri() + ">>>>" + albumid);


        // For example, with three pending files and uploadCounter 0 this reads "Uploading file 1
        // of 3".
        pDialog.setMessage("Uploading file " + (uploadCounter + 1) + " of " + imagesToBeUploaded.size() + ". Please wait.");
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setProgress(0);
        pDialog.show();


        ir.setUrl("functions.php?uploadlessonimage=true");
        ir.addParams("id", getMyAccountSingleton().getId());
        ir.addParams("image", fileAttachments.get(position).getName());


        ir.setShowProgress(false);

        if (attachment.getType().equals("IMAGE") && attachment.getFilePath().length() > 0) {
            // Restored in doFileUpload after an "OK" reply, so the slide points back at the
            // uncompressed file instead of the compressed copy.
            attachment.setOriginalFilePath(attachment.getFilePath());
            new ImageCompressionAsyncTask(attachment.getFileName(), true) {
                @Override
                protected void onPostExecute(File file) {
                    attachment.setFilePath(file.getAbsolutePath());
                    doFileUpload(ir, file, albumid, position, attachment);
                }
            }.execute(fileAttachments.get(position).getFilePath());

        } else {
            // An empty path gives a null file, which makes doFileUpload send the attachment's
            // input stream instead.
            File file;
            if (attachment.getFilePath().length() > 0)
                file = new File(attachment.getFilePath());
            else
                file = null;
            doFileUpload(ir, file, albumid, position, attachment);
        }

    }

    /**
     * Delivered on the main thread. The sticky copy is removed so the same note is not opened
     * again when a subscriber registers later.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NoteOpenEvent event) {
        NoteOpenEvent stickyEvent = EventBus.getDefault().getStickyEvent(NoteOpenEvent.class);
// Better check that an event was actually posted before
        if (stickyEvent != null) {
            // "Consume" the sticky event
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }

        openNote(event.getNoteId());
    }

    /**
     * Loads a saved note and replaces the current slides with it. The note id is kept so the next
     * save updates this note.
     */
    private void openNote(String noteId) {

        InternetReader internetReader = new InternetReader(this);

        internetReader.setUrl("schoolfunctions.php?getthisnote=true");
        internetReader.addParams("id", noteId);
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Loading lesson note");
        internetReader.setOnInternetCompleteListener(jsonLine -> {
            try {
                Log.d("asdlfajsdlfasdfa", "opening ????" + jsonLine);
                JSONArray jsonArray = new JSONArray(jsonLine);
                Note note = new Note(jsonArray);


                // Clearing first also empties what processContent will copy into imagesArrayList,
                // so no old image slides survive.
                attachments.clear();
                dynamicRecyclerAdapter.notifyDataSetChanged();
                // setText fires the text watcher at once, so processContent builds the text slides
                // here. The note's own attachments are added after them.
                content.setText(note.getDecodedNote());
                currentDocType = note.getType();
                lesson_title.setText(note.getTitle());

                attachments.addAll(note.getAttachments());
                currentSlidePosition = attachments.size() - 1;
                // Selects the last slide. With no slides at all this is -1, which moveSlide
                // ignores.
                moveSlide(attachments.size() - 1);
                noteid = noteId;

                refrshCounter();


            } catch (JSONException e) {
            }
        });
        // A connection error only shows a toast; the slides already on screen are kept.
        internetReader.setOnErrorListener(error -> toast("Could not connect"));
        internetReader.start();
    }

    /**
     * Set on every doFileUpload call, so the upload-service callbacks always reach the listeners
     * of the most recent upload.
     */
    InternetReader uploadReader;

    /**
     * Fills the request with the file or stream, the album id, and media-length fields. Its
     * completion listener drives the chain: each reply advances uploadCounter and starts the next
     * pending file. After the last reply, the dialog is hidden and the saved listener is called
     * once or a success alert is shown.
     */
    void doFileUpload(InternetReader ir, File file, String albumid, int position, Attachment attachment) {


        try {


            uploadReader = ir;
            if (file != null)
                ir.addInputStreamBody(file);
            else
                ir.addInputStreamBody("Image", attachment.getFileSize(this), attachment.getInputStream(this));

            ir.addAttachment(attachment);
            ir.addParams("albumid", albumid);

            ir.addParams("type", "gallery");

            // Videos also send a snapshot and their length. Audio sends its length under the same
            // "videotime" key.
            if (attachment.getType().equalsIgnoreCase("VIDEO")) {
                ir.addParams("snapshot", attachment.getVideoSnapShotAsString(this, true));
                ir.addParams("videotime", attachment.getVideoLengthAsString(this));
            }

            if (attachment.isAudio()) {
                ir.addParams("videotime", attachment.getAudioLengthAsString(this));
            }

            ir.setOnErrorListener(error -> {
                pDialog.dismiss();
                showAlert(error, "RETRY", "DISMISS", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        // Retry calls this method again with the same reader, file and position,
                        // so the chain continues from the failed file.
                        doFileUpload(ir, file, albumid, position, attachment);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

            });
            ir.setOnInternetCompleteListener(line -> {

                // The reply is compared to "OK" ignoring case; anything else counts as a failed
                // file.
                if ("OK".equalsIgnoreCase(line)) {
                    fileAttachments.get(position).setUploaded(true);
                    fileAttachments.get(position).setRecentlyUploaded(true);
                    // The file path goes back to the uncompressed original, and the
                    // recently-uploaded flag makes loadPhoto keep using that local file.
                    fileAttachments.get(position).setFilePath(fileAttachments.get(position).getOriginalFilePath());
                    uploadCounter++;
                    // For example, with 3 pending files, after the third reply uploadCounter is 3,
                    // which is not below 3, so the chain ends.
                    if (uploadCounter < imagesToBeUploaded.size()) {
                        uploadAttachment(imagesToBeUploaded.get(uploadCounter), albumid);
                    } else {
                        pDialog.hide();
                        playsound(R.raw.post_main);
                        if (onSaveCompleteListener != null) {
                            onSaveCompleteListener.onComplete("");
                            // Cleared so that a later save with no callback shows the alert
                            // instead of rerunning this one.
                            onSaveCompleteListener = null;
                        } else {
                            showAlert("Lesson saved successfully", new OnAlertButtonClickListener() {
                                @Override
                                public void onSelect() {

                                }

                                @Override
                                public void onCancel() {

                                }
                            }, "OK");
                        }
                    }
                } else {
                    // The failed file stays not-uploaded, so it is picked up again by the next
                    // save. On this path no sound or success alert is given at the end.
                    toast(line);
                    uploadCounter++;
                    if (uploadCounter < imagesToBeUploaded.size()) {
                        uploadAttachment(imagesToBeUploaded.get(uploadCounter), albumid);
                    } else {
                        pDialog.hide();
                        if (onSaveCompleteListener != null) {
                            onSaveCompleteListener.onComplete("");
                            onSaveCompleteListener = null;
                        }
                    }
                }


            });

            ir.setOnProgressChangeListener(new OnStreamProgressChangedListener() {
                @Override
                public void onProgressChanged(int progress) {
                    // Progress can arrive off the UI thread, so the dialog is updated through
                    // runOnUiThread.
                    runOnUiThread(() -> pDialog.setProgress(progress));
                }

                @Override
                public void onProgressCompleted() {

                }
            });
            // Each file gets a fresh random upload id.
            ir.uploadAllData(this, UUID.randomUUID().toString());

        } catch (Exception e) {
            // A failure while building the request stops the chain here; the saved listener is not
            // called.
            pDialog.dismiss();
            toast("Could not upload. Please try again");
        }

    }


    /**
     * Collects the indexes of files not yet uploaded and starts the chain at the first one. With
     * none pending, get(0) throws, and the catch block treats the save as finished: it calls the
     * listener or shows the success alert.
     */
    public void uploadAttachments(String albumid) {
        try {
            uploadCounter = 0;
            imagesToBeUploaded = new ArrayList<Integer>();
            for (int i = 0; i < fileAttachments.size(); i++) {
                if (!fileAttachments.get(i).isUploaded()) {
                    imagesToBeUploaded.add(i);
                }
            }
            uploadAttachment(imagesToBeUploaded.get(0), albumid);
        } catch (Exception e) {
            pDialog.hide();
            if (onSaveCompleteListener != null) {
                onSaveCompleteListener.onComplete("");
                onSaveCompleteListener = null;
            } else {
                showAlert("Lesson saved successfully", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {

                    }

                    @Override
                    public void onCancel() {

                    }
                }, "OK");
            }
        }




    }

    /**
     * Set by saveDraft and called at most once, by whichever path ends the upload chain.
     */
    OnActionCompleteListener onSaveCompleteListener = null;

    /**
     * Posts the title and the note with "base64" set to "true" and the body Base64-encoded, using
     * noteid as the id. The reply is stored as the new note id before the callback runs. On an
     * error only an alert is shown, so no attachments are uploaded.
     */
    void uploadNote(String title, String note, OnActionCompleteListener onActionCompleteListener) {

        InternetReader internetReader = new InternetReader(this);

        internetReader.setUrl("schoolfunctions.php?updatenote=true");
        internetReader.setProgressMessage("Saving new cloud note");
        internetReader.addParams("school_id", getMyAccountSingleton().getId());
        // Class, subject and term are always sent empty from this screen.
        internetReader.addParams("class", "");
        internetReader.addParams("subject", "");
        internetReader.addParams("term", "");
        internetReader.addParams("groupid", getIntent().getStringExtra("groupid"));
        internetReader.addParams("type", currentDocType);


        internetReader.addParams("id", noteid);
        internetReader.addParams("base64", "true");
        internetReader.addParams("note", MyBase64.encode(note));
        internetReader.addParams("title", title);
        internetReader.addParams("teacher_id", getMyAccountSingleton().getId());
        internetReader.setShowProgress(true);
        internetReader.setOnInternetCompleteListener(line -> {
            Log.d("afafasfasfafdf","lesson id is "+line);
            // The reply is taken as the note id as-is, with no check of its form.
            noteid = line;
            onActionCompleteListener.onComplete("");
        });

        internetReader.setOnErrorListener(error -> showalert(error));
        internetReader.start();
    }

    /**
     * Each photo returned becomes a new image slide that is not yet uploaded. It is selected and
     * shown, and the document type is set to "IMAGE".
     */
    private void addPhotos() {
        openMyCamera(true, (file, bitmap, name) -> {
            Attachment attachment = new Attachment();
            attachment.setFilePath(file.getAbsolutePath());
            attachment.setType("IMAGE");
            attachment.setUploaded(false);
            attachments.add(attachment);
            currentSlidePosition = attachments.size() - 1;
            moveSlide(attachments.size() - 1);
            this.currentDocType = "IMAGE";
            refrshCounter();

        }, false, CropImageView.CropShape.RECTANGLE, true);
    }


    /**
     * "Add board" is never shown. "Close board" and "new" switch depending on whether the board is
     * visible; this runs again after each invalidateOptionsMenu call.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_myvoicepresentation, menu);
        menu.findItem(R.id.action_add_board).setVisible(false);
        menu.findItem(R.id.action_close_board).setVisible(board.getVisibility() == View.VISIBLE);
        menu.findItem(R.id.action_new).setVisible(board.getVisibility() == View.GONE);
        return true;
    }

    /**
     * Setting the text to empty fires processContent, which puts the image slides back. The clear
     * that follows then empties the list, so these steps must stay in this order.
     */
    void refreshPage() {
        lesson_title.setText("");
        content.setText("");
        noteid = "";
        currentDocType = "";
        attachments.clear();
        dynamicRecyclerAdapter.notifyDataSetChanged();
    }


    @Override
    public int getAttachmentCount() {
        return attachments.size();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_add_board) {
            // There is no return here, so the call falls through to super.onOptionsItemSelected
            // after the board is added.
            addNewBoard();
        }

        if (id == R.id.action_close_board) {
            board.setVisibility(View.GONE);
            TouchDrawView.saveBoardClose();
            setNavigationVisibility();
            invalidateOptionsMenu();
            return true;
        }

        if (id == R.id.action_new) {
            // A prompt appears only when there is both a title and at least one slide. Choosing
            // save clears the page only after the whole save, uploads included, has finished.
            if (lesson_title.length() > 0 && attachments.size() > 0) {
                showAlert("Save changes to the current lesson?", "SAVE", "CLOSE", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        saveDraft(doneResponse -> {
                            refreshPage();
                        });
                    }

                    @Override
                    public void onCancel() {
                        refreshPage();
                    }
                });
            } else {
                toast("New Presentation Loaded");
                refreshPage();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public boolean hasVoiceRecorder() {
        return true;
    }

    /**
     * Limits video, picture and preview sizes to a maximum width of 640 and sets both audio and
     * video bit rates to 24000.
     */
    void setCameraQuality() {
        camera.setAudioBitRate(24000);
        camera.setVideoSize(SizeSelectors.maxWidth(640));
        camera.setPictureSize(SizeSelectors.maxWidth(640));
        camera.setPreviewStreamSize(SizeSelectors.maxWidth(640));
        camera.setVideoBitRate(24000);

    }

    /**
     * Resets both timers to "00:00", shows the preparation layout and hides the whiteboard button.
     * The start button saves the draft and opens the recorder only when the save callback fires,
     * so a missing title or a failed save keeps the recorder closed.
     */
    private void setRecordingIdle() {
        counter.setText("00:00");
        secondcounter.setText("00:00");
        findViewById(R.id.warning_box).setVisibility(View.GONE);
        findViewById(R.id.prep_layout).setVisibility(View.VISIBLE);
        starter.setText("Start Presentation");
        findViewById(R.id.whiteboard_btn).setVisibility(View.GONE);
        stopSound.setBackgroundColor(getRealColor(R.color.review_green));
        stopSound.setOnClickListener(view -> {
            saveDraft(response -> {
                showRecorder();
            });
        });
        icon.setImageResource(R.drawable.ic_mic_white_36dp);

    }

    /**
     * Removes the sticky copy of the publish event so it is not delivered again, then closes this
     * screen.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PostPublishSuccessfulEvent event) {
        PostPublishSuccessfulEvent stickyEvent = EventBus.getDefault().getStickyEvent(PostPublishSuccessfulEvent.class);
// Better check that an event was actually posted before
        if (stickyEvent != null) {
            // "Consume" the sticky event
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
        finish();
    }

    /**
     * Callers select one slide right after this, which keeps at most one slide highlighted.
     */
    final void clearSelections() {
        for (Attachment attachment : attachments) {
            attachment.setIsSelected(false);
        }
    }

    /**
     * One adapter over attachments serves both lists. Tapping a slide selects it and shows it as
     * an image or as text in the main view and on the whiteboard. Text slides ("-1" ids) show a
     * placeholder and return early. Image slides load a thumbnail and offer delete on a long
     * press.
     */
    private void setUpRecycler() {


        dynamicRecyclerAdapter = new DynamicRecyclerAdapter(this, attachments) {
            @Override
            public int getLayout() {
                return R.layout.new_blue_attachment_item_tiny_voice;
            }

            @Override
            public boolean isFiltered(Object object, String query) {
                return false;
            }

            @Override
            public void getView(int i, Object o, View view) {
                Attachment attachment = (Attachment) o;

                View wrapper = view.findViewById(R.id.wrapper);
                wrapper.setBackgroundColor(attachment.getIsSelected() ? getRealColor(R.color.review_green) : getRealColor(R.color.transparent));

                TextView slidecounter =  view.findViewById(R.id.slidecounter);
                // Slide numbers shown to the user start at 1.
                slidecounter.setText(""+(i+1));

                ImageView deletebtn = view.findViewById(R.id.deletebtn);
                AdjustableImageView imageView = view.findViewById(R.id.imageView21);
                imageView.setOnClickListener(v -> {
                    clearSelections();
                    attachment.setIsSelected(true);
                    lessonnote.setText(attachment.getName());
                    lessonnote.setVisibility(View.VISIBLE);
                    if (attachment.isImage()) {
                        loadPhoto(attachment, imagerx, findViewById(R.id.progressBar7));
                        try {
                            // Errors from the whiteboard are ignored so the selection still
                            // completes.
                            currentWhiteBoard.showImage(attachment);
                        } catch (Exception attachmentException) {
                        }
                        imagerx.setVisibility(View.VISIBLE);
                        lessonnote.setVisibility(View.GONE);
                    } else {
                        imagerx.setVisibility(View.GONE);
                        try {
                            currentWhiteBoard.showText(attachment.getName());
                            Log.d("slfaslkdfjalsd", "ok");
                        } catch (Exception e) {
                            Log.d("slfaslkdfjalsd", "error>>>" + e.toString());
                        }
                    }
                    currentSlidePosition = i;
                    try {
                        // Redraws every item so the highlight moves to the tapped slide.
                        notifyDataSetChanged();
                    } catch (Exception eeeee){

                    }
                });
                // Text slides stop here, so they get no thumbnail loading and no long-press delete
                // handler.
                if (attachment.getId().equalsIgnoreCase("-1")) {
                    TextView name = view.findViewById(R.id.name);

                    deletebtn.setVisibility(View.GONE);
                    name.setText("View Slide");
                    view.findViewById(R.id.progressBar7).setVisibility(View.GONE);


                    imageView.setImageResource(R.drawable.lesson_note);
                    imageView.setVisibility(View.VISIBLE);
                    return;
                }
                if (attachment.getType().equalsIgnoreCase("IMAGE")) {
                    loadPhoto(attachment, imageView, view.findViewById(R.id.progressBar7));
                }

                deletebtn.setVisibility(View.GONE);
                imageView.setOnLongClickListener(v -> {
                    if (attachment.isImage()) {
                        vibrate();
                        showAlert("Delete this photo?", "DELETE", "CANCEL", new OnAlertButtonClickListener() {
                            @Override
                            public void onSelect() {
                                deletePhoto(attachment);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                    return true;
                });
            }
        };
        // Both lists share the adapter and the slide list, so a change in one appears in the other
        // after notifyDataSetChanged.
        recyclerView.setAdapter(dynamicRecyclerAdapter);
        recyclerView2.setAdapter(dynamicRecyclerAdapter);
        recyclerView.setLayoutManager(dynamicRecyclerAdapter.getVerticalLayoutManager());
        recyclerView2.setLayoutManager(dynamicRecyclerAdapter.getHorizontalLayoutManager());


    }


    /**
     * Images already on the server and not uploaded in this session load from their web URL with a
     * blur placeholder, and the loader is hidden on success or error. Every other image loads from
     * its local file, and the loader is hidden right away without waiting for the load.
     */
    final void loadPhoto(Attachment attachment, ImageView photoview, ProgressBar loader) {
        if (loader != null)
            loader.setVisibility(View.VISIBLE);
        Log.d("ssdfasdfasdfasdf","loading image????"+attachment.isUploaded()+">>>"+attachment.getRecentlyUploaded()+">>>"+Image.checkHttp(attachment.getFilePath()));
        if (attachment.isUploaded() && !attachment.getRecentlyUploaded()) {
            Log.d("ssdfasdfasdfasdf","<<<loading image????"+Image.checkHttp(attachment.getImageUrl()));
            global.loadWebImage(photoview, Image.checkHttp(attachment.getImageUrl()), getInstance(), new Callback() {
                @Override
                public void onSuccess() {
                    if (loader != null)
                        loader.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    if (loader != null)
                        loader.setVisibility(View.GONE);
                }

            }, R.drawable.one_direction_blur);
        } else {
            GlideApp
                    .with(getInstance())
                    .load(new File(attachment.getFilePath()))
                    .into(photoview);
            if (loader != null)
                loader.setVisibility(View.GONE);
        }

    }

    final void deletePhoto(Attachment attachment) {
        // An uploaded photo is removed from the list only after the server replies "OK"; a
        // local-only photo is removed at once.
        if (attachment.isUploaded()) {
            InternetReader internetReader = new InternetReader(this);
            internetReader.setUrl("functions.php?deleteslideimage=true");
            internetReader.addParams("id", attachment.getId());
            internetReader.setShowProgress(true);
            internetReader.setProgressMessage("Removing photo");
            internetReader.setOnInternetCompleteListener(line -> {
                if (line.equalsIgnoreCase("OK")) {
                    attachments.remove(attachment);
                    dynamicRecyclerAdapter.notifyDataSetChanged();
                }
            });
            internetReader.setOnErrorListener(error -> toast("Could not connect"));
            internetReader.start();
        } else {
            attachments.remove(attachment);
            dynamicRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the target and adds the image slides in order. The same objects are shared, so flags
     * set during upload are also seen through attachments.
     */
    void copyImageAttachments(ArrayList<Attachment> target) {
        target.clear();
        for (Attachment attachment : attachments) {
            if (attachment.isImage())
                target.add(attachment);
        }
    }

    /**
     * Rebuilds the slide list from the text. Image slides are kept aside, the text is split into
     * trimmed non-blank parts, and each part becomes a text slide. The images are appended after
     * them and the last slide is selected. For example, "Intro\n\nBody" with one photo gives
     * Intro, Body, then the photo. Each fallback split is tried only when the previous one gave
     * fewer than two parts.
     */
    private void processContent(String content) {
        copyImageAttachments(imagesArrayList);
        attachments.clear();
        // Split the text into slides on blank lines, falling back to single line breaks
        String[] splitContent = Global.split(content, "\n\n");
        if (splitContent.length < 2)
            splitContent = Global.split(content, "\r\r");
        if (splitContent.length < 2)
            splitContent = Global.split(content, "\n");
        if (splitContent.length < 2)
            splitContent = Global.split(content, "\r");
        for (String part : splitContent) {
            if (part.trim().length() > 0)
                attachments.add(new Attachment(part.trim(), "-1"));
        }
        // Image slides always come after all text slides, whatever order they were added in.
        attachments.addAll(imagesArrayList);
        try {
            // On an empty list this indexes -1 and the exception is ignored.
            attachments.get(attachments.size()-1).setIsSelected(true);
        }catch (Exception ex){

        }
        dynamicRecyclerAdapter.notifyDataSetChanged();
        // Becomes -1 when the list is empty; the scroll and display steps below are each wrapped
        // so that case is ignored.
        currentSlidePosition = attachments.size() - 1;
        try {
            recyclerView.smoothScrollToPosition(currentSlidePosition);
        } catch (Exception e) {

        }
        try {
            lessonnote.setText(attachments.get(attachments.size() - 1).getName());
        } catch (Exception exe) {

        }
        try {
            currentWhiteBoard.showText(attachments.get(attachments.size() - 1).getName());
        } catch (Exception attachmentException) {

        }

        refrshCounter();

    }

    private void refrshCounter() {
        TextView slidecount=findViewById(R.id.slidecount);
        // For example, five slides shows "Slides - (5)".
        slidecount.setText("Slides - ("+attachments.size() + ")");
    }
    /**
     * Negative positions are ignored. Any other position must be below the list size, since the
     * lookups outside the try blocks are not guarded. Selects the slide, scrolls both lists to it,
     * and shows it as an image or as text in the main view and on the whiteboard.
     */
    void moveSlide(int position) {
        if (position<0)
            return;
        currentSlidePosition = position;
        clearSelections();
        attachments.get(position).setIsSelected(true);
        dynamicRecyclerAdapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(position);
        recyclerView2.smoothScrollToPosition(position);


        try {
            lessonnote.setText(attachments.get(position).getName());
        } catch (Exception exe) {

        }

        Attachment targetAttachment = attachments.get(position);
        if (targetAttachment.isImage()) {
            loadPhoto(targetAttachment, imagerx, findViewById(R.id.progressBar7));
            imagerx.setVisibility(View.VISIBLE);
            lessonnote.setVisibility(View.GONE);
            try {
                currentWhiteBoard.showImage(attachments.get(position));
            } catch (Exception attachmentException) {

            }
        } else {
            imagerx.setVisibility(View.GONE);
            lessonnote.setVisibility(View.VISIBLE);
            try {
                currentWhiteBoard.showText(attachments.get(position).getName());
            } catch (Exception attachmentException) {

            }
        }

    }

    /**
     * With no slides, the title becomes the content, so the recording has at least one text slide.
     * Recording starts only when no call is active and the microphone is free. WORD and PDF
     * lessons open the portrait recorder, and the note id and text are passed along.
     */
    void showRecorder() {
        if (attachments.size() < 1) {
            // setText already runs processContent through the text watcher; the direct call that
            // follows rebuilds the same list again.
            content.setText(lesson_title.getText());
            processContent(lesson_title.getText().toString());
        }
        if (!SmartLessonRecorderActivity.isCallActive(getInstance()) && SmartLessonRecorderActivity.getMicrophoneAvailable(getInstance())) {

            Intent portraitModeIntent = new Intent(this, SmartLessonRecorderActivity.class);
            if (currentDocType.equalsIgnoreCase("WORD") || currentDocType.equalsIgnoreCase("PDF"))
                portraitModeIntent = new Intent(this, PortraitSmartLessonRecorderActivity.class);

            portraitModeIntent.putExtra("title", "New Recording");
            portraitModeIntent.putExtra("groupid", getIntent().getStringExtra("groupid"));
            portraitModeIntent.putExtra("tabid", getIntent().getStringExtra("tabid"));
            portraitModeIntent.putExtra("noteid", noteid);
            portraitModeIntent.putExtra("content", content.getText().toString());
            startActivity(portraitModeIntent);
        } else
            toast("Unable to start recording. Mic is in use");

    }


    @Override
    public void onResume() {
        super.onResume();
        // Opened on every resume, matching the close in onPause.
        camera.open();
    }

    @Override
    protected void onPause() {
        // The camera is closed before super.onPause runs.
        camera.close();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        camera.destroy();
    }


    @Override
    public void onBackPressed() {
        // While the whiteboard is open, back asks to close it and does not leave the screen.
        if (board.getVisibility() == View.VISIBLE) {

            showAlert("Close whiteboard?", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    board.setVisibility(View.GONE);
                    TouchDrawView.saveBoardClose();
                    setNavigationVisibility();
                    invalidateOptionsMenu();
                }

                @Override
                public void onCancel() {

                }
            }, "CLOSE", "CANCEL");

        } else {
            // When there is a title and at least one slide, choosing save leaves only after the
            // save callback fires. Exit leaves at once.
            if (lesson_title.length() > 0 && attachments.size() > 0) {
                showAlert("Save changes before leaving?", "SAVE", "EXIT", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        saveDraft(response -> {
                            finish();
                        });
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
            } else
                finish();
        }
    }

    @Override
    public void onProgress(Context context, final UploadInfo uploadInfo) {
        final int prog = uploadInfo.getProgressPercent();
        runOnUiThread(() -> pDialog.setProgress(prog));

    }
    @Override
    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
        pDialog.dismiss();
        uploadReader.onErrorListener.onError("Could not upload. Please try again");
    }
    @Override
    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
        uploadReader.onInternetCompleteListener.OnInternetComplete(serverResponse.getBodyAsString());
    }
    @Override
    public void onCancelled(Context context, UploadInfo uploadInfo) {
    }
}
