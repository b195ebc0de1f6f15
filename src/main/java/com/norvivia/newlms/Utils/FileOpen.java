/*
 * Opens local files by passing them, with an optional Post, to FileOpenUtil.openFileUtil.
 * Encrypted files are first decrypted by VideoDownloader, whose callback receives the decrypted
 * file's path as a string and opens that file instead.
 */
package com.norvivia.newlms.Utils;

import android.content.Context;

import com.norvivia.newlms.Objects.Post;

import java.io.File;

public class FileOpen {
    static Context appcontext;

    public static void openFileEncrypted(Context context, File file){
        openFileEncrypted(context, file, null);
    }
    public static void openFileEncrypted(Context context, File file, Post post){
        // appcontext is static, so each call replaces the context stored by the one before it.
        appcontext = context;
        VideoDownloader.getInstance().decryptFile(file, s -> {
            try {
                openFile(context, new File((String) s), post);
            }catch (Exception ex){
            }
        });
    }
    public static void openFile(Context context, File file){
        openFile( context, file,null);
    }
    public static void openFile(Context context, File file, Post post){
        FileOpenUtil.openFileUtil(context, file, post);
    }
}
