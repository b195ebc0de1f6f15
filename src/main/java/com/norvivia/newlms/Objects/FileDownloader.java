/*
 * Downloads a file from a URL once the activity grants file-picker permission, then hands the
 * caller the saved file's absolute path and a decoded bitmap. run asks for the permission and
 * calls download. download picks the target file, creates its folder, and starts a
 * GeneralFileDownloader through runOnUiThread. Its completion callback removes the notification,
 * decodes the file and calls the ResourceReadyListener, encrypting the file first when encryptFile
 * is set. Progress is forwarded to the caller's ProgressListener, and a single notification is
 * shared by all instances through a static field.
 */
package com.norvivia.newlms.Objects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;
import com.downloader.Status;
import com.downloader.request.DownloadRequest;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Utils.AndroidMultiPartEntity;
import com.norvivia.newlms.Utils.FileManager;
import com.norvivia.newlms.Utils.GeneralFileDownloader;
import com.norvivia.newlms.Utils.OnErrorListener;
import com.norvivia.newlms.Utils.OnStreamProgressChangedListener;
import com.norvivia.newlms.Utils.PermissionRequestListener;
import com.norvivia.newlms.Utils.VideoDownloader;

import java.io.File;

import javax.net.ssl.SSLHandshakeException;

public class FileDownloader implements Runnable {
	DownloadRequest downloadRequest;
	 /**
	  * Static, so every instance shares it: each constructor replaces it, and cancelDownload and
	  * every completion callback delete whichever notification was created last.
	  */
	 static FileDownloadNotification fileDownloadNotification;
	 OnErrorListener onErrorListener;
	 /**
	  * Target chosen through setPath; while null, download uses the app download folder and a name
	  * taken from the URL.
	  */
	 private String path;
	    /**
	     * Resolved target file, recorded by download before the transfer starts and returned by
	     * getFilePath.
	     */
	    private File filePath;

	 ResourceReadyListener resourceReadyListener;
	 AndroidMultiPartEntity.ProgressListener progressListener;
	 String mUrl;
	    ManagedActivity activity;
	    /**
	     * encryptFile makes run encrypt the saved file before reporting it; autoGenerateFileName
	     * makes download override any other name choice with a time-based one.
	     */
	    boolean encryptFile,autoGenerateFileName;
	boolean isHttp = false;
	/**
	 * Id returned by PRDownloader when downloadWithLibrary starts a new request; it stays 0 until
	 * then and is left unchanged when an existing download is resumed instead.
	 */
	int downloadId = 0;
	 public String getUrl() {
	 	return mUrl;
	 }
	 /**
	  * Cancels the transfer for requestUrl through GeneralFileDownloader and removes the shared
	  * notification; if no FileDownloader was ever constructed, the field is null and the
	  * resulting exception is swallowed.
	  */
	 public static void cancelDownload(String requestUrl){

		 GeneralFileDownloader.getInstance(ManagedActivity.getInstance(), requestUrl).cancelDownload(requestUrl);
		 try {
			 fileDownloadNotification.deleteNotification();
		 }
		 catch (Exception e){}
	 }
	public FileDownloader(ManagedActivity activity, String Url, ResourceReadyListener resourceReadyListener,OnErrorListener onErrorListener,AndroidMultiPartEntity.ProgressListener progressListener,boolean encryptFile,boolean autoGenerateFileName){
		this.mUrl = Url;
		this.resourceReadyListener = resourceReadyListener;
		this.onErrorListener = onErrorListener;
		this.progressListener = progressListener;
		this.activity = activity;
		this.fileDownloadNotification = new FileDownloadNotification(activity,FileDownloader.guessFileNameFromUrl(Url),"Downloading file");
		this.encryptFile = encryptFile;
		this.autoGenerateFileName = autoGenerateFileName;
	}
	/**
	 * Must be called before run, because download reads path only at the moment it starts.
	 */
	public FileDownloader setPath(String path){
	    this.path = path;
	    return this;
    }
	public FileDownloader setHttp(boolean http) {
		isHttp = http;
		return this;
	}

	@Override
	public void run (){
		// Nothing is downloaded until permission is granted; a denial only shows a toast and never
		// reaches onErrorListener.
		activity.getFilePickerPermission(new PermissionRequestListener() {
			@Override
			public void onDenied() {
				activity.toast("Could not get permission to download file");
			}

			@Override
			public void onGranted() {
				activity.runOnUiThread(() -> {
				});
				// Failures thrown while download prepares the target, such as a .nomedia file that
				// cannot be created, are caught below; both handlers report one generic message
				// and clear the notification.
				try{
				// An encrypted download is kept encrypted in place; its openers decrypt it.
				download(mUrl, (bitmap, path) -> {
							// With encryptFile set, the caller is told only inside the encryption
							// callback, and receives the same bitmap and path it would otherwise
							// get.
							if (encryptFile){
								VideoDownloader.getInstance().encryptFile(new File(path), encrypted -> resourceReadyListener.onResourceReady(bitmap,path));

							}
							else
								resourceReadyListener.onResourceReady(bitmap,path);
						},
						progressListener);
				}
				catch (SSLHandshakeException e){
					Log.d("yyyyy",e+"");
                    onErrorListener.onError("Could not download file");
					fileDownloadNotification.deleteNotification();
				}
				catch (Exception e) {
					Log.d("yyyyy>>>",e+"");
                    onErrorListener.onError("Could not download file");
					fileDownloadNotification.deleteNotification();
				}

			}
		});
	}
	/**
	 * Returns everything after the last slash: .../files/notes.pdf gives notes.pdf, and a query
	 * string stays attached (b.pdf?x=1). A URL with no slash is returned whole, because
	 * lastIndexOf gives -1 and the substring starts at 0.
	 */
	public static String guessFileNameFromUrl(String Url){
		return Url.substring(Url.lastIndexOf('/')+1);
	}

	private void download (String Url, ResourceReadyListener resourceReadyListener,AndroidMultiPartEntity.ProgressListener progressListener)throws Exception {
		 Log.d("yyyyy", "downloading from " + Url );

		// Name precedence: autoGenerateFileName beats path, which beats the URL-derived name in
		// the app download folder.
		File file = new File(Global.getAppDownloadPath(),FileDownloader.guessFileNameFromUrl(Url));
		if (path != null)
		    file = new File(path);

		if (autoGenerateFileName){
			// Name is the current millisecond count plus the URL's extension, as in <millis>.pdf,
			// so repeated downloads of one URL get distinct names unless they start in the same
			// millisecond.
			file = new File(Global.getAppDownloadPath(),System.currentTimeMillis() + "."+FileManager.getExtensionFromUrl(Url));
		}

		setFilePath(file);
		Log.d("yyyyy", "downloading to " + file.getAbsolutePath()+">>"+activity.getMyAccountSingleton().getId());
		Log.d("yyyyy", "parent is "+ file.getParentFile().getAbsolutePath());
		Log.d("yyyyy", "parent exisits "+ file.getParentFile().exists());

		// A newly created folder also gets an empty .nomedia file, which tells Android's media
		// scanner to skip it; an existing folder is left as it is.
		if (!file.getParentFile().exists()){
			file.getParentFile().mkdirs();
			new File(file.getParent(),".nomedia").createNewFile();
		}

		final File downloadFile = file;

		// The GeneralFileDownloader is created and started through runOnUiThread, and its
		// callbacks reach the listeners passed to download.
		activity.runOnUiThread(()->{

			GeneralFileDownloader.getInstance(activity, Url, downloadFile, new OnStreamProgressChangedListener() {
				@Override
				public void onProgressChanged(int progress) {
					// Progress values pass through unchanged to the caller's ProgressListener.
					progressListener.transferred(progress);
				}

				@Override
				public void onProgressCompleted() {

				}
			}, result -> {
					Log.d("calling>>> ", "reqest completed>>> file downloader");

					fileDownloadNotification.deleteNotification();
					// BitmapFactory.decodeFile returns null for a file it cannot decode as an
					// image, so the listener then gets a null bitmap with a valid path.
					BitmapFactory.Options bfOptions=new  BitmapFactory.Options();
					bfOptions.inPreferredConfig= Bitmap.Config.ARGB_8888;

					Bitmap bitmap = BitmapFactory.decodeFile(downloadFile.getAbsolutePath(),bfOptions);
					resourceReadyListener.onResourceReady(bitmap,downloadFile.getAbsolutePath());
			}).start("Downloading file",true);


		});

	}

	public int getDownloadId() {
		return downloadId;
	}

	/*Downloading mechanism using FAN Library*/
	void  downloadWithFANLibrary(String Url,File file,ResourceReadyListener resourceReadyListener){
		// Alternative transfer that saves to the same folder and name as file; it is tagged with
		// the URL and ends like download, removing the notification and reporting a decoded
		// bitmap.
		AndroidNetworking.download(Url,file.getParent(),file.getName())
				.setTag(Url)
				.setPriority(Priority.HIGH)
				.build()
				.setDownloadProgressListener(new DownloadProgressListener() {
					@Override
					public void onProgress(long bytesDownloaded, long totalBytes) {
						// Integer percent: 512 of 2048 bytes gives 25.
						long percent = bytesDownloaded * 100L / totalBytes;
						progressListener.transferred(percent);

					}
				})
				.startDownload(new DownloadListener() {
					@Override
					public void onDownloadComplete() {
						fileDownloadNotification.deleteNotification();
						BitmapFactory.Options bfOptions=new  BitmapFactory.Options();
						bfOptions.inPreferredConfig= Bitmap.Config.ARGB_8888;

						Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),bfOptions);
						resourceReadyListener.onResourceReady(bitmap,file.getAbsolutePath());
					}

					@Override
					public void onError(ANError error) {
						// The error's text becomes the message for onErrorListener; the shared
						// notification stays in place.
						onErrorListener.onError(error.toString());
					}
				});

	}

	/*Downloading mechanism using PRDownloader Library*/
	void  downloadWithLibrary(String url, File file, ResourceReadyListener resourceReadyListener){
		// If the tracker knows this URL and PRDownloader reports it as neither completed nor
		// running, that download is resumed and no new request is made; a completed or running one
		// falls through to a fresh request.
		if (activity.getDownloadTracker().downloadExists(url)){
			int id = Global.getIntegerValue(activity.getDownloadTracker().getDownloadID(url));
			if (PRDownloader.getStatus(id) != Status.COMPLETED && PRDownloader.getStatus(id) != Status.RUNNING){
				PRDownloader.resume(id);
				return;
			}
		}
		/*
		 * Enqueueing a download
		 */

		String dirPath = file.getParent();
		String fileName = file.getName();


		// Read and connect timeouts are 30000 ms (30 seconds); PRDownloader is initialized again
		// on every call before the request is built.
		PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
				.setReadTimeout(30000)
				.setConnectTimeout(30000)

				.build();
		PRDownloader.initialize(activity, config);
		downloadRequest = PRDownloader.download(url, dirPath, fileName).build()
				.setOnStartOrResumeListener(new OnStartOrResumeListener() {
					@Override
					public void onStartOrResume() {

					}
				})
				.setOnPauseListener(new OnPauseListener() {
					@Override
					public void onPause() {

					}
				})
				.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel() {
						Log.d("xxxxxxxx","download cancelled >>>"+url);
					}
				})
				.setOnProgressListener(new OnProgressListener() {
					@Override
					public void onProgress(Progress progress) {
						// Same integer percent as the other path: 3 of 12 bytes gives 25.
						long percent = progress.currentBytes * 100L / progress.totalBytes;
						progressListener.transferred(percent);
					}
				});
		downloadRequest.setTag(url);
		// start returns the id kept in downloadId; completion mirrors download: remove the
		// notification, decode the file, then report the bitmap and path.
		downloadId = downloadRequest.start(new OnDownloadListener() {
			@Override
			public void onDownloadComplete() {

				fileDownloadNotification.deleteNotification();
				BitmapFactory.Options bfOptions=new  BitmapFactory.Options();
				bfOptions.inPreferredConfig= Bitmap.Config.ARGB_8888;

				Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),bfOptions);
				resourceReadyListener.onResourceReady(bitmap,file.getAbsolutePath());
			}

			@Override
			public void onError(com.downloader.Error error) {
				onErrorListener.onError(error.toString());
			}


		});
	}

	public void setFilePath(File filePath) {
		this.filePath = filePath;
	}
	public File getFilePath() {
		return filePath;
	}

	public DownloadRequest getDownloadRequest() {
		return downloadRequest;
	}

	/**
	 * Receives the decoded bitmap, which is null when the file is not an image, and the saved
	 * file's absolute path.
	 */
	public interface ResourceReadyListener {
    	public void onResourceReady(Bitmap bitmap,String path);
	}
}
