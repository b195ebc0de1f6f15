/*
 * Shows setup steps and a folder browser that lists only visible subfolders. Once storage
 * permission is granted, the browser starts at a volume holding the card folder, and each tap
 * replaces the listed folders. Selecting hands the current folder's path to Global.setFusionPath.
 * Its callback either switches the app to offline use and closes the screen, or shows its message.
 * The folders list and the adapter's names are rebuilt together, so list positions map straight to
 * folders.
 */
package com.norvivia.newlms.OfflineStudy;

import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Objects.StorageUtil;
import com.norvivia.newlms.R;
import com.norvivia.newlms.Utils.PermissionRequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * How to set up the e-Learning memory card, and a folder browser to point the app at the card's
 * folder when the scan did not find it: the user walks to the "<root name>" folder (the one that
 * holds Videos and subject.xml) and selects it; Global.setFusionPath checks and saves it.
 */
public class InstallationGuide extends ManagedActivity {
    TextView currentPath;
    ListView folderList;
    File currentFolder;
    final ArrayList<File> folders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installation_guide);
        setTitle("Memory Card Set Up");
        String rootName = Global.getRootName();
        ((TextView) findViewById(R.id.guide_text)).setText(
                "1. Insert the e-Learning memory card into your device.\n"
                        + "2. Make sure the folder '" + rootName + "' is on the card: it holds the folder 'Videos' and the file 'subject.xml'.\n"
                        + "3. Browse below to the folder '" + rootName + "' and tap 'Use this folder'.");
        currentPath = findViewById(R.id.current_path);
        folderList = findViewById(R.id.folder_list);
        // Positions index folders, which openFolder fills in the same order as the names shown.
        folderList.setOnItemClickListener((parent, view, position, id) -> openFolder(folders.get(position)));
        Button select = findViewById(R.id.select_folder);
        select.setOnClickListener(v -> selectCurrentFolder());
        findViewById(R.id.folder_up).setOnClickListener(v -> {
            // Up does nothing before the first folder opens, and at the file-system root, where
            // getParentFile is null.
            if (currentFolder != null && currentFolder.getParentFile() != null) {
                openFolder(currentFolder.getParentFile());
            }
        });

        // The browser stays empty until permission is granted. If permission is denied,
        // currentFolder stays null, so the select button does nothing.
        getFilePickerPermission(new PermissionRequestListener() {
            @Override
            public void onGranted() {
                openFolder(getStartFolder());
            }

            @Override
            public void onDenied() {
                toast("Storage permission is needed to locate the memory card");
            }
        });
    }

    /**
     * The first storage volume that has the card folder, otherwise the primary storage.
     */
    File getStartFolder() {
        try {
            for (String volume : StorageUtil.getStorageDirectories(this)) {
                // The check looks for the root-name folder under each volume, but the volume root
                // itself is returned, so the user still taps into that folder.
                if (new File(volume, Global.getRootName()).exists()) {
                    return new File(volume);
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when no volume has the folder or when the lookup threw.
        return Environment.getExternalStorageDirectory();
    }

    void openFolder(File folder) {
        File[] children = folder.listFiles();
        // listFiles returns null for unreadable paths and for non-folders; the current folder and
        // the list are then left unchanged.
        if (children == null) {
            toast("This folder cannot be opened");
            return;
        }
        currentFolder = folder;
        currentPath.setText(folder.getAbsolutePath());
        folders.clear();
        // File objects sort by path, which within one folder orders them by name.
        Arrays.sort(children);
        ArrayList<String> names = new ArrayList<>();
        for (File child : children) {
            // Files and hidden folders are left out of both lists.
            if (child.isDirectory() && !child.isHidden()) {
                folders.add(child);
                names.add(child.getName());
            }
        }
        folderList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    void selectCurrentFolder() {
        if (currentFolder == null) {
            return;
        }
        global.setFusionPath(currentFolder.getAbsolutePath(), (message, isAdd) -> {
            if (isAdd) {
                // Only an accepted folder switches on offline use; after a rejection the screen
                // stays open with the message shown.
                global.saverec("useoffline", "true");
                toast(message);
                finish();
            } else {
                showalert(message);
            }
        });
    }
}
