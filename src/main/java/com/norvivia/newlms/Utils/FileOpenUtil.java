package com.norvivia.newlms.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.norvivia.newlms.Objects.Post;
import com.norvivia.newlms.Timeline.PdfViewerActivity;

import java.io.File;

/**
 * Opens a plain (already decrypted) file: a PDF in the app's own reader, anything else in the viewer the
 * system offers for its type, through a content URI of the app's FileProvider that it may read.
 */
public class FileOpenUtil {

    public static void openFileUtil(Context context, File file, Post post) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase();
        Intent intent;
        if (extension.equals("pdf")) {
            intent = new Intent(context, PdfViewerActivity.class);
            intent.putExtra("file", file.getAbsolutePath());
            intent.putExtra("isdec", true);
            intent.putExtra("title", post == null ? file.getName() : post.getTitle());
            if (post != null) intent.putExtra("data", post.toString());
        } else {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(contentUri(context, file), type == null ? "*/*" : type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The file as a content URI of the app's FileProvider, which another app may read with a read grant. */
    public static Uri contentUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
