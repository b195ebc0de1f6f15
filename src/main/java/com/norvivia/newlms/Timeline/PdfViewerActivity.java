/*
 * Shows a PDF in a horizontal pager, rendering each page to a bitmap on demand with PdfRenderer
 * through the IShowPage callback showPage. The path comes from the "file" extra. Unless "isdec" is
 * true, VideoDownloader first decrypts it to another file. When the file is ready, the renderer is
 * opened and the pager adapter is built from its page count, starting at the page index restored
 * from saved state. If the post's second attachment is audio, a player is shown. It plays the
 * downloaded file after decrypting it, or first downloads it with PdfAudioDownloadTask. onDestroy
 * deletes decryptedFile and closes the page, renderer and descriptor.
 */
package com.norvivia.newlms.Timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.pdfviewer.IShowPage;
import com.github.pdfviewer.PDFAdapter;
import com.github.pdfviewer.PDFViewPager;
import com.norvivia.newlms.Groups.AudioPlayerActivity;
import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.Attachment;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnStreamProgressChangedListener;
import com.norvivia.newlms.Utils.VideoDownloader;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PdfViewerActivity extends AudioPlayerActivity implements IShowPage {
    /**
     * Bundle key used to keep the shown page across activity recreation.
     */
    private static final String STATE_CURRENT_PAGE_INDEX = "current_page_index";

    /**
     * File descriptor of the PDF.
     */
    private ParcelFileDescriptor mFileDescriptor;

    private PdfRenderer mPdfRenderer;

    /**
     * Page that is currently shown on the screen.
     */
    private PdfRenderer.Page mCurrentPage;
    private PDFViewPager pdfviewpager;
    /**
     * Starts at 0 and is replaced by the saved index in onCreate; setUpViewPager opens the pager
     * at it.
     */
    private int mPageIndex;
    /**
     * Parsed from the "data" extra; it stays null if parsing fails, and setUpAudio then keeps the
     * player hidden.
     */
    Post post;

    private PDFAdapter adapter;
    /**
     * Public so PdfAudioDownloadTask can hide it when a download fails or progresses.
     */
    public SmoothProgressBar mProgressBar;
    /**
     * Determinate bar driven by the download percentage in PdfAudioDownloadTask.
     */
    public ProgressBar progressBar;
    /**
     * Set just before the ready listener runs; openRenderer reads its path.
     */
    File decryptedFile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);

        pdfviewpager = findViewById(R.id.pdfviewfpager);
        pdfviewpager.setSwipeOrientation(LinearLayout.HORIZONTAL);
        mPageIndex = 0;
        if (null != savedInstanceState) {
            mPageIndex = savedInstanceState.getInt(STATE_CURRENT_PAGE_INDEX, 0);
        }
        // Runs once the file to show is known. openRenderer must come first because setUpViewPager
        // reads the page count from mPdfRenderer. Either IOException shows the message and closes
        // the activity.
        loadExtras((o)->{
            try {
                openRenderer(this);
                setUpViewPager();
            } catch (FileNotFoundException e) {
                Toast.makeText(PdfViewerActivity.this, "Error! " + e.getMessage(), Toast.LENGTH_SHORT).show();
                finish();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(PdfViewerActivity.this, "Error! " + e.getMessage(), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
    String filePath;
    private void loadExtras(OnActionCompleteListener listener) {
        // Path of the file to show; it is read again by the log line and the decrypt call below.
        filePath=getIntent().getStringExtra("file");
        mProgressBar = (SmoothProgressBar) findViewById(com.norvivia.app.diction.R.id.progress);
        progressBar = (ProgressBar) findViewById(R.id.progressBar4);
        setTitle(getIntent().getStringExtra("title"));
        try {
            post=new Post(getIntent().getStringExtra("data"));
        } catch (Exception d) {

        }

        Log.d("adfasdfasfdas","file path is "+filePath+">>>"+new File(filePath).exists());
        // The listener runs later on the UI thread; setUpAudio below runs before the renderer is
        // opened. If the viewer was closed meanwhile, the copy is deleted and nothing is opened.
        if(!getIntent().getBooleanExtra("isdec",false)) VideoDownloader.getInstance().decryptFile(new File(filePath), (o)->{
            runOnUiThread(()-> {
                if (isDestroyed()) { new File((String) o).delete(); return; }
                Log.d("adfasdfasfdas","dec file path is "+o+">>>");
                try {
                    Log.d("adfasdfasfdas",new File((String) o).exists()+"");
                } catch (Exception e1) {
                }
                try {
                    listener.onComplete(decryptedFile=new File((String) o));
                } catch (Exception e) {
                    Log.d("adfasdfasfdas","error>>>"+e.toString());
                    toast("Could not load file");
                }
            });
        }, new OnStreamProgressChangedListener() {
            @Override
            public void onProgressChanged(int percentage) {
            }

            @Override
            public void onProgressCompleted() {
            }
        });
        else listener.onComplete(decryptedFile=new File(filePath));

        setUpAudio();
    }

     @Override
    public void onStart() {


        super.onStart();


    }

    private void setUpViewPager() {
        // The adapter asks this activity, through showPage, for each page bitmap up to the
        // renderer's page count.
        adapter = new PDFAdapter(this, this, mPdfRenderer.getPageCount());
        pdfviewpager.setAdapter(adapter);
        pdfviewpager.setCurrentItem(mPageIndex);

    }

    /**
     * The player view starts hidden. It is shown only when post has at least two attachments and
     * the one at index 1 has type AUDIO, in any case. Example: [pdf, audio] shows it; [pdf] keeps
     * it hidden.
     */
    private void setUpAudio() {
        View v= findViewById(R.id.audioplayer);
        v.setVisibility(View.GONE);
        if(post !=null && post.getAttachments().size()>1
        && ((Attachment) post.getAttachments().get(1)).getType().equalsIgnoreCase("AUDIO")){
            v.setVisibility(View.VISIBLE);
            TextView songs_title = findViewById(R.id.songs_title);
            songs_title.setText(post.getTitle());
            setUpAudioView();
            Attachment attachment=(Attachment) post.getAttachments().get(1);
            Log.d("asdfasfdasdfasdf","playback path is "+attachment.getDownloadPath().getAbsolutePath());

            findViewById(R.id.play_button).setOnClickListener(v2->{
                File file=attachment.getDownloadPath();
                toast("Loading player");
                mProgressBar.setVisibility(View.VISIBLE);
                // A downloaded file plays at once. Otherwise the state becomes buffering and the
                // background task downloads it, then calls playLocalFile itself.
                if(attachment.isDownloaded()){
                    playLocalFile(post,file);
                }
                else{
                    setMediaBuffering();
                    new PdfAudioDownloadTask(this,attachment).execute();
                    toast("File is downloading. We will notify you once it completes");
                }
            });
        }
    }

    /**
     * decryptFile's callback gives the decrypted path; both progress bars are hidden before
     * playback starts. Package-visible so PdfAudioDownloadTask can call it.
     */
    final void playLocalFile(Post post,File file){
        VideoDownloader.getInstance().decryptFile(file,o->{
            File savedfile=new File((String) o);
            mProgressBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            playAudioFromActivity(post,savedfile.getAbsolutePath(),true);
        });
    }

    @Override
    protected void onDestroy() {
        try {
            try{
                decryptedFile.delete();
            }
            catch (Exception d){

            }
            // Closes the page, then the renderer, then the file descriptor; an IOException is only
            // printed, and super.onDestroy still runs.
            closeRenderer();
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only once a page has been rendered; otherwise the restore falls back to index 0.
        if (null != mCurrentPage) {
            outState.putInt(STATE_CURRENT_PAGE_INDEX, mCurrentPage.getIndex());
        }
    }


    /**
     * Opens PdfRenderer using a file from local storage.
     */
    private void openRenderer(Context context) throws IOException {
        // Opens the prepared file read-only; the descriptor stays open for the renderer's lifetime
        // and is closed in closeRenderer.
        File file = new File(decryptedFile.getAbsolutePath());
        // This is the PdfRenderer we use to render the PDF.
        mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        if (mFileDescriptor != null) {
            mPdfRenderer = new PdfRenderer(mFileDescriptor);
        }
    }

    /**
     * Closes the PdfRenderer and returns resources to the system.
     */
    private void closeRenderer() throws IOException {
        // PdfRenderer requires its open page to be closed before the renderer itself is closed,
        // hence this order.
        if (null != mCurrentPage) {
            mCurrentPage.close();
        }
        if (null != mPdfRenderer) {
            mPdfRenderer.close();
        }
        if (null != mFileDescriptor) {
            mFileDescriptor.close();
        }
    }

    /**
     * Shows the specified page of PDF to the screen.
     * <p>
     *
     * @param index The page index.
     */
    @Override
    public Bitmap showPage(int index) {
        // Out-of-range indexes return null rather than reaching openPage.
        if (mPdfRenderer.getPageCount() <= index) {
            return null;
        }
        // Close the current page before opening another one.
        if (null != mCurrentPage) {
            // PdfRenderer allows only one open page at a time, so openPage would fail if the
            // previous page stayed open.
            mCurrentPage.close();
        }
        // Use `openPage` to open a specific page in PDF.
        mCurrentPage = mPdfRenderer.openPage(index);
        // Important: the destination bitmap must be ARGB (not RGB).
        Bitmap bitmap = Bitmap.createBitmap(mCurrentPage.getWidth(), mCurrentPage.getHeight(), Bitmap.Config.ARGB_8888);

        // Here, we render the page onto the Bitmap.
        // To render a portion of the page, use the second and third parameter. Pass nulls to get the default result.
        // Pass either RENDER_MODE_FOR_DISPLAY or RENDER_MODE_FOR_PRINT for the last parameter.
        mCurrentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // A new bitmap sized to the page is returned on each call. The page itself stays open in
        // mCurrentPage until the next call or closeRenderer.
        return bitmap;
    }
}
