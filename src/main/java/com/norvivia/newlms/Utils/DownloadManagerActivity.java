/*
 * Lists every download known to the shared Fetch client and lets the user pause, resume, retry or
 * start each one from its row. Loading starts in onCreate: the views are found, the adapter is
 * built, and refreshUI triggers loadPage. loadPage asks Fetch for all downloads asynchronously and
 * rebuilds downloadArrayList. Sticky EventBus DownloadEventUpdate events then patch or remove
 * single rows in that same list on the main thread. Row buttons call the DownloadActionListener
 * methods, which forward the download id to Fetch.
 */
package com.norvivia.newlms.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.DownloadActionListener;
import com.norvivia.newlms.Objects.DownloadData;
import com.norvivia.newlms.Objects.DownloadUtils;
import com.norvivia.newlms.Objects.Events.DownloadEventUpdate;
import com.norvivia.newlms.Objects.FetchDownloadManager;
import com.norvivia.newlms.R;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.Status;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadManagerActivity  extends ManagedActivity implements DownloadActionListener {
    Fetch fetch;
    /**
     * Backing list shared by reference with the adapter. It is only ever cleared or mutated in
     * place, never replaced, so the adapter's notify calls always refer to these same items.
     */
    final ArrayList<DownloadData> downloadArrayList = new ArrayList<>();
    DynamicRecyclerAdapter dynamicRecyclerAdapter;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manager);
        setTitle("Download Manager");

        // getInstance is called before the static fetch field is read, and its return value is not
        // kept. The field read next is the client that loadPage and the four action callbacks use.
        FetchDownloadManager.getInstance(this);
        fetch = FetchDownloadManager.fetch;
        setUpActivity();
    }

    private void setUpActivity() {
        recyclerView = findViewById(R.id.recycler);
        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        downloadArrayList.clear();

        TextView textView = findViewById(R.id.empty_top);
        TextView textView1 = findViewById(R.id.empty_bottom);
        textView.setText("No downloads here yet");
        textView1.setText("Tap to refresh");

        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        // The adapter must exist before refreshUI, because loadPage calls notifyDataSetChanged on
        // it straight away.
        setUpRecycler();
        refreshUI();

        // A pull gesture calls loadPage directly, since SwipeRefreshLayout has already shown its
        // own spinner by then.
        swipeRefreshLayout.setOnRefreshListener(() -> loadPage());
    }

    @Override
    public void refreshUI() {
        // Posting queues the work on the view's message queue, so the spinner is switched on and
        // the list reloaded after the current layout work.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadPage();
        });

    }


    void setUpRecycler() {
        // Anonymous adapter whose getView binds one DownloadData to a download_item row.
        // isFiltered always returns false, so no row is ever hidden by a filter string.
        dynamicRecyclerAdapter = new DynamicRecyclerAdapter(this, downloadArrayList) {
            @Override
            public void getView(int position, Object data, View convertView) {
                DownloadData downloadData = (DownloadData) data;
                String urlString = "";
                if (downloadData.getDownload() != null) {
                    urlString = downloadData.getDownload().getUrl();
                }

                Uri uri = Uri.parse(urlString);

                Status status = downloadData.getDownload().getStatus();
                Context context = convertView.getContext();
                TextView titleTextView = convertView.findViewById(R.id.titleTextView);
                TextView statusTextView = convertView.findViewById(R.id.status_TextView);
                ProgressBar progressBar = convertView.findViewById(R.id.progressBar);
                TextView actionTextView = convertView.findViewById(R.id.actionButton);
                TextView progressTextView = convertView.findViewById(R.id.progress_TextView);
                TextView remainingTextView = convertView.findViewById(R.id.remaining_TextView);
                TextView downloadedBytesPerSecondTextView = convertView.findViewById(R.id.downloadSpeedTextView);

                titleTextView.setText(uri.getLastPathSegment());
                // The title shown is the name that NameMapperDatabase returns for the download's
                // URL.
                titleTextView.setText(NameMapperDatabase.getInstance().getName(urlString));

                statusTextView.setText(getStatusString(status));
                int progress = downloadData.getDownload().getProgress();
                // Example: a download whose progress Fetch reports as -1 is shown as 0 on the bar
                // and as 0 in the percent text.
                if (progress == -1) { // Download progress is undetermined at the moment.
                    progress = 0;
                }
                progressBar.setProgress(progress);

                progressTextView.setText(context.getString(R.string.percent_progress, progress));
                // An ETA of -1 and a speed of 0 are both shown as " - " rather than formatted
                // through DownloadUtils.
                if (downloadData.getEta() == -1) {
                    remainingTextView.setText(" - ");
                } else {
                    remainingTextView.setText(DownloadUtils.getETAString(context, downloadData.getEta()));
                }

                if (downloadData.getDownloadedBytesPerSecond() == 0) {
                    downloadedBytesPerSecondTextView.setText(" - ");
                } else {
                    downloadedBytesPerSecondTextView.setText(DownloadUtils.getDownloadSpeedString(context, downloadData.getDownloadedBytesPerSecond()));
                }
                // Rows are recycled, so visibility and enabled state are reset here on every bind
                // before the status switch changes them. Otherwise a row reused from a completed
                // item would stay hidden.
                convertView.findViewById(R.id.manager).setVisibility(View.VISIBLE);
                actionTextView.setVisibility(View.VISIBLE);
                actionTextView.setEnabled(true);
                // The status picks the button label and the Fetch call it makes. Any status not
                // listed, such as REMOVED or NONE, keeps whatever label and listener the recycled
                // view already had.
                switch (status) {
                    case COMPLETED: {
                        actionTextView.setText(R.string.view);
                        // Completed rows hide both the action button and the manager section. The
                        // listener set below shows the file path as a toast on Android M and
                        // later; on older versions it opens the file with ACTION_VIEW and the MIME
                        // type from DownloadUtils.
                        actionTextView.setVisibility(View.GONE);
                        actionTextView.setVisibility(View.GONE);
                        convertView.findViewById(R.id.manager).setVisibility(View.GONE);
                        actionTextView.setOnClickListener(v -> {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Toast.makeText(context, "Downloaded Path:" + downloadData.getDownload().getFile(), Toast.LENGTH_LONG).show();
                            } else {
                                Uri fileUri = Uri.fromFile(new File(downloadData.getDownload().getFile()));
                                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                                viewIntent.setDataAndType(fileUri, DownloadUtils.getMimeType(context, fileUri));
                                context.startActivity(viewIntent);
                            }

                        });
                        break;
                    }
                    case PAUSED: {
                        actionTextView.setText(R.string.resume);
                        actionTextView.setOnClickListener(v -> {
                            // Each action disables its button before calling Fetch. The button is
                            // enabled again only when the row is rebound, for example after an
                            // update event calls notifyItemChanged.
                            actionTextView.setEnabled(false);
                            onResumeDownload(downloadData.getDownload().getId());
                        });
                        break;
                    }
                    case FAILED: {
                        actionTextView.setText(R.string.retry);
                        actionTextView.setOnClickListener(v -> {
                            actionTextView.setEnabled(false);
                            onRetryDownload(downloadData.getDownload().getId());
                        });
                        break;
                    }
                    case DOWNLOADING:
                    case QUEUED: {
                        actionTextView.setText(R.string.pause);
                        actionTextView.setOnClickListener(v -> {
                            actionTextView.setEnabled(false);
                            onPauseDownload(downloadData.getDownload().getId());
                        });
                        break;
                    }
                    // A download that is only ADDED is started through the same resume call as a
                    // paused one.
                    case ADDED: {
                        actionTextView.setText(R.string.download);
                        actionTextView.setOnClickListener(v -> {
                            actionTextView.setEnabled(false);
                            onResumeDownload(downloadData.getDownload().getId());
                        });
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }

            @Override
            public int getLayout() {
                return R.layout.download_item;
            }

            @Override
            public boolean isFiltered(Object data, String filter) {
                return false;
            }
        };
        recyclerView.setAdapter(dynamicRecyclerAdapter);
        recyclerView.setLayoutManager(dynamicRecyclerAdapter.getVerticalLayoutManager());

    }

    /**
     * Maps a Fetch status to its label. Statuses not listed, such as ADDED or DELETED, give
     * "Unknown".
     */
    public String getStatusString(Status status) {
        switch (status) {
            case COMPLETED:
                return "Done";
            case DOWNLOADING:
                return "Downloading";
            case PAUSED:
                return "Paused";
            case QUEUED:
                return "Waiting in Queue";
            case NONE:
                return "Not Queued";
            case FAILED:
                return "Error";
            case REMOVED:
                return "Removed";
            default:
                return "Unknown";
        }
    }


    /**
     * Sticky delivery means the last posted update is also handed over when the activity
     * registers. MAIN mode keeps all changes to the list on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadEventUpdate downloadEventUpdate) {
        Log.d("lasjdhflask", "about to refresh profile view");
        // count tracks the index of the current item. Example: a match on the third row gives
        // count 2, so notifyItemChanged(2) or notifyItemRemoved(2) is called.
        int count = 0;
        for (DownloadData downloadData : downloadArrayList) {
            if (downloadData.getDownload().getRequest().getId() == downloadEventUpdate.getDownload().getId()) {
                switch (downloadEventUpdate.getDownload().getStatus()) {
                    case REMOVED:
                    case DELETED: {
                        // Removing from the list inside the for-each loop is only possible because
                        // the method returns immediately afterwards. Continuing the iteration
                        // would throw ConcurrentModificationException.
                        downloadArrayList.remove(count);
                        dynamicRecyclerAdapter.notifyItemRemoved(count);
                        break;
                    }
                    default: {
                        downloadData.setDownload(downloadEventUpdate.getDownload());
                        downloadData.setEta(downloadEventUpdate.getEtaInMilliSeconds());
                        downloadData.setDownloadedBytesPerSecond(downloadEventUpdate.getDownloadedBytesPerSecond());
                        dynamicRecyclerAdapter.notifyItemChanged(count);
                    }
                }
                // Only the first row with a matching id is updated. If no row matches, the event
                // is ignored.
                return;
            }
            count++;
        }
    }


    private void loadPage() {
        // The list is emptied and the adapter told at once, so the old rows disappear while Fetch
        // loads the current downloads in the background.
        downloadArrayList.clear();
        dynamicRecyclerAdapter.notifyDataSetChanged();
        fetch.getDownloads(downloads -> {
            for (Download download : downloads) {
                downloadArrayList.add(new DownloadData(download));
            }

            dynamicRecyclerAdapter.notifyDataSetChanged();

            // The empty placeholder is updated only after the callback has filled the list, so its
            // state matches the new size.
            loadEmptyLayout();

            swipeRefreshLayout.setRefreshing(false);
        });
    }

    /**
     * Shows the "No downloads here yet" layout exactly when the list has no items.
     */
    private void loadEmptyLayout() {

        if (downloadArrayList.size() > 0) {
            findViewById(R.id.empty_Layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.empty_Layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPauseDownload(int id) {
        fetch.pause(id);
    }

    @Override
    public void onResumeDownload(int id) {
        fetch.resume(id);
    }

    @Override
    public void onRemoveDownload(int id) {
        fetch.remove(id);
    }

    @Override
    public void onRetryDownload(int id) {
        fetch.retry(id);
    }
}
