/*
 * Sends HTTP POST requests to the learning server and hands the results to two callbacks:
 * OnInternetCompleteListener for data and OnErrorListener for failures, which by default shows an
 * alert. A caller sets a path with setUrl or setValues, adds parameters, files or an attachment,
 * and then calls start, loadFromCache or uploadAllData; the URL is resolved when it is set. Plain
 * form posts go through one Volley queue shared by all instances, and loadFromCache can cache
 * their responses under a name built from the URL and the parameter values. Uploads go through
 * OkHttp with a progress-wrapped multipart body, or through Fast Android Networking when an upload
 * delegate or id is given. The host strings are static and are rebuilt from the current school's
 * connection address whenever a URL is resolved, so every instance sees the latest school.
 */
package com.norvivia.newlms.Utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.norvivia.newlms.Global;
import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.Notification.ChannelCreator;
import com.norvivia.newlms.R;

import de.duenndns.ssl.MemorizingTrustManager;

import io.github.lizhangqu.coreprogress.ProgressHelper;
import io.github.lizhangqu.coreprogress.ProgressUIListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadStatusDelegate;
import net.gotev.uploadservice.okhttp.OkHttpStack;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Each instance keeps one request's URL, parameters, files and listeners across calls, so reusing
 * an instance sends the earlier parameters again unless setParams replaces them.
 */
public class InternetReader {


    /**
     * Created on first use from the context of whichever instance asks first, and then shared by
     * every instance; cancelPendingRequests does nothing until it exists.
     */
    private static RequestQueue mRequestQueue;
    Context context;
    String url = "";
    String errorMethodName = "";
    /**
     * Keyed by part name; addInputStreamBody always uses "attachmentdata", so a second stream
     * replaces the first here, while fileArrayList keeps every File that was added.
     */
    Map<String, InputStreamBody> inputStreamBodies = new HashMap<String, InputStreamBody>();
    ArrayList<File> fileArrayList = new ArrayList<>();
    Map<String, String> params = new HashMap<String, String>();
    boolean showProgress = true;
   /**
    * The default listener ignores the result, so a caller that sets no listener never sees the
    * response.
    */
   public OnInternetCompleteListener onInternetCompleteListener = result -> {
        //result will contain the result from this request.
    };
    /**
     * By default every failure message is shown in an alert built on this instance's context.
     */
    public OnErrorListener onErrorListener = message -> {
        showalert(message);
    };

    String progressMessage = "Contacting server. Please wait";
    /**
     * These starting values are overwritten by setUpHost, which the constructor calls, so they
     * only matter before the first instance exists.
     */
    public static String defaultHost = "https://lms-portal.example";
    public static String host = "https://lms-portal.example";
    public static String webhost = host + "/functions/";
    public static String videoImageHost = host + "/watch/images/";
    public static String blogfilehost = webhost + "uploads/notes/";
    public static String blogimagedir = webhost + "uploads/images/original/";
    public static String defimagedir = webhost + "uploads/images/original/";
    /**
     * setUpHost rebuilds webhost and the four directories below it, but not videoServer or
     * commentVideoServer, which keep the starting host.
     */
    public static String videoServer = host + ":5080/vod/streams/uploads/images/original/";
    public static String commentVideoServer = host + ":5080/vod/streams/uploads/notes/";
    Global global;
    /**
     * Set by the last addInputStreamBody call; UploadFileToServer adds it to the length of the
     * text parts to get the total for the progress bar.
     */
    long fileSize = 0;
    /**
     * Written by loadFromCache; the connect methods use their own callAgain parameter rather than
     * this field.
     */
    boolean callAgain = true;
    /**
     * Shared by the Volley paths; loadProgressBar creates it once and reuses it for later requests
     * on this instance.
     */
    ProgressDialog progressDialog;
    Attachment attachmentToBeUploaded;

    public static String TAG = "str_ili";
    /**
     * Created only by UploadFileToServer; the Fast Networking path checks it for null, and
     * uploadWithOKHttp uses a local dialog of the same name instead.
     */
    private ProgressDialog pDialog;
    private OnStreamProgressChangedListener onProgressChangeListener;

    /**
     * Takes Global from the application context, or from the context itself when that cast fails;
     * if neither works, global stays null and setUpHost throws a NullPointerException from this
     * constructor.
     */
    public InternetReader(Context context) {

        this.context = context;

        try {
            global = (Global) context.getApplicationContext();
        } catch (Exception e) {
            try {
                global = (Global) context;
            } catch (Exception e1) {

            }

        }
        setUpHost();

    }

    /**
     * For host H and root /functions/, webhost becomes H/functions/ and blogfilehost becomes
     * H/functions/uploads/notes/; the video image host hangs off H directly.
     */
    void setUpHost() {

        // This resource value is replaced two lines below, so the current school's connection
        // address decides every derived URL.
        host = context.getString(R.string.webhost);
        String root = context.getString(R.string.webroot);
        host = global.getConnectionIPAddress(ManagedActivity.getInstance().getCurrentSchoolSingleton());

        webhost = host + root;
        videoImageHost = host + "/watch/images/";
        blogfilehost = webhost + "uploads/notes/";
        blogimagedir = webhost + "uploads/images/original/";
        defimagedir = webhost + "uploads/images/original/";

    }

    /**
     * The map is stored by reference, so changes the caller makes before the request is sent still
     * reach it, until cleanParams swaps in a copy.
     */
    public void setValues(String newUrl, Map<String, String> a) {

        setUrl(newUrl);
        setParams(a);
    }

    /**
     * Built from the current school on each call instead of from the static host, so it does not
     * depend on a prior setUpHost.
     */
    public String getVideoHost() {
        return global.getConnectionIPAddress(ManagedActivity.getInstance().getCurrentSchoolSingleton()) + "/watch/Videos/";
    }

    /**
     * The second argument is ignored: only the URL is set and the parameters stay as they were.
     */
    public void setValues(String newUrl, String a) {

        setUrl(newUrl);

    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public String getProgressMessage() {
        return progressMessage;
    }

    public void setProgressMessage(String progressMessage) {
        this.progressMessage = progressMessage;
    }

    public void setOnInternetCompleteListener(OnInternetCompleteListener onInternetCompleteListener) {
        this.onInternetCompleteListener = onInternetCompleteListener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    /**
     * If the stream cannot be opened the exception is swallowed, but the file is still added to
     * fileArrayList, so the OkHttp upload sends it while the stream-based paths lack the part.
     */
    public void addInputStreamBody(File a) {
        try {
            addInputStreamBody(a.getName(), a.length(), new FileInputStream(a));
        } catch (Exception e) {

        }
        fileArrayList.add(a);
    }

    /**
     * Records the size and name as form fields and stores the stream under "attachmentdata"; the
     * size also becomes fileSize for progress totals.
     */
    public void addInputStreamBody(String a, long size, InputStream inputStream) {

        params.put("attachmentsize", String.valueOf(size));
        params.put("attachmentname", a);
        inputStreamBodies.put("attachmentdata", new InputStreamBody(inputStream, "attachmentdata"));
        fileSize = size;

    }

    /**
     * setUpHost runs again so a school switch takes effect; the result is plain concatenation, so
     * "x.php" becomes webhost followed by "x.php".
     */
    private String getFullURL(String a) {

        setUpHost();

        return webhost + a;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = getFullURL(url);
    }

    /**
     * Skips host resolution, for callers that already hold an absolute URL.
     */
    public void setFullUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void addParams(String a, String b) {
        params.put(a, b);
    }

    /**
     * Parameters are cleaned here, and again after updateParams adds the session fields when
     * Volley asks for the body; no cache is read or written.
     */
    public void start() {

        cleanParams();
        connect(getParams(), getUrl());

    }

    /**
     * Copies into a new map, turning each null value into the string "null", and swaps the copy
     * in, which detaches the parameters from any map the caller passed; the query-like string
     * exists only for the log.
     */
    void cleanParams() {
        Map<String, String> paramsCopy = new HashMap<String, String>();

        // A one-element array, because the lambda cannot reassign a local String.
        final String[] url = {""};
        getParams().forEach((k, v) -> {
            if (v == null) {
                v = "null";
            }
            paramsCopy.put(k, v);
            // the session token is kept out of the log
            String shown = "mytoken".equals(k) ? "***" : v;
            url[0] += "&" + k + "=" + shown;
            Log.d("apramsasdfa", k + ">>>>" + shown);
        });
        Log.d("aldkajfaklsdfas", getUrl() + url[0]);
        setParams(paramsCopy);
    }

    /**
     * Joins only the values, not the keys, with spaces removed, in the map's iteration order; for
     * values "x y" and null the pieces are "xy" and "null".
     */
    private String getParamKeys() {
        StringBuilder fullparams = new StringBuilder();
        for (Map.Entry<String, String> param : getParams().entrySet()) {
            String a = param.getValue();
            if (a == null) {
                a = "null";
            }
            fullparams.append(a.replace(" ", ""));
        }
        return fullparams.toString();
    }

    /**
     * Keeps only the text after ".php?" when present, encodes the parameter values plus that text
     * with MyBase64, turns "/" into "_" so the name has no slash, and cuts it to 70 characters, so
     * two requests whose encodings share their first 70 characters share one cache entry.
     */
    private String getPossibleCacheName() {
        String a = getUrl();
        if (a.contains(".php?")) {
            a = Global.split(a, ".php?")[1];
        }
        String encodedUrl = MyBase64.encode(getParamKeys() + a);
        encodedUrl = encodedUrl.replace("/", "_");
        if (encodedUrl.length() > 70) {
            encodedUrl = encodedUrl.substring(0, 70);
        }
        return encodedUrl;
    }

    /**
     * forceCall is false, so a cached copy is delivered first; callAgain decides whether the fresh
     * network response is delivered as well.
     */
    public void loadFromCache(boolean callAgain) {
        this.loadFromCache(getPossibleCacheName(), false, callAgain);

    }

    /**
     * Uses the derived cache name, with forceCall false and callAgain true.
     */
    public void loadFromCache() {

        this.loadFromCache(getPossibleCacheName());
    }

    public void loadFromCache(String savedinf) {
        this.loadFromCache(savedinf, false);
    }

    /**
     * callAgain defaults to true, so the network result is delivered even after a cached one.
     */
    public void loadFromCache(String savedinf, boolean forceCall) {


        this.loadFromCache(savedinf, forceCall, true);
    }

    /**
     * Reads the record, delivers it at once when it has more than one character and forceCall is
     * false (listener exceptions are swallowed), and then always sends the request with
     * saveToCache on so the record is refreshed.
     */
    public void loadFromCache(String savedinf, boolean forceCall, boolean callAgain) {

        this.callAgain = callAgain;
        loadProgressBar();
        String savedData = global.readrec(savedinf);

        if (savedData.length() > 1 && !forceCall) {
            Log.d("gggggggggg", "Loading from cache " + savedinf);
            try {
                onInternetCompleteListener.OnInternetComplete(savedData);
            } catch (Exception e) {

            }
        } else {
            Log.d("gggggggggg", "not Loading from cache " + savedinf);
        }
        // With no cached data this forces the local callAgain to true, so the caller always gets
        // the network result; a one-character record is neither delivered nor forces this.
        if (savedData.length() < 1) {
            callAgain = true;
        }

        connect(getParams(), getUrl(), true, savedinf, callAgain);
        // When cached data was shown and the refresh will not be delivered, the dialog is closed
        // now so the user is not blocked while the cache updates in the background.
        if (savedData.length() > 1 && !forceCall) {
            if (!callAgain) {

                progressDialog.dismiss();
            }
        }
    }

    private void connect(final Map<String, String> params, final String url) {

        connect(params, url, false, "");

    }

    private void connect(final Map<String, String> params, final String url,
                         final boolean saveToCache, final String savedinf) {
        connect(params, url, saveToCache, savedinf, true);

    }

    /**
     * Builds a Volley POST tagged with the current time in milliseconds; the body parameters are
     * assembled only when Volley calls getParams, so updateParams runs on every attempt, including
     * retries.
     */
    private void connect(final Map<String, String> params, final String url,
                         final boolean saveToCache, final String savedinf, final boolean callAgain) {
        try {
            String tag_string_req = String.valueOf(System.currentTimeMillis());
            String oreq = ">>>>>>>> " + url;
            Log.d("xxxxxx", oreq);
            loadProgressBar();

            StringRequest strReq = new StringRequest(com.android.volley.Request.Method.POST,
                    url, new com.android.volley.Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    Log.d("xxxxxx", "savedinf " + response);

                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {

                    }
                    // Runs before the cache save, so an HTML page is never stored, and it reports
                    // the error even when callAgain is false.
                    if (InternetReader.isJargon(response)) {
                        onErrorListener.onError("Could not connect");
                        return;
                    }

                    if (saveToCache) {
                        try {
                            Log.d("xxxxxx", "cc" + global.readrec(savedinf) + ">>>" + response);

                            global.saverec(savedinf, response);
                        } catch (Exception e) {
                            Log.d("xxxxxx", "could not save >> " + e.toString());
                        }
                    }
                    // With callAgain false the response only refreshes the cache and the caller
                    // hears nothing.
                    if (callAgain)
                        onInternetCompleteListener.OnInternetComplete(response);

                }
            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the dialog is dismissed only when progress is shown, and the
                    // error is reported only when callAgain is true, so a background refresh fails
                    // silently.
                    if (isShowProgress()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception r) {

                        }
                    }
                    Log.d("xxxxxxxxx", error.toString());

                    if (callAgain)
                        onErrorListener.onError("Could not connect");

                }
            }) {

                @Override
                protected Map<String, String> getParams() {

                    // The session and device fields are added first, then nulls become "null", and
                    // the outer instance's map is returned.
                    updateParams();
                    cleanParams();

                    return InternetReader.this.params;
                }

            };


            // A 10-second first timeout and 3 retries; with the default multiplier of 1 each retry
            // doubles the timeout, giving 10, 20, 40 and then 80 seconds.
            strReq.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));



            // Because the tag is a millisecond timestamp, the cancel step inside only affects a
            // request queued with the same tag.
            addToRequestQueue(strReq, tag_string_req);


        } catch (Exception e) {
            // Failures while building or queueing the request are reported at once, whatever
            // callAgain is.
            Log.d("xxxxx", e.toString());
            onErrorListener.onError(e.toString());
        }
    }

    /**
     * Updates the message on each call and shows the dialog only when progress is enabled and it
     * is not already showing; any exception from creating or showing it is swallowed so the
     * request still goes out.
     */
    private void loadProgressBar() {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
            }
            progressDialog.setMessage(getProgressMessage());
            progressDialog.setCanceledOnTouchOutside(false);
            if (isShowProgress() && !progressDialog.isShowing())
                progressDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Marks a response as an HTML page when both "<head>" and "<meta" appear, ignoring case:
     * "<html><head><meta charset>" gives true, while a JSON body gives false.
     */
    public static boolean isJargon(String a) {
        a = a.toLowerCase();
        if (a.contains("<head>") && a.contains("<meta")) {
            return true;
        } else {
            return false;
        }

    }

    public void uploadAllData() {
        uploadAllData(null, null);
    }

    /**
     * Parameters are finished first so both upload paths send the session fields. When both
     * arguments are null the OkHttp path sends fileArrayList; otherwise Fast Networking sends
     * attachmentToBeUploaded, which must be set by addAttachment beforehand, and the delegate and
     * id are not passed on.
     */
    public void uploadAllData(UploadStatusDelegate delegate, String id) {

        updateParams();
        cleanParams();
        if (delegate == null && id == null) {
            uploadWithOKHttp();

        } else {
            uploadWithFastNetworking();
        }
    }

    /**
     * Adds the session token, fixed flags and version fields. Each optional account or school
     * field has its own try, so a missing one skips only that field, while a failure in an
     * unguarded put ends the method with the remaining fields unset; only "institution" keeps a
     * value the caller supplied.
     */
    private void updateParams() {
        try {

            params.put("mytoken", global.getSessionToken());
            params.put("app_full_url", "true");

            params.put("domain", "true");


            params.put("ignore_auto", "true");
            params.put("full_ignore_auto", "true");

            params.put("advanced", "true");
            params.put("manualversion", "100");
            params.put("version", String.valueOf(ManagedActivity.getInstance().getVersionCode()));
            try {
                params.put("versioncode", String.valueOf(ManagedActivity.getInstance().getRealVersionCode()));
            } catch (Exception e) {
                params.put("versioncode", "100");
            }

            try {
                if (ManagedActivity.getInstance().getCurrentSchoolSingleton().isAggregator(ManagedActivity.getInstance())) {
                    if (!params.containsKey("institution")) {
                        params.put("institution", ManagedActivity.getInstance().getMyAccountSingleton().getInstitution());
                    }
                }
            } catch (Exception e) {

            }
            try {

                params.put("static_my_id", ManagedActivity.getInstance().getMyAccountSingleton().getId());
            } catch (Exception e) {


            }
            try {

                params.put("static_school_id", ManagedActivity.getInstance().getCurrentSchoolSingleton().getFixedId(ManagedActivity.getInstance()));
            } catch (Exception e) {

            }
            try {

                params.put("fromschool", ManagedActivity.getInstance().getCurrentSchoolSingleton().getFixedId(ManagedActivity.getInstance()));
            } catch (Exception e) {

            }


            params.put("static_school_name", ManagedActivity.getInstance().getCurrentSchoolSingleton().getFixedAppName(ManagedActivity.getInstance()));
        } catch (Exception e) {

        }


    }

    /**
     * Sends every parameter as a multipart field next to the attachment file, with high priority.
     */
    void uploadWithFastNetworking() {

        ANRequest.MultiPartBuilder request = AndroidNetworking.upload(getUrl())
                .addMultipartFile("attachmentdata", new File(attachmentToBeUploaded.getFilePath()))
                .setTag("uploadTest")
                .setPriority(Priority.HIGH);
        getParams().forEach((k, v) -> {

            request.addMultipartParameter(k, v);
        });
        request.build()
                .setUploadProgressListener((bytesUploaded, totalBytes) -> {
                    // Percentage of bytes sent, for example 250 of 1000 bytes gives 25; the dialog
                    // is updated on the UI thread and only when pDialog exists.
                    int prog = (int) ((long) bytesUploaded * 100 / totalBytes);
                    if (isShowProgress() && pDialog != null)
                        Global.getInstance().runOnUiThread(() -> pDialog.setProgress(prog)
                        );
                    if (onProgressChangeListener != null)
                        onProgressChangeListener.onProgressChanged(prog);
                }).
                getAsString(new StringRequestListener() {

                    @Override
                    public void onResponse(String response) {

                        if (onProgressChangeListener != null) {
                            onProgressChangeListener.onProgressCompleted();
                        }
                        Log.e("xxxxxy", "onUIProgressFinish:");
                        // Delivery moves to the UI thread; exceptions thrown by the listener are
                        // swallowed.
                        Application.getInstance().runOnUiThread(() -> {
                            if (isShowProgress()) {

                                try {
                                    pDialog.dismiss();

                                } catch (Exception e) {

                                }
                            }

                            try {

                                onInternetCompleteListener.OnInternetComplete(response);
                            } catch (Exception e) {

                            }
                        });
                        Log.d("xxxxxy", response);
                    }

                    @Override
                    public void onError(ANError e) {
                        // handle error
                        Application.getInstance().runOnUiThread(() -> {
                            // The library's error details are only logged; the caller gets a fixed
                            // retry message on the UI thread.
                            onErrorListener.onError("Could not upload. Please retry");
                        });
                        Log.d("xxxxxy", e.getMessage());
                        try {
                            pDialog.dismiss();

                        } catch (Exception e2) {

                        }
                    }
                });

    }

    /**
     * Read by the Fast Networking and upload-service paths; the OkHttp path uses fileArrayList
     * instead.
     */
    public void addAttachment(Attachment attachmentToBeUploaded) {
        this.attachmentToBeUploaded = attachmentToBeUploaded;

    }


    /**
     * Sets the upload service's HTTP stack for the whole process, then queues a fixed-length
     * multipart POST with at most 2 retries; the delegate receives status under the given id, and
     * failures here are only logged, not sent to onErrorListener.
     */
    void uploadWithService(UploadStatusDelegate delegate, String id) {

        try {
            OkHttpClient c = new OkHttpClient();
            UploadService.HTTP_STACK = new OkHttpStack(c);

            MultipartUploadRequest request =
                    new MultipartUploadRequest(context, id, getUrl())
                            .addFileToUpload(attachmentToBeUploaded.getFilePath(), "attachmentdata")
                            .setNotificationConfig(new UploadNotificationConfig())
                            .setUsesFixedLengthStreamingMode(true)
                            .setMethod("POST")
                            .setMaxRetries(2);

            getParams().forEach((k, v) -> {
                request.addParameter(k, v);
            });

            UploadNotificationConfig config = new UploadNotificationConfig();

            // The channels are created before the upload starts, so the silent channel exists when
            // the upload notification is posted.
            ChannelCreator channelCreator = new ChannelCreator(Application.getInstance());
            channelCreator.createChannels();

            config.setNotificationChannelId(ChannelCreator.SILENT_ANDROID_CHANNEL_ID);
            request.setNotificationConfig(config);
            // starting the upload

            request.setDelegate(delegate);
            request.startUpload();

        } catch (Exception exc) {
            Log.e("AndroidUploadService", exc.getMessage(), exc);
        }


    }

    /**
     * Sends the stored input streams through MultipartRequest on the shared Volley queue, with its
     * own dialog; the error path dismisses it only when progress is shown, and the success path
     * always does.
     */
    public void RequestMultiPart() {
        String tag_string_req = String.valueOf(System.currentTimeMillis());
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(getProgressMessage());
        dialog.setCanceledOnTouchOutside(false);
        if (isShowProgress()) {
            try {
                dialog.show();
            } catch (Exception e) {

            }
        }
        MultipartRequest request = new MultipartRequest(getUrl(), getParams(), inputStreamBodies, "attachmentdata", "attachmentdata", error -> {
            if (isShowProgress())
                dialog.dismiss();


            onErrorListener.onError("Could not connect");

        }, response -> {
            onInternetCompleteListener.OnInternetComplete(response);
            dialog.dismiss();
        }) {
        };

        // A 60-second timeout and one retry, so with the default multiplier the second attempt
        // waits up to 120 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        addToRequestQueue(request, tag_string_req);

    }

    /**
     * The local dialog is a 0 to 100 bar when progress is shown. Every parameter becomes a form
     * field and every file in fileArrayList becomes an "attachmentdata" part, so several files
     * share one field name.
     */
    void uploadWithOKHttp() {

        ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setMessage(getProgressMessage());
        pDialog.setCanceledOnTouchOutside(false);
        if (isShowProgress()) {
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setIndeterminate(false);

            pDialog.setMax(100);
            pDialog.setProgress(0);
            pDialog.show();
        }


        MultipartBody.Builder builder = new MultipartBody.Builder();
        for (Map.Entry<String, String> entry : getParams().entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (File file : fileArrayList
        ) {
            builder.addFormDataPart("attachmentdata", file.getName(),
                    RequestBody.create(MediaType.parse("multipart/form-data"), file));
        }
        builder.setType(MediaType.parse("multipart/form-data"));

        ProgressUIListener uiListener = new ProgressUIListener() {

            @Override
            public void onUIProgressStart(long totalBytes) {
                super.onUIProgressStart(totalBytes);
                Log.e("xxxxxy", "onUIProgressStart:" + totalBytes);
            }

            @Override
            public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {

                // The code treats percent as a fraction from 0 to 1, so 0.42 becomes 42.
                int prog = (int) (percent * 100);

                Log.e("xxxxxy", "percent:" + prog);

                if (isShowProgress())
                    Global.getInstance().runOnUiThread(() -> {
                        pDialog.setProgress(prog);
                    });
                if (onProgressChangeListener != null) {
                    onProgressChangeListener.onProgressChanged(prog);
                }
            }

            @Override
            public void onUIProgressFinish() {
                super.onUIProgressFinish();
                if (onProgressChangeListener != null) {
                    onProgressChangeListener.onProgressCompleted();
                }
                Log.e("xxxxxy", "onUIProgressFinish:");
            }
        };

        RequestBody requestBody = ProgressHelper.withProgress(builder.build(), uiListener);

        okhttp3.Request request;
        request = new okhttp3.Request.Builder()
                .url(getUrl())
                .post(requestBody)
                .build();


        // Server certificates are checked through MemorizingTrustManager, which also wraps the
        // strict hostname check.
        MemorizingTrustManager mtm = new MemorizingTrustManager(Global.getInstance());
        SSLSocketFactory sslSocketFactory;
        try {
            SSLContext sslcontext = SSLContext.getInstance("SSL");
            sslcontext.init(null,
                    new X509TrustManager[]{mtm}, new SecureRandom());
            sslSocketFactory = sslcontext.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {

            // If the SSL context cannot be built, the method returns here without calling either
            // listener.
            return;
        }

        // Five-minute connect, read and write timeouts allow large uploads, and NO_PROXY makes the
        // request bypass any system proxy.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .sslSocketFactory(sslSocketFactory, mtm)
                .hostnameVerifier(mtm.wrapHostnameVerifier(new StrictHostnameVerifier()))
                .writeTimeout(5, TimeUnit.MINUTES) // write timeout
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES) // read timeout
                .proxy(Proxy.NO_PROXY)
                .build();


        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Error

                Global.getInstance().runOnUiThread(() -> {


                    onErrorListener.onError("Could not connect");

                });
                // A null exception message here would make this log call throw, after the error
                // has already been posted to the UI thread.
                Log.d("xxxxxy", e.getMessage());
                try {
                    pDialog.dismiss();

                } catch (Exception e2) {

                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Success
                String blob = response.body().string();
                Global.getInstance().runOnUiThread(() -> {

                    if (isShowProgress()) {

                        try {
                            pDialog.dismiss();

                        } catch (Exception e) {

                        }
                    }

                    try {

                        onInternetCompleteListener.OnInternetComplete(blob);
                    } catch (Exception e) {

                    }

                });
                Log.d("xxxxxy", response.message());
            }
        });

    }

    /**
     * Encodes as UTF-8 form data, for example "a b&c" becomes "a+b%26c"; if UTF-8 is unavailable
     * the input is returned unchanged.
     */
    public static String encode(String urlcode) {

        try {
            urlcode = URLEncoder.encode(urlcode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urlcode;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context);
        }

        return mRequestQueue;
    }

    /**
     * The OK button has no action beyond closing the dialog; if the context can no longer show it,
     * the alert is silently skipped.
     */
    public void showalert(String errMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog alertDialog = builder.create();
        alertDialog.setMessage(errMessage);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        try {
            alertDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * An empty tag gives the request TAG, but cancellation still uses the tag as passed, so it
     * does not cancel requests tagged TAG.
     */
    public <T> void addToRequestQueue(com.android.volley.Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);

        cancelPendingRequests(tag);
        getRequestQueue().add(req);
    }

    /**
     * Every request queued this way shares TAG, so queueing one cancels any earlier one still
     * pending and only the newest runs.
     */
    public <T> void addToRequestQueue(com.android.volley.Request<T> req) {
        req.setTag(TAG);
        cancelPendingRequests(TAG);

        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Runs uploadInfo off the UI thread behind a cancelable spinner, and passes its text,
     * including the "Could not connect" text or an empty string, to the complete listener rather
     * than the error listener.
     */
    private void uploadData() {
        class UploadImage extends AsyncTask<String, Void, String> {
            ProgressDialog loading;


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show(context, "Uploading Image", "Please wait...", true, true);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                loading.dismiss();

                onInternetCompleteListener.OnInternetComplete(s);

            }

            @Override
            protected String doInBackground(String... params) {

                return uploadInfo();

            }
        }
        UploadImage u = new UploadImage();
        u.execute();
    }

    /**
     * Posts the parameters form-encoded with 15-second timeouts and returns only the first line of
     * a 200 response; any other status gives "Could not connect", and an exception leaves the
     * empty initial value.
     */
    private String uploadInfo() {
        String err = "";

        try {
            URL url = new URL(getUrl());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            writer.write(getPostDataString(getParams()));

            writer.flush();
            writer.close();
            os.close();
            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                err = br.readLine();
            } else {

                err = "Could not connect";
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return err;
    }

    /**
     * Joins encoded pairs with "&", so {a: "1 2", b: "x"} gives "a=1+2&b=x" in the map's iteration
     * order; a null value makes URLEncoder throw.
     */
    private String getPostDataString(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    public void setOnProgressChangeListener(OnStreamProgressChangedListener onProgressChangeListener) {
        this.onProgressChangeListener = onProgressChangeListener;
    }

    /**
     * Uploading the file to server
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        long totalSize = 0;

        @Override
        protected void onPreExecute() {

            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Uploading data. Please wait...");
            // A non-empty custom message replaces the upload wording, but the default request
            // message does not, because it describes contacting the server rather than uploading.
            if (progressMessage.length() > 0)
                if (!progressMessage.equalsIgnoreCase("Contacting server. Please wait"))
                    pDialog.setMessage(progressMessage);


            pDialog.setIndeterminate(false);
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(true);
            pDialog.setCanceledOnTouchOutside(false);

            if (isShowProgress()) {
                try {
                    pDialog.show();

                } catch (Exception e) {

                }
            }

            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

            // Runs on the UI thread for each publishProgress call made by the entity's write
            // callback.
            pDialog.setProgress((int) (progress[0]));
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        /**
         * Text parts are added first and measured, so totalSize counts them plus fileSize before
         * the stream parts join; for example, 500 bytes written out of 2000 reports 25.
         */
        private String uploadFile() {
            String responseString = "";

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(getUrl());

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        written -> publishProgress((int) ((written / (float) totalSize) * 100)));

                // Refers to the outer instance's params field, since this method has no parameter
                // of that name.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    entity.addPart(entry.getKey(), new StringBody(entry.getValue(), ContentType.APPLICATION_JSON));
                }

                totalSize = entity.getContentLength() + fileSize;


                for (Map.Entry<String, InputStreamBody> entry : inputStreamBodies.entrySet()) {
                    entity.addPart(entry.getKey(), inputStreamBodies.get(entry.getKey()));
                }


                httppost.setEntity(entity);
                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("X-Requested-With", "XMLHTTPRequest");
                httppost.setHeader("User-Agent", "KaliMessenger");

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Any status other than 200, and any exception, becomes a string starting with
                // "Error" that onPostExecute sends to the error path.
                if (statusCode == 200) {

                    responseString = EntityUtils.toString(r_entity);

                } else {

                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;

                }

            } catch (ClientProtocolException e) {
                responseString = "Error " + e.toString();
            } catch (Exception e1) {

                responseString = "Error " + e1.toString();


            }

            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {

            pDialog.dismiss();

            // The check is a substring match, so a successful body that contains "Error" is also
            // reported as a failure.
            if (!result.contains("Error")) onInternetCompleteListener
                    .OnInternetComplete(result);
            else onErrorListener.onError("Could not connect");
        }

    }

}
