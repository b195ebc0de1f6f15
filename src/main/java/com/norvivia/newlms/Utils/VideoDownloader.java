/*
 * Encrypts video files in place and decrypts them into the app's cache directory, using ciphers
 * from VideoStreamingServer and reporting through OnActionCompleteListener callbacks. The public
 * encrypt and decrypt methods first ask ManagedActivity for file permission; only when it is
 * granted do they start an AsyncTask that streams the file through a CipherOutputStream in 1 MiB
 * chunks. Decryption records its output path in the shared static decryptPath, which deleteFile
 * later removes. Both tasks drop a .NOMEDIA file beside their output once they finish.
 */
package com.norvivia.newlms.Utils;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.VideoPlayers.Video;
import com.norvivia.streamingplayer.VideoStreamingServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.CipherOutputStream;

public class VideoDownloader {
    /**
     * Name of the decrypted cache file; each HttpDecryptAsyncTask resets it to ".inf" and appends
     * the source extension, so it is shared state across all decryptions.
     */
    public static String fName=".inf";
    static VideoDownloader videoDownloader;

    /**
     * Lazily creates the single shared instance on first call and returns that same object
     * afterwards.
     */
    public static VideoDownloader getInstance() {
        if (videoDownloader==null)
            videoDownloader=new VideoDownloader();

        return videoDownloader;
    }
    public void downloadVideo(ManagedActivity managedActivity, Video video, OnActionCompleteListener onActionCompleteListener){
        Log.d("xxxxx","downloading "+video.getUrl());
        Log.d("xxxxx","saving "+video.getSubFolderAndFileName());
    }

    /**
     * Reports completion with null before encryption starts, then encrypts the file under the
     * public "Fusion" directory with an empty callback, so the caller is never told when
     * encryption ends.
     */
    private void onVideoDownloaded(OnActionCompleteListener onActionCompleteListener,Video video, Object o) {
        onActionCompleteListener.onComplete(null);
        File downloadedFile =  new File(Environment.getExternalStoragePublicDirectory("Fusion"),video.getSubFolderAndFileName());
        File encryptedDestinationFile =  new File(Environment.getExternalStoragePublicDirectory("Fusion"),video.getSubFolderAndFileName()+".fuv");

        encryptFile(downloadedFile,o1->{
        });

    }

    /**
     * Same as the three-argument overload, with a progress listener that ignores every event.
     */
    public void decryptFile(File myFile, OnActionCompleteListener onActionCompleteListener) {
        decryptFile(myFile,onActionCompleteListener,new OnStreamProgressChangedListener() {
            @Override
            public void onProgressCompleted() {

            }

            @Override
            public void onProgressChanged(int progress) {

            }
        });

    }

    /**
     * Nothing runs unless permission is granted; on denial neither listener is called.
     * Thread.run() is invoked directly, so the task's execute() call happens on the calling
     * thread.
     */
    public void decryptFile(final File myFile, final OnActionCompleteListener onActionCompleteListener, final OnStreamProgressChangedListener onStreamProgressChangedListener) {
        ManagedActivity.getInstance().getFilePickerPermission(new PermissionRequestListener() {
            @Override
            public void onGranted() {
                new Thread(() -> new HttpDecryptAsyncTask(myFile, onActionCompleteListener, onStreamProgressChangedListener).execute(myFile.getAbsolutePath())).run();

            }

            @Override
            public void onDenied() {

            }
        });

    }

    /**
     * Set by each HttpDecryptAsyncTask constructor; it holds only the most recent decryption
     * target.
     */
    static String decryptPath;
    /**
     * On denial onEncryptedListener is never called.
     */
    public void encryptFile(final File myFile, final OnActionCompleteListener onEncryptedListener) {
        ManagedActivity.getInstance().getFilePickerPermission(new PermissionRequestListener() {
            @Override
            public void onGranted() {
                new VideoDownloader.HttpEncryptAsyncTask(myFile, onEncryptedListener).execute(myFile.getAbsolutePath());

            }

            @Override
            public void onDenied() {

            }
        });

    }
    /**
     * Removes the file from the most recent decryption; any failure is swallowed, and nothing
     * happens beyond a log line if no decryption has been set up yet.
     */
    public void deleteFile(){
        if (decryptPath!=null) {
            try {
                new File(decryptPath).delete();
            }catch (Exception e){

            }
        }
        else{
            Log.d("sfdsfdasfasf","deleting....null");
        }
    }
    /**
     * Puts a .NOMEDIA marker in the parent of the given file when that parent is a directory; an
     * existing marker or an IOException is silently ignored.
     */
    private void createNoMedia(File file){
        File absoluteFile=file;
        File parentFile = absoluteFile.getParentFile();
        if (parentFile.isDirectory()){
            File noMediaFile= new File(parentFile,".NOMEDIA");
            try {
                noMediaFile.createNewFile();
            } catch (IOException e) {
            }
        }

    }
    /**
     * Encrypts a file into a sibling ".fuf" file, then swaps it into the original's name so the
     * plaintext is replaced by ciphertext at the same path.
     */
    private class HttpEncryptAsyncTask extends AsyncTask<String,String,String> {
        String originalFile;
        String encryptPath;
        OnActionCompleteListener onEncrypted;
        OnStreamProgressChangedListener onProgressListener;

        public HttpEncryptAsyncTask(File myFile, OnActionCompleteListener onEncryptedListener) {
            this(myFile,onEncryptedListener,new OnStreamProgressChangedListener() {
                @Override
                public void onProgressCompleted() {

                }

                @Override
                public void onProgressChanged(int progress) {

                }
            });
        }

        /**
         * The ".fuf" path is fixed here from the constructor's file; the path later passed to
         * execute() is what actually gets read.
         */
        public HttpEncryptAsyncTask(File myFile, OnActionCompleteListener onEncryptedListener, OnStreamProgressChangedListener onStreamProgressChangedListener) {
            encryptPath= myFile.getAbsolutePath()+".fuf";
            this.onEncrypted =onEncryptedListener;
            onProgressListener = onStreamProgressChangedListener;
        }

        /**
         * On failure the partial ".fuf" output is deleted and null tells onPostExecute to stop. On
         * success the plaintext is renamed to "<name>.flx" so the original name is free for the
         * encrypted file.
         */
        @Override
        protected String doInBackground(String... ff) {
            originalFile=ff[0];
            if (writeCipher(ff[0])==null) {
                new File(encryptPath).delete();
                return null;
            }
            File enc=new File(originalFile+".flx");
            File normal=new File(originalFile);
            normal.renameTo(enc);
            originalFile=enc.getAbsolutePath();


            return ff[0];
        }





        /**
         * Returns "" on success and null if opening, reading, writing or closing throws; the
         * caller only checks for null.
         */
        public String writeCipher(String file) {
            String p="";
            File fui=new File(encryptPath);
            if (!fui.exists())
                try {
                    fui.createNewFile();
                } catch (Exception e) {
                }
            try {

                InputStream in = new FileInputStream(file);

                byte[] buf = new byte[1024 * 1024];
                // Output is encrypted with VideoStreamingServer.getEncCipher() as it is written.
                OutputStream os = new CipherOutputStream(new FileOutputStream(encryptPath), VideoStreamingServer.getEncCipher());

                int byteReadT=0;
                int x;
                while ((x =in.read(buf))!= -1) {
                    os.write(buf, 0, x);
                    byteReadT+=x;
                    // Progress is bytes read times 100 divided by the current length of the output
                    // file; for example 3145728 read with a 6291456-byte output gives 50.
                    // onProgressUpdate is called directly, so the listener runs on the worker
                    // thread.
                    onProgressUpdate(String.valueOf((int) (byteReadT * (long) 100/ fui.length())));
                }
                os.close();
                in.close();
                return p;
            }catch (Exception e){

            }
            return null;
        }



        /**
         * Renames the ".fuf" file to the original name, recovered by stripping ".flx" from
         * originalFile, then deletes the ".flx" plaintext. The listener receives the ".fuf" path,
         * which no longer exists after the rename.
         */
        @Override
        protected void onPostExecute(String s) {
            if (s==null)
                return;
            File enc=new File(encryptPath);
            File normal=new File(originalFile.replace(".flx",""));
            enc.renameTo(normal);
            new File(originalFile).delete();
            Log.d("asdlfkjadf","done with "+originalFile+">>>>"+encryptPath+">>>"+normal.getAbsolutePath());
            createNoMedia(new File(encryptPath));
            onEncrypted.onComplete(encryptPath);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            onProgressListener.onProgressChanged(Application.getIntegerValue(values[0]));
        }
    }
    /**
     * Decrypts a file into the app cache at decryptPath, overwriting any earlier output that has
     * the same extension.
     */
    private class HttpDecryptAsyncTask extends AsyncTask<String,String,String> {
        OnActionCompleteListener onActionCompleteListener;
        String originalFile;

        OnStreamProgressChangedListener onProgressListener;

        /**
         * Sets the static fName and decryptPath, so a later task changes what deleteFile removes.
         * If extractRelevantExtension returns "mp4", the cache file is named ".inf.mp4".
         */
        public HttpDecryptAsyncTask(File myFile,OnActionCompleteListener onActionCompleteListener1, OnStreamProgressChangedListener onProgressListener1) {
            fName=".inf";
            fName+="."+ FileManager.extractRelevantExtension(myFile.getAbsolutePath());
            File f=Application.getInstance().getCacheDir();
            // empty folders are made in shared storage; the decrypted file goes to the app's private cache dir
        Environment.getExternalStoragePublicDirectory("Music/"+"xsdfgsdff/"+"kjsldkfj/"+"ljfh/"+"lfjglskdjf/").mkdirs();
        Environment.getExternalStoragePublicDirectory("Music/"+"xsdfgsdff/"+"kjsldkfj/"+"ljfh/"+"asdflkjl/").mkdirs();
        Environment.getExternalStoragePublicDirectory("Music/"+"xsdfgsdff/"+"kjsldkfj/"+"ljfh/"+"khjwhe/").mkdirs();
        Environment.getExternalStoragePublicDirectory("Music/"+"xsdfgsdff/"+"kjsldkfj/"+"ljfh/"+"weqweri/").mkdirs();
        Environment.getExternalStoragePublicDirectory("Music/"+"xsdfgsdff/"+"kjsldkfj/"+"ljfh/"+"qweouiu/").mkdirs();
        Environment.getExternalStoragePublicDirectory("Music/"+"xsdfgsdff/"+"kjsldkfj/"+"ljfh/"+"oioueroi/").mkdirs();
        Environment.getExternalStoragePublicDirectory("Music/"+"xsdfgsdff/"+"kjsldkfj/"+"ljfh/"+"oioueroitiu/").mkdirs();
        Environment.getExternalStoragePublicDirectory("Music/"+"xsdfgsdff/"+"kjsldkfj/"+"ljfh/"+"asdasdfa/").mkdirs();
        Environment.getExternalStoragePublicDirectory("Music/"+"xsdfgsdff/"+"kjsldkfj/"+"ljfh/"+"bdsdjsh/").mkdirs();
        Environment.getExternalStoragePublicDirectory("Music/"+"xsdfgsdff/"+"kjsldkfj/"+"qwehqkjh/"+"bdsdjsh/").mkdirs();
        Environment.getExternalStoragePublicDirectory("Music/"+"xsdfgsdff/"+"kjsldkfj/"+"asdasdkjh/"+"bdsdjsh/").mkdirs();
        Environment.getExternalStoragePublicDirectory("Music/"+"xsdfgsdff/"+"kjsldkfj/"+"asdjhrwr/"+"bdsdjsh/").mkdirs();
        Environment.getExternalStoragePublicDirectory("Music/"+"xsdfgsdff/"+"kjsldkfj/"+"bsbdnabsd/"+"bdsdjsh/").mkdirs();
        Environment.getExternalStoragePublicDirectory("Music/"+"xsdfgsdff/"+"kjsldkfj/"+"cjsdhjah/"+"bdsdjsh/").mkdirs();
        Environment.getExternalStoragePublicDirectory("Music/"+"xsdfgsdff/"+"jwhekjewh/"+"cjsdhjah/"+"bdsdjsh/").mkdirs();
        Environment.getExternalStoragePublicDirectory("Music/"+"xsdfgsdff/"+"asqqweqw/"+"cjsdhjah/"+"bdsdjsh/").mkdirs();
        Environment.getExternalStoragePublicDirectory("Music/"+"qeqweqwe/"+"asqqweqw/"+"cjsdhjah/"+"bdsdjsh/").mkdirs();
        Environment.getExternalStoragePublicDirectory("Music/"+"asdnmasdmb/"+"asqqweqw/"+"cjsdhjah/"+"bdsdjsh/").mkdirs();
        Environment.getExternalStoragePublicDirectory("Music/"+"basdaskdjflj/"+"asqqweqw/"+"cjsdhjah/"+"bdsdjsh/").mkdirs();
            // The path is computed before the cache directory is created; only the mkdirs below
            // guarantees that directory exists.
            decryptPath = new File(f,fName).getAbsolutePath();

            if (!f.exists()){

                f.mkdirs();
            }
            onActionCompleteListener=onActionCompleteListener1;
            onProgressListener=onProgressListener1;

            Log.d("asflkjadfsklasjf","about to start decrytion "+"");
        }

        /**
         * Returns the input path whatever writeCipher does, so onPostExecute always runs its
         * completion steps.
         */
        @Override
        protected String doInBackground(String... ff) {
            originalFile=ff[0];
            writeCipher(ff[0]);
            return ff[0];

        }

        @Override
        protected void onProgressUpdate(String... values) {
            Log.d("asflkjadfsklasjf","decryoting "+values[0]);
            onProgressListener.onProgressChanged(Application.getIntegerValue(values[0]));
        }

        /**
         * Unlike the encrypt version, errors are only logged and "" is returned either way, so a
         * failed decryption still reports success.
         */
        public String writeCipher(String s) {
            String path="";
            File fui=new File(decryptPath);
            if (!fui.exists())
                try {
                    fui.createNewFile();
                } catch (Exception e) {
                }
            Log.d("asflkjadfsklasjf","about to decrypt "+s);
            try {


                InputStream in = new FileInputStream(s);

                byte[] buf = new byte[1024 * 1024];
                // Output passes through VideoStreamingServer.getCipher() as it is written.
                OutputStream os = new CipherOutputStream(new FileOutputStream(decryptPath), VideoStreamingServer.getCipher());

                int byteReadT=0;
                int x;
                while ((x =in.read(buf))!= -1) {
                    os.write(buf, 0, x);
                    byteReadT+=x;
                    // Uses the same progress formula as encryption: bytes read times 100 divided
                    // by the growing length of the output file.
                    onProgressUpdate(String.valueOf((int) (byteReadT * (long) 100 / fui.length())));
                }
                os.close();


                in.close();
                return path;
            }catch (Exception e){

                Log.d("asflkjadfsklasjf","about to cast error"+e.toString());
            }
            return path;
        }



        /**
         * Marks the cache directory with .NOMEDIA and hands decryptPath to the listener.
         */
        @Override
        protected void onPostExecute(String s) {

            createNoMedia(new File(decryptPath));
            onActionCompleteListener.onComplete(decryptPath);
        }
    }
}
