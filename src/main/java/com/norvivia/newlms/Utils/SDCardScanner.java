/*
 * Searches device storage for the app's content folder and records it in the global state.
 * verifyFolders checks what Global already knows; when the root is missing, it asks for
 * file-picker permission and, once that is granted, starts scanAsyncTask on the UI thread. The
 * task picks a start directory and shows an optional progress dialog, runs scanDirectory in the
 * background, and then either stores the found subject.xml path and marks offline use or shows an
 * alert that leads to the installation guide. showPrompts and the dialog are shared by the outer
 * instance and its tasks.
 */
package com.norvivia.newlms.Utils;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.OfflineStudy.InstallationGuide;
import com.norvivia.newlms.R;

import java.io.File;

public class SDCardScanner {
    private ManagedActivity managedActivity;
    private ProgressDialog pd;
    /**
     * Set by each verifyFolders call and read later by the task, so it controls the toasts and the
     * dialog for the scan that call started.
     */
    private boolean showPrompts = false;

    public SDCardScanner(ManagedActivity managedActivity){
        super();
        this.managedActivity = managedActivity;
        pd = new ProgressDialog(managedActivity);
    }

    private final String MEDIA_PATH2 = Environment.getExternalStorageDirectory().getPath() + "/";

    private final String MEDIA_PATH = "/storage/";

    public String scanDirectory (File directory, int number) {
        if (number == -1) {
            number = 5000;
        }

        if (directory != null) {
            // A number of -1 becomes a limit of 5000. dirCounter is shared by all recursive calls
            // and is checked before it is incremented: starting from 0 with a limit of 5000, calls
            // proceed while the counter runs from 0 to 5000, so at most 5001 directories are
            // visited, after which each call returns "".
            if(dirCounter > number)
            {
                return "";
            }
            dirCounter++;
            // A match needs both a case-insensitive name containing the root name and a pass from
            // isValidFusionDirectory; the returned path points at subject.xml inside it.
            if (directory.getName().toLowerCase().indexOf(Global.getRootName().toLowerCase()) != -1
                && managedActivity.global.isValidFusionDirectory(directory)) {
                return directory.getAbsolutePath() + "/subject.xml";
            }

            File[] fileList = directory.listFiles();

            if(fileList != null && fileList.length > 0){
                // Direct children are checked before any recursion, so a match one level down wins
                // over a deeper match under an earlier sibling.
                for(File file : fileList){
                    if (file.isDirectory()) {
                        if (file.getName().toLowerCase().indexOf(Global.getRootName().toLowerCase()) != -1
                            && managedActivity.global.isValidFusionDirectory(file)) {
                            return file.getAbsolutePath() + "/subject.xml";
                        }
                    }
                }
            }

            //if no valid one was found.. check all the subdirectories
            if(fileList != null && fileList.length > 0){
                // Descends depth-first in listFiles order, and the first non-empty result ends the
                // whole search.
                for(File file : fileList){
                    if (file.isDirectory()) {
                        String rst_dt = scanDirectory (file, number);
                        if (rst_dt != "") {
                            return rst_dt;
                        }
                    }
                }
            }
        }
        return "";
    }

    int dirCounter = 0;

    public void verifyFolders(int dirMax, boolean showPrompts, final SuccessFailActionCompleteListener successFailActionCompleteListener){
        this.showPrompts = showPrompts;
        // When the root is unknown, the scan task reports the result later; a denied permission
        // produces no callback.
        if(!managedActivity.global.rootispresent()){
            managedActivity.getFilePickerPermission(new PermissionRequestListener() {
                @Override
                public void onGranted() {
                    managedActivity.runOnUiThread(() -> new scanAsyncTask(dirMax, successFailActionCompleteListener).execute(""));
                }

                @Override
                public void onDenied() {
                }
            });
        }else if(!managedActivity.global.isvideopresent()){
            if(showPrompts) {
                managedActivity.toast("Folder for videos was not found in memory card.");
            }
            successFailActionCompleteListener.onFail();
        }

        // This check also runs after the branches above; when the root or the video folder is
        // missing, it lands in the else and only calls getVideoTotalSize.
        if(managedActivity.global.rootispresent()
            &&
            managedActivity.global.isvideopresent()
        ){
            if (showPrompts) {
                managedActivity.toast("Memory Card Folders Verified");
            }
            successFailActionCompleteListener.onSuccess();
        }else {
            managedActivity.global.getVideoTotalSize();
        }
    }

    public class scanAsyncTask extends AsyncTask<String, Void, String>
    {
        int dirMax = 1000;
        File rootDir;
        SuccessFailActionCompleteListener successFailActionCompleteListener;

        public scanAsyncTask(int max, SuccessFailActionCompleteListener successFailActionCompleteListener){
            super();
            this.dirMax = max;
            this.successFailActionCompleteListener = successFailActionCompleteListener;
        }
        @Override
        protected void onPreExecute ()
        {
            pd.setMessage("Scanning device for " + managedActivity.getString(R.string.app_name) + " Memory Card");
            pd.setCanceledOnTouchOutside(false);
            pd.setIndeterminate(true);

            try {
                if(showPrompts){
                    pd.show();
                }
            } catch (Exception ex) {

            }

            // The start directory is /storage/ or, if that is absent, external storage; "/" then
            // overrides both whenever it lists at least one entry, and a failure while listing it
            // is caught, which keeps the earlier choice.
            rootDir = new File(MEDIA_PATH);

            if (!rootDir.exists()) {
                rootDir = new File(MEDIA_PATH2);
            }

            try {
                File extra = new File("/");
                if (extra.exists() && extra.list().length > 0) {
                    rootDir = extra;
                }
            }catch(Exception exp){
                //ignore this exception
            }
        }
        @Override
        protected String doInBackground (String... urls)
        {
            return scanDirectory (rootDir, dirMax);
        }
        @Override
        protected void onPostExecute (String result)
        {
            try {
                pd.dismiss();
            } catch (Exception st) {

            }

            String rootName = Global.getRootName();

            // An empty result counts as a miss: failure is reported and the alert is shown even
            // when prompts are off, and its "File Explorer" button opens InstallationGuide.
            if (result.equalsIgnoreCase("")) {
                successFailActionCompleteListener.onFail();

                if(showPrompts) {
                    managedActivity.toast("Folder '" + rootName + "' was not found in your memory card.");
                }
                managedActivity.showAlert("The folder '" + rootName + "' is missing on your memory card. The video tutorials may not work well. Click on File Explorer button to locate it, if you are sure it is available.", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        managedActivity.startActivity(InstallationGuide.class);
                    }

                    @Override
                    public void onCancel() {

                    }
                },"File Explorer","No");
            } else {
                //found the root
                if (showPrompts) {
                    managedActivity.toast("Scan Complete! Memory card has been detected.");
                }
                // The stored root is the subject.xml path that scanDirectory returned, not the
                // folder itself.
                managedActivity.global.setRoot(result);
                managedActivity.global.saverec("useoffline", "true");

                successFailActionCompleteListener.onSuccess();
            }
        }
    }
}
