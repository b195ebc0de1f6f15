/*
 * Serves as the app's Application object and a shared helper hub: the constructor stores a static
 * instance and a main-thread Handler, and onCreate sets up the payment SDK. Most persisted state
 * goes through saverec and readrec, which write and read one encrypted private file per record
 * name. The session token, login details, current school, tab position, update flag, server
 * address and offline content root are all built on those two methods. getroot and its helpers
 * find the offline content folder from the saved record or by scanning storage. The rest formats
 * strings, numbers and dates, loads images with Glide, runs a Handler-driven countdown and lazily
 * builds one video proxy cache.
 */
package com.norvivia.newlms;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.EnvironmentCompat;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import co.paystack.android.PaystackSdk;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.danikula.videocache.HttpProxyCacheServer;
import com.norvivia.newlms.Objects.School;
import com.norvivia.newlms.Objects.StorageUtil;
import com.norvivia.newlms.OfflineStudy.VideoCategories;
import com.norvivia.newlms.Utils.Application;
import com.norvivia.newlms.Utils.CountDownTimerListener;
import com.norvivia.newlms.Utils.GlideApp;
import com.norvivia.newlms.Utils.InternetReader;
import com.norvivia.newlms.Utils.MCrypt;
import com.norvivia.newlms.Utils.MyBase64;
import com.norvivia.newlms.Utils.OnActionCompleteListener;
import com.norvivia.newlms.Utils.OnFusionFolderSelectListener;
import com.norvivia.newlms.Utils.OnObjectLoadedListener;
import com.norvivia.newlms.Utils.User;
import com.norvivia.newlms.Utils.Util;
import com.squareup.picasso.Callback;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Global extends MultiDexApplication {
    /**
     * Set by activityResumed and cleared by activityPaused, so it holds whatever the most recent
     * of those two calls left.
     */
    private static boolean activityVisible;
    public final static Long MIN_SPACE_SIZE = 100L;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so that classes in secondary dex files can
        // be loaded by everything that starts after it.
        MultiDex.install(this);
    }

    public static String AppID = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";

    public static final String INTERSTITIAL_AD = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static boolean isLiveBroadcastActive = true, isProductTrialMode = false;
    /**
     * settime is read by updateTimerThread as the countdown length in minutes, so the value 30
     * gives 1,800,000 ms.
     */
    public static String businessLine = "2340000000000", customerCareLine = "00000000000", settime = "30";
    /**
     * Filled lazily by getVideoHost on its first call and then reused. A server address saved
     * later is not picked up by this instance.
     */
    String currentIpAddress;
    public String groupid;
    public static boolean startStreamingOnResume = false;
    public static boolean isSeniorSchool = true;
    public boolean justParsedDeepLink = false;
    public final VideoCategories subjectCategory = new VideoCategories();
    public ArrayList<School> mySchools = new ArrayList<>();
    public boolean isLogOutAlertShowing = false;

    public boolean isDebugging() {
        return false;
    }

    // Account managment
    public void saveSessionToken(String token) {
        // The token is encrypted into the private record whose name is given here, and
        // getSessionToken reads it back from the same record.
        saverec("sdasflkj", token);
    }

    public String getSessionToken() {
        // readrec returns "" when the record is missing or cannot be decrypted, so the length
        // check below covers both a first run and a lost record.
        String token = readrec("sdasflkj");
        if (token.length() < 1) {
            // A 130-bit SecureRandom value rendered in decimal, then encoded with MyBase64 and
            // saved, so later calls return this same token until the record is replaced.
            String value = new BigInteger(130, new SecureRandom()).toString();
            MyBase64 myBase64 = new MyBase64();
            token = myBase64.encode(value.getBytes());
            saveSessionToken(token);
        }
        return token;
    }

    /**
     * Picks the unit from the base-1024 logarithm. For 1536, log10(1536)/log10(1024) ≈ 1.06, which
     * truncates to 1, and 1536/1024 gives "1.5KB". For 500 the group is 0, giving "500B". Zero and
     * negative sizes return "0KB".
     */
    public static String getFileSize(long size) {
        if (size <= 0)
            return "0KB";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + units[digitGroups];
    }

    public static String escapeHtml(String full) {
        Log.d("escaper", ">>>" + full + "<<<");
        // Strips only these exact lowercase tags, with no attributes, and logs the text before and
        // after.
        String rep = full.replace("<p>", "").replace("</p>", "")
                .replace("<br>", "");
        Log.d("escaped", ">>>" + rep + "kk<<<");
        return rep;
    }

    /**
     * Each '\r' and each '\n' becomes its own "<p>", so a "\r\n" pair turns into "<p><p>".
     */
    public static String createNewLine(String full) {
        full = replaceAll('\r', full);
        return replaceAll('\n', full);
    }

    public static String replaceAll(char a, String full) {
        return replaceAll(a, "<p>", full);
    }

    public static String getRootName() {
        // Depends on ManagedActivity's singleton and its current school being available whenever
        // this is called.
        final School thisSc = ManagedActivity.getInstance().getCurrentSchoolSingleton();
        return thisSc.getRootName(ManagedActivity.getInstance());
    }

    /**
     * Walks the string one char at a time and swaps every match for the replacement, which may be
     * longer or empty. An empty input gives "".
     */
    public static String replaceAll(char toRep, String replacement, String full) {
        StringBuffer build = new StringBuffer();
        for (int a = 0; a < full.length(); a++) {
            if (full.charAt(a) == toRep) {
                build.append(replacement);
                continue;
            }
            build.append(full.charAt(a));
        }
        return build.toString();
    }

    public static final String naira = "₦";

    /**
     * getDate() carries a time part, but SimpleDateFormat.parse stops once the pattern is
     * satisfied, so both sides become midnight of their day and only the calendar date is
     * compared. Unparsable input logs the error and returns false.
     */
    public static boolean isToday(String dtetme) {
        Date thisDate;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = f.parse(getDate());
            thisDate = f.parse(dtetme);

            Log.d("dfdfdfdfd>>>> ", dtetme + " <<<" + date.compareTo(thisDate));
            if (date.compareTo(thisDate) == 0) {
                return true;
            }
        } catch (ParseException e) {
            Log.d("dfdfdfdfd>>>> ", dtetme + " <<<" + e.toString());
        }
        return false;
    }

    /**
     * True only when today is strictly after the given day. Today itself and unparsable input both
     * give false.
     */
    public static boolean isDatePast(String dtetme) {
        Date thisDate;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = f.parse(getDate());
            thisDate = f.parse(dtetme);
            if (date.compareTo(thisDate) > 0) {
                return true;
            }
        } catch (ParseException e) {
        }
        return false;
    }

    public void onCreate() {
        super.onCreate();
        // Initialises the payment SDK once, at app start, with the application context.
        PaystackSdk.initialize(getApplicationContext());
    }


    private static Global instance;

    public Global() {
        // The instance is set during construction, so getInstance works from the moment the
        // Application object exists and throws IllegalStateException before that.
        instance = this;
        // A no-argument Handler binds to the constructing thread's Looper. Android builds the
        // Application on the main thread, so runOnUiThread and runOnUiThreadDelay post to the UI
        // thread.
        handler = new Handler();
    }

    public static Global getInstance() {
        if (null == instance)
            throw new IllegalStateException();
        return instance;
    }

    public static String getDate() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(cal.getTime());
    }

    public static String getSmallDate() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(cal.getTime());
    }

    private final Handler handler;

    public void runOnUiThread(Runnable r) {
        handler.post(r);
    }

    public void runOnUiThreadDelay(Runnable r, long t) {
        handler.postDelayed(r, t);
    }

    public static String toSentenceCase(String input) {
        return toSentenceCase(input, false);
    }

    /**
     * With majorOnly set, a string of two or more chars whose first char is not lowercase is
     * returned unchanged. Everything else, including a one-char string, goes through capitalize,
     * so "hELLO wORLD" becomes "Hello World".
     */
    public static String toSentenceCase(String input, boolean majorOnly) {
        if (input.length() > 1) {
            String first = input.substring(0, 1);
            if (!first.toLowerCase().equals(first) && majorOnly)
                return input;
        }
        return capitalize(input);

    }

    /* capitalization */
    private static String capitalize(String str) {
        StringBuffer result = new StringBuffer();
        // Only ASCII letters form a word here. Any other char, such as a digit or an accented
        // letter, ends a run, and each new run gets an upper-case first letter.
        Pattern pattern = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            matcher.appendReplacement(result, matcher.group(1).toUpperCase()
                    + matcher.group(2).toLowerCase());
        }
        // appendTail adds whatever follows the last match, so punctuation and spacing survive
        // untouched.
        return matcher.appendTail(result).toString();
    }

    /**
     * Null gives 0 and '+' signs are dropped. When int parsing fails, the double value is
     * truncated, so "3.7" gives 3, "3000000000" saturates to Integer.MAX_VALUE through the
     * narrowing cast, and "1,000" or "abc" give 0.
     */
    public static int getIntegerValue(String text) {
        if (text == null)
            return 0;
        text = text.replace("+", "");
        try {
            return Integer.parseInt(text);
        } catch (Exception ex) {
            Log.d("xxxxx", "error parsing " + text + " trying double");
            return (int) (getDouble(text));
        }
    }

    /**
     * Any failure, including a null text (Double.parseDouble throws NullPointerException), is
     * logged and yields 0.
     */
    public static double getDouble(String text) {
        try {
            return Double.parseDouble(text);
        } catch (Exception ex) {
            Log.d("xxxxx", "erro rparsing double " + text);

        }
        return 0;
    }

    /**
     * Reads one char at a time until -1, then closes the reader. On failure it returns a message
     * text starting "error in convert" rather than throwing.
     */
    public String Input2string(InputStreamReader reader) {
        try {
            int ch;
            StringBuffer strBuffer = new StringBuffer();
            while ((ch = reader.read()) != -1)
                strBuffer.append((char) ch);
            reader.close();
            return strBuffer.toString();
        } catch (Exception e) {
            return "error in convert " + e.toString();
        }
    }

    /**
     * Accepts "true" or "1" in any case. A null input throws inside the try and ends as false.
     */
    public static boolean toBoolean(String p) {
        try {
            return p.equalsIgnoreCase("true") || p.equalsIgnoreCase("1");
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * iIndexOfInnerString stays 0 because strString is cut down after each delimiter. For
     * split("a/b/c", "/") the loop adds "a", then "b", then "c" once no delimiter is left. A
     * trailing delimiter yields a final "" element.
     */
    public static String[] split(String strString, String strDelimiter) {
        String[] strArray;
        String strOriginal = strString;
        int iIndexOfInnerString = 0;
        int iIndexOfDelimiter = 0;
        int iCounter = 0;
        // When the delimiter is absent, the result is a one-element array holding the input.
        if (strString.indexOf(strDelimiter) == -1) {
            strArray = new String[1];
            strArray[0] = strString;
            return (strArray);
        }
        Vector tmpVector = new Vector();
        try {
            while (iIndexOfDelimiter != -1) {
                iIndexOfDelimiter = strString.indexOf(strDelimiter);
                if (iIndexOfDelimiter != -1) {
                    tmpVector.addElement(strString.substring(iIndexOfInnerString, iIndexOfDelimiter));
                    strString = strString.substring(iIndexOfDelimiter + strDelimiter.length(), strString.length());
                } else {
                    tmpVector.addElement(strString.substring(iIndexOfInnerString, strString.length()));
                }
            }
            strArray = new String[tmpVector.size()];
            for (iCounter = 0; iCounter < strArray.length; iCounter++) {
                strArray[iCounter] = (String) tmpVector.elementAt(iCounter);
            }
            return (strArray);
        } catch (Exception e) {
            e.printStackTrace();
            // If anything throws, the caller gets a one-element array with the untouched input, as
            // in the no-delimiter case.
            strArray = new String[1];
            strArray[0] = strOriginal;
            return (strArray);
        }
    }

    public void updateConnectionIPAddress(School sc, String url) {
        // The school argument is not used, so one address is shared by all schools.
        // getConnectionIPAddress reads this record back.
        saverec("xxipaddress_", url);
    }

    public void registerUpdate(boolean available) {
        saverec("newupdate", available + "");
    }

    public String techCareLine = "2340000000000";

    public boolean isUpdateAvailable() {
        // registerUpdate stores "true" or "false" as text, and a missing record reads as "", which
        // counts as false.
        String response = readrec("newupdate");
        if (response.equalsIgnoreCase("true"))
            return true;
        return false;
    }

    public String getAppName() {
        return getResources().getString(R.string.app_name);
    }

    public boolean isExamMode = false;

    /**
     * Each record is its own app-private file. MODE_PRIVATE replaces earlier contents, so a save
     * overwrites the whole record. Content is passed through MCrypt.encrypt before writing.
     */
    public void saverec(String filename, String content) {
        FileOutputStream outputStream = null;
        try {
            outputStream = openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                MCrypt mcrypt = new MCrypt();
                outputStream.write(mcrypt.encrypt(content));

            } catch (Exception ex) {
                try {
                    ex.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Commas and the naira sign are removed before parsing, so "₦1,500.75" becomes "1500.75",
     * falls back to the double path and truncates to 1500. It is then grouped with the default
     * locale's NumberFormat and prefixed with the current school's currency.
     */
    public static String formatCurrency(String cost) {
        cost = cost.replace(",", "");
        cost = cost.replace(naira, "");
        return ManagedActivity.getInstance().getCurrentSchoolSingleton().getCurrency(ManagedActivity.getInstance()) + NumberFormat.getInstance().format(getIntegerValue(cost));
    }

    /**
     * Appends rather than overwrites, and each entry ends with ";". The download folder is not
     * created here, so a missing folder ends in a printed IOException.
     */
    public static void save2card(String filename, String content) {
        try {
            File cFile = new File(getAppDownloadPath(), filename);
            BufferedWriter bos = new BufferedWriter(new FileWriter(cFile.getAbsolutePath(), true));
            try {
                bos.write(content + ";");
            } catch (Exception ex) {
                try {
                    ex.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            bos.close();
            System.out.println("saved successfully");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String readrec(String filename) {
        return readrec(filename, "");
    }

    public static String readrec(String file, Context context) {
        return readrec(file, "", context);
    }

    /**
     * Lines are joined without their separators before decryption. Any failure, such as a missing
     * file, a read problem or a decryption error, returns alt.
     */
    public static String readrec(String file, String alt, Context context) {
        try {
            FileInputStream fis = context.openFileInput(file);
            String ret = "";
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            try {
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
            }
            ret = new String(sb);
            MCrypt mcrypt = new MCrypt();
            return mcrypt.decryptToStringAndBase64Decode(ret);
        } catch (Exception ex) {
            return alt;
        }
    }

    public String readrec(String file, String alt) {

        return readrec(file, alt, getApplicationContext());


    }

    public User getMyAccount() {
        String userdetails = readrec("login");
        // The "login" record is handed to User.fromString as is. When no login is saved, that
        // input is "".
        return new User().fromString(userdetails);
    }

    public void saveTab(int tabposition) {
        saverec("tabposition", String.valueOf(tabposition));
    }

    public int getTabPosition() {
        // Defaults to "0", and getIntegerValue maps unreadable values to 0, so the first tab is
        // the fallback.
        String response = readrec("tabposition", "0");
        return getIntegerValue(response);
    }

    public School getCurrentSchool() {
        // The school record is keyed by the account id plus "_cschool", and its settings by the
        // school's own id. The account has to be read before the school, and the school before its
        // settings.
        School sc = new School(readrec(getMyAccount().getId() + "_cschool"));
        sc.updateSettings(readrec("myschoolsettings_" + sc.getId()));
        return sc;
    }

    public String getConnectionIPAddress(School school) {
        String address = readrec("xxipaddress_");

        // An empty saved address falls back to the webhost string resource.
        if (address.length() < 1)
            address = getApplicationContext().getString(R.string.webhost);
        return address;
    }

    public String getVideoPath() {
        return getroot() + "Videos";
    }

    public String getVideoPath(String filename) {
        return getroot() + "Videos/" + filename;
    }

    public String getVideoHost(String filename) {
        if (currentIpAddress == null)
            currentIpAddress = getConnectionIPAddress(getCurrentSchool());
        // The host is fixed on first use, and each file name is appended under "/watch/Videos/".
        return currentIpAddress + "/watch/Videos/" + filename;
    }

    public String getroot() {
        try {
            // Expects the path saved by setRoot, which points at a file inside the root folder. It
            // is used only if it contains a '.' and the current root name.
            String response = readrec("xmlfileloc");
            if (response.indexOf(".") != -1 && response.contains(getRootName())) {
                String[] split = split(response, "/");
                // Cuts off the last path segment. For "/sdcard/X/subject.xml", where X is the root
                // name, the last segment is "subject.xml" and the result is "/sdcard/X/", with a
                // trailing '/' added when missing.
                String path = response.substring(0, response.indexOf(split[split.length - 1]));
                if (path.charAt(path.length() - 1) != '/')
                    path = path + "/";
                return path;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //get one of the other possible roots
        return getPossibleRoots();
    }

    /**
     * Tries each directory from StorageUtil in order and returns the first whose root folder holds
     * subject.xml. The storage string is joined to the root name as is.
     */
    String getPossibleRoots() {
        File xmlFile = null;
        for (String storageDirs : StorageUtil.getStorageDirectories(getApplicationContext())) {
            xmlFile = new File(storageDirs + getRootName() + "/subject.xml");
            if (xmlFile.exists()) {
                return new File(storageDirs, getRootName()).getAbsolutePath() + "/";
            }
        }
        // When no candidate holds subject.xml, the default external storage path is returned
        // whether or not the folder exists.
        return Environment.getExternalStorageDirectory().getPath() + "/" + getRootName() + "/";
    }

    public int getHeight(Activity act) {
        return act.getWindowManager().getDefaultDisplay().getHeight();
    }

    public int getWidth(Activity act) {
        return act.getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * Shows the user drawable on failure. Exceptions thrown while starting the request are
     * swallowed, so the view keeps whatever it had.
     */
    public void loadWebImage(ImageView v, String url, Context context, String defaultAddOn) {
        try {
            GlideApp.with(context).load(url).error(R.drawable.user).into(v);
        } catch (Exception ex) {
        }
    }

    /**
     * Each entry's absolute path is lowercased and searched for param, so param must already be
     * lowercase. The match can fall anywhere in the path, including a parent directory name. A
     * null array throws inside the try and gives false.
     */
    public static boolean isInArray(File[] list, String param) {
        try {
            int a = 0;
            while (a < list.length) {
                if (list[a].getAbsolutePath().toLowerCase().indexOf(param) != -1)
                    return true;
                a++;
            }
        } catch (Exception ex) {

        }
        return false;
    }

    public String[] getExternalStorageDirectories() {

        List<String> results = new ArrayList<>();
        try {
            // On KitKat and above, each app-specific external files directory is cut back to the
            // part before "/Android" to get its volume root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //Method 1 for KitKat & above
                File[] externalDirs = getExternalFilesDirs(null);

                for (File file : externalDirs) {
                    String path = file.getPath().split("/Android")[0];
                    boolean addPath = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // On Lollipop and above only removable volumes are kept. On KitKat the
                        // mounted state decides instead.
                        addPath = Environment.isExternalStorageRemovable(file);
                    } else {
                        addPath = Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(file));
                    }

                    if (addPath) {
                        results.add(path);
                    }
                }
            }

            // Used only when the first method found nothing. It takes the output of a mount
            // listing as text.
            if (results.isEmpty()) { //Method 2 for all versions
                String output = "";
                try {
                    final Process process = new ProcessBuilder().command("mount | grep /dev/block/vold")
                            .redirectErrorStream(true).start();
                    process.waitFor();
                    final InputStream is = process.getInputStream();
                    final byte[] buffer = new byte[1024];
                    while (is.read(buffer) != -1) {
                        output = output + new String(buffer);
                    }
                    is.close();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                if (!output.trim().isEmpty()) {
                    String devicePoints[] = output.split("\n");
                    for (String voldPoint : devicePoints) {
                        // Each output line is split on spaces, and its third field is taken as the
                        // mount point.
                        results.add(voldPoint.split(" ")[2]);
                    }
                }

            }

            //Remove paths which may not be external memory cards, like OTG
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (int i = 0; i < results.size(); i++) {
                    // Keeps only paths ending in a volume id of two four-hex-digit groups joined
                    // by a dash, such as "/storage/1a2b-3c4d". The i-- keeps the index on the
                    // element that moved into the removed slot.
                    if (!results.get(i).toLowerCase().matches(".*[0-9a-f]{4}[-][0-9a-f]{4}")) {
                        results.remove(i);
                        i--;
                    }
                }
            } else {
                for (int i = 0; i < results.size(); i++) {
                    // Before Marshmallow, a path is kept only if it contains "ext" or "sdcard".
                    // The same i-- step keeps the loop from skipping the next entry.
                    if (!results.get(i).toLowerCase().contains("ext") && !results.get(i).toLowerCase().contains("sdcard")) {
                        results.remove(i);
                        i--;
                    }
                }
            }

        } catch (Exception ex) {

        }

        // Any exception above leaves results as they were at that point, so the array may be
        // partial or empty.
        String[] storageDirectories = new String[results.size()];
        for (int a = 0; a < results.size(); a++) {
            storageDirectories[a] = results.get(a);
        }

        return storageDirectories;
    }

    /**
     * The chosen path must contain the root name and pass confirmFolder. On success, the stored
     * record points at subject.xml inside it, which is the shape getroot expects.
     */
    public void setFusionPath(String path, OnFusionFolderSelectListener listener) {
        if (path.contains(getRootName())) {
            if (confirmFolder(new File(path))) {
                setRoot(new File(path).getAbsolutePath() + "/subject.xml");
                listener.onSelect("Folder location saved.", true);
            } else {
                listener.onSelect("Database was not found in selected folder", false);
            }
        } else {
            listener.onSelect("Database was not found in selected folder", false);
        }
    }

    boolean confirmFolder(File file) {
        // When given a file, its parent folder is listed. The folder must contain entries matching
        // both "videos" and "subject.xml".
        File[] files = (file.isFile() ? getParentDirPath(file) : file).listFiles();
        return Application.isInArray(files, "Videos".toLowerCase())
                && Application.isInArray(files, "subject.xml".toLowerCase());
    }

    /**
     * Skips a trailing separator before searching. "/a/b/c" gives "/a/b" and "/a/b/" gives "/a". A
     * path with no separator makes substring throw, and the file itself is returned.
     */
    public static File getParentDirPath(File file) {
        try {
            String path = file.getAbsolutePath();
            boolean endsWithSeparator = path.endsWith(File.separator);
            return new File(path.substring(0,
                    path.lastIndexOf(File.separatorChar, endsWithSeparator ? path.length() - 2 : path.length() - 1)));
        } catch (Exception ex) {
            return file;
        }
    }

    public static Bitmap getFirstTextDrawable(String text) {
        return getFirstTextDrawable(text, true);
    }

    /**
     * Blank text falls back to "A" because substring throws. The colour is picked at random on
     * every call, so the same text can get different colours.
     */
    public static Bitmap getFirstTextDrawable(String text, boolean round) {
        String firstLetter = "A";
        text = text.trim();
        try {
            firstLetter = text.substring(0, 1).toUpperCase();
        } catch (Exception ex) {
        }

        TextDrawable textDrawable = null;
        if (round) {
            textDrawable = TextDrawable.builder()
                    .buildRound(firstLetter, ColorGenerator.MATERIAL.getRandomColor());
        } else {
            textDrawable = TextDrawable.builder()
                    .buildRect(firstLetter, ColorGenerator.MATERIAL.getRandomColor());
        }
        return drawableToBitmap(textDrawable);
    }

    /**
     * Uses the first two chars. Text shorter than two chars makes substring throw, so the letter
     * becomes "A".
     */
    public static Bitmap getDoubleTextDrawable(String text) {
        String firstLetter = "A";
        text = text.trim();
        try {
            firstLetter = text.substring(0, 2).toUpperCase();
        } catch (Exception ex) {
        }
        Drawable textDrawable = TextDrawable.builder()
                .buildRound(firstLetter, ColorGenerator.MATERIAL.getRandomColor());
        return drawableToBitmap(textDrawable);
    }

    /**
     * Splits on toReplace, prefixes every piece with the replacement, then drops the first prefix.
     * ("a-b-c", "-", "+") builds "+a+b+c" and returns "a+b+c".
     */
    public String replaceAll(String s, String toReplace, String replacement) {
        String[] split = split(s, toReplace);
        String toReturn = "";
        for (int a = 0; a < split.length; a++) {
            toReturn += replacement + split[a];
        }
        toReturn = toReturn.substring(replacement.length());
        return toReturn;
    }

    public int time = 0;

    public void setCountDownTimerListener(CountDownTimerListener countDownTimerListener) {
        this.countDownTimerListener = countDownTimerListener;
    }

    /**
     * A do-nothing default so updateTimerThread can call the listener before
     * setCountDownTimerListener has been used.
     */
    CountDownTimerListener countDownTimerListener = new CountDownTimerListener() {
        @Override
        public void onCount(int hour, int minute, int sec) {

        }

        @Override
        public void onEnd() {

        }
    };

    public long startTime = 0L, timeInMilliseconds = 0L, updatedTime = 0L, timeSwapBuff = 0L;
    public int minute = 0, sec = 0, hour = 0;

    public Handler customHandler = new Handler();
    /**
     * Counts down from settime minutes. startTime must be set from SystemClock.uptimeMillis()
     * before the first run, because elapsed time is measured against it, and timeSwapBuff carries
     * time already used.
     */
    public Runnable updateTimerThread = new Runnable() {

        public void run() {
            int set = getIntegerValue(settime) * 60 * 1000;
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
            // Remaining ms. For example, after 605,000 ms with timeSwapBuff at 0, 1,800,000 -
            // 605,000 = 1,195,000 ms, which is 1195 s: sec 55, minute 19, and hour, taken as mins
            // % 60, also 19.
            updatedTime = set - (timeSwapBuff + timeInMilliseconds);
            int secs = (int) (updatedTime / 1000);
            int finalSecs = (int) (updatedTime / 1000);
            int mins = secs / 60;
            secs = secs % 60;
            sec = secs;
            minute = (int) mins;
            hour = mins % 60;
            int milliseconds = (int) (updatedTime % 1000);
            try {
                countDownTimerListener.onCount(hour, minute, sec);
                // The next tick is scheduled before the end check, so the removeCallbacks below is
                // what cancels it. If onCount throws, the re-post is skipped as well.
                customHandler.postDelayed(this, 1000);
            } catch (Exception ex) {
            }
            // When no whole second is left, elapsed time is added to timeSwapBuff, the pending
            // tick is removed and onEnd fires.
            if (finalSecs < 1) {
                try {
                    timeSwapBuff += timeInMilliseconds;
                    customHandler.removeCallbacks(updateTimerThread);
                    countDownTimerListener.onEnd();
                } catch (Exception ex) {
                }
            }
        }
    };

    public void saveBlogLastPosition(String position) {
        saverec("lastposition", position);
    }

    public void loadWebImage(ImageView imgNetwork, String url, int placeholder, Context context) {
        Log.d("xxxxxxxxx", "loading image " + url);
        try {
            // The error drawable is whatever the view shows when the request is built.
            GlideApp.with(context).load(url)
                    .error(imgNetwork.getDrawable())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning true tells Glide the failure is handled, so the
                            // placeholder set here stays instead of the error drawable.
                            imgNetwork.setImageResource(placeholder);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .placeholder(placeholder)
                    .into(imgNetwork);
        } catch (Exception ex) {
        }
    }

    public void loadWebImage(ImageView imgNetwork, String url, Context context) {
        try {
            GlideApp.with(context).load(url)
                    .error(imgNetwork.getDrawable())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // On failure the view's current drawable is set again. Returning true
                            // stops Glide from applying its own error image.
                            imgNetwork.setImageDrawable(imgNetwork.getDrawable());
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(imgNetwork);
        } catch (Exception ex) {
        }
    }

    public void loadWebImage(ImageView imgNetwork, String url, Context context, int placeholder, int editable) {
        // Values below 1 delegate to the simple overload, which shows the user drawable on
        // failure.
        if (editable < 1) {
            loadWebImage(imgNetwork, url, context, "");
            return;
        }
        try {
            GlideApp.with(context).asBitmap().load(url)
                    .placeholder(placeholder)
                    .error(placeholder)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            try {
                                // Only a successful bitmap is set on the view. onLoadCleared does
                                // nothing, so the view keeps that bitmap after the request is
                                // cleared.
                                imgNetwork.setImageBitmap(resource);
                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        } catch (Exception ex) {
        }
    }

    public void loadWebImageWithPlaceholder(ImageView imgNetwork, String url, Context context, int placeholder) {
        try {
            // The placeholder serves both while loading and as the default error image.
            GlideApp.with(context).applyDefaultRequestOptions(RequestOptions.errorOf(placeholder))
                    .load(url)
                    .placeholder(placeholder)
                    .into(imgNetwork);
        } catch (Exception ex) {
            GlideApp.with(context).applyDefaultRequestOptions(RequestOptions.errorOf(placeholder))
                    .load(url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            imgNetwork.setImageDrawable(resource);
                            return false;
                        }
                    })
                    .placeholder(placeholder);
        }
    }

    public void loadWebImageWithPlaceholder(ImageView imgNetwork, String url, Context context, int placeholder, boolean dontAnimate) {
        try {
            // The placeholder doubles as the error image, and Glide chooses disk caching per
            // source with AUTOMATIC.
            RequestBuilder requestBuilder = GlideApp.with(context).load(url)
                    .error(placeholder)
                    .placeholder(placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            if (!dontAnimate)
                requestBuilder.dontAnimate();
            requestBuilder.into(imgNetwork);
        } catch (Exception ex) {
        }
    }

    public void loadWebImage(ImageView v, String url, Context context, final Callback cb, int placeholder) {
        try {
            GlideApp.with(context).load(url)
                    .placeholder(placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .dontAnimate()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // The Callback only hears the outcome. Returning false in both
                            // branches leaves Glide to set the image or the placeholder on the
                            // view itself.
                            cb.onError();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            cb.onSuccess();
                            return false;
                        }
                    }).into(v);
        } catch (Exception ex) {
        }
    }

    public void loadWebImage(ImageView v, String url, Context mcontext, final OnActionCompleteListener cb) {
        // No try/catch here, so failures while starting the request reach the caller. On failure
        // the listener gets the GlideException, which may be null, and on success a Bitmap.
        GlideApp.with(mcontext).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                cb.onComplete(e);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                cb.onComplete(drawableToBitmap(resource));
                return false;
            }
        }).into(v);
    }

    public void loadWebImage(String s, Context context, OnObjectLoadedListener onObjectLoadedListener) {
        try {
            // Glide is started with the application rather than the passed context, so the request
            // follows the app's lifecycle instead of an activity's.
            GlideApp.with(this).asBitmap()
                    .load(s).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    onObjectLoadedListener.onObjectLoaded(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        } catch (Exception ex) {
        }
    }

    public void loadWebImageWithPlaceholder(ImageView v, String url, Context mcontext, int placeholder, final OnActionCompleteListener cb) {
        GlideApp.with(mcontext).load(url).placeholder(placeholder).error(placeholder).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Failure reports null, so callers must check for null before using the result as
                // a Bitmap.
                cb.onComplete(null);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                cb.onComplete(drawableToBitmap(resource));
                return false;
            }
        }).into(v);
    }


    public static void downloadImage(String url, ManagedActivity managedActivity, OnActionCompleteListener onActionCompleteListener) {
        downloadImage(url, managedActivity, onActionCompleteListener, true);
    }

    /**
     * The listener's argument depends on saveToLocal: true gives the saved file's absolute path,
     * false gives the Bitmap itself. Nothing is reported when loading fails.
     */
    public static void downloadImage(String url, ManagedActivity managedActivity, OnActionCompleteListener onActionCompleteListener, boolean saveToLocal) {
        GlideApp.with(managedActivity).asBitmap()
                .load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (saveToLocal)
                    saveBitmap(managedActivity, resource, onActionCompleteListener);
                else
                    onActionCompleteListener.onComplete(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    public static void saveBitmap(ManagedActivity managedActivity, Bitmap bitmap, OnActionCompleteListener onActionCompleteListener) {
        String fullPathToMediaFile = Environment.getExternalStorageDirectory().toString();
        String imagepath = fullPathToMediaFile + "/" + managedActivity.getString(R.string.app_name);

        File storageDir = new File(imagepath);
        storageDir.mkdirs();
        // A random number from 0 to 9999 and the current millis are joined with no separator, so
        // 42 and 123456 give "Image-42123456.jpg".
        String fileName = "Image-" + new Random().nextInt(10000) + System.currentTimeMillis() + ".jpg";
        File file = new File(storageDir, fileName);
        saveBitmap(managedActivity, bitmap, onActionCompleteListener, file);
    }

    public static void saveBitmap(ManagedActivity managedActivity, Bitmap bitmap, OnActionCompleteListener onActionCompleteListener, File file) {
        try {
            file.getParentFile().mkdirs();
        } catch (Exception z) {
        }
        // An existing file is removed first, so the JPEG replaces it rather than mixing with old
        // bytes.
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Written as JPEG at quality 100. The listener gets the path only after the stream is
            // flushed and closed. Failures are logged and the listener is not called.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            onActionCompleteListener.onComplete(file.getAbsolutePath());
        } catch (Exception e) {
            Log.d("ddddddd", e.toString());
            e.printStackTrace();
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {


        // A BitmapDrawable hands back its own bitmap, with no copy made here.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Every other drawable is drawn into a fixed 100x100 ARGB_8888 bitmap, whatever its
        // intrinsic size.
        int width = 100;
        int height = 100;


        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public void setSilentMode(boolean silent) {
        saverec("silentmode", String.valueOf(silent));
    }

    public boolean isSilentMode() {
        return toBoolean(readrec("silentmode", "false"));
    }

    public boolean isRadioIntroduced() {
        return toBoolean(readrec("radiointro", "false"));
    }

    public void saveRadioIntro() {
        saverec("radiointro", "true");
    }

    public void savePhoneLogin(String login) {
        saverec("phonelogin", login);
    }

    public void savePassword(String login) {
        saverec("passwordlogin", login);
    }

    public String getLoginPhone() {
        return readrec("phonelogin");
    }

    public String getLoginPassword() {
        return readrec("passwordlogin");
    }

    public void saveCurrentYouCampusSchool(String id) {
        saverec("lastyoucampusschoolid", id);
    }

    public String getCurrentYouCampusSchool() {
        // Defaults to "1" when nothing is saved.
        return readrec("lastyoucampusschoolid", "1");
    }

    public void sendRegistrationToServer(String token) {
        InternetReader internetReader = new InternetReader(getApplicationContext());
        internetReader.setUrl("schoolfunctions.php?updatejid=true");
        internetReader.addParams("id", getMyAccount().getId());
        internetReader.addParams("jid", token);
        internetReader.setShowProgress(false);
        internetReader.setProgressMessage("Updating password");
        // Both listeners are empty, so the server's reply and any error are ignored. The request
        // runs without a progress display.
        internetReader.setOnInternetCompleteListener(response -> {
        });
        internetReader.setOnErrorListener(response -> {
        });
        internetReader.start();
    }

    public void setRoot(String path) {
        // Later read by getroot, which needs the path of a file inside the root folder, such as
        // ".../subject.xml".
        saverec("xmlfileloc", path);
    }

    public boolean rootispresent() {
        File file = new File(getroot());

        // isValidFusionDirectory also saves "useoffline" as "true" when it passes, so this check
        // can change stored state.
        return file.exists() && isValidFusionDirectory(file);
    }

    public boolean isvideopresent() {
        File file = new File(getroot() + "Videos");
        // Only checks that the Videos folder exists, not its contents.
        if (file.exists()) {
            return true;
        }
        return false;
    }

    public boolean isValidFusionDirectory(File file) {
        File[] files = file.listFiles();
        // Requires entries matching both "videos" and "subject.xml" in the folder listing, using
        // the lowercase substring rules of isInArray.
        if (isInArray(files, "Videos".toLowerCase()) && isInArray(files, "subject.xml".toLowerCase())) {
            saverec("useoffline", "true");
            return true;
        }
        return false;
    }

    public long getVideoTotalSize() {
        long size = 0;
        String path = getroot() + "Videos/";
        File file = new File(path);
        size = getFolderSize(file);
        return size;
    }

    /**
     * Sums file lengths and recurses into folders. A missing or unreadable folder makes listFiles
     * null, which is caught and counts as 0 at that level only.
     */
    public long getFolderSize(File dir) {
        try {
            long size = 0;
            for (File file : dir.listFiles()) {
                if (file.isFile()) {
                    size += file.length();
                } else
                    size += getFolderSize(file);
            }
            return size;
        } catch (Exception ex) {

        }
        return 0;
    }

    public boolean getIsSeniorSchool() {
        return isSeniorSchool;
    }

    /**
     * Tries a full date-time first, giving day-month-name-year with a 12-hour time. Then it tries
     * a plain date, giving the same form without the time. Input that matches neither is returned
     * unchanged.
     */
    public static String formatDate(String date) {
        try {
            SimpleDateFormat from = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat orig = new SimpleDateFormat("dd-MMM-yyyy h:mm a");
            date = orig.format(from.parse(date));
        } catch (Exception ex) {

            try {
                SimpleDateFormat from = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat orig = new SimpleDateFormat("dd-MMM-yyyy");
                date = orig.format(from.parse(date));
            } catch (Exception ez) {

            }
        }
        return date;
    }

    /**
     * When the custom from format fails, this reads the fixed yyyy-MM-dd layout into the new format.
     * Otherwise the input is returned as is.
     */
    public static String formatDate(String date, String fromFormat, String toNewFormat) {
        try {
            SimpleDateFormat from = new SimpleDateFormat(fromFormat);
            SimpleDateFormat orig = new SimpleDateFormat(toNewFormat);
            date = orig.format(from.parse(date));
        } catch (Exception ex) {

            try {
                SimpleDateFormat from = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat orig = new SimpleDateFormat(toNewFormat);
                date = orig.format(from.parse(date));
            } catch (Exception ez) {

            }
        }
        return date;
    }

    public static boolean isValidEmailAddress(String email) {
        return (email.matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+")
                || email.matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+.+[a-z]+"))
                && email.length() > 0;
    }

    /**
     * A time as the database keeps it (yyyy-MM-dd): from a Unix time in seconds, or from a full date-time.
     */
    public static String formatToDatabaseFormat(String date) {
        // A digits-only string is treated as Unix seconds and multiplied by 1000 for Date.
        // Anything else is cut from date-time to date through formatDate.
        if (date.matches("\\d+")) return new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(Long.parseLong(date) * 1000));
        return formatDate(date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
    }

    /**
     * Same fallback chain as formatDate(String), with the weekday abbreviation placed in front.
     */
    public static String formatDateWithDay(String date) {
        try {
            SimpleDateFormat from = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat orig = new SimpleDateFormat("E, dd-MMM-yyyy h:mm a");
            date = orig.format(from.parse(date));
        } catch (Exception ex) {

            try {
                SimpleDateFormat from = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat orig = new SimpleDateFormat("E, dd-MMM-yyyy");
                date = orig.format(from.parse(date));
            } catch (Exception ez) {

            }
        }
        return date;
    }

    public static String formatWhatsApp(String mas) {
        return mas;
    }

    public static String formatHtml(String mas) {
        // The ampersand is escaped first. Done later, it would also hit the entities made by the
        // other replacements, turning "&quot;" into "&amp;quot;". Straight and curly apostrophes
        // both become "&apos;".
        return mas.replaceAll("&", "&amp;")
                .replaceAll("'", "&apos;")
                .replaceAll("’", "&apos;")
                .replaceAll("\"", "&quot;");
    }

    public static File getAppDownloadPath() {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/E-LEARNING.NG/");
    }

    public static String removeQuots(String mas) {
        // "&quot;" is undone before "&amp;", so text that held a literal "&quot;" comes back from
        // formatHtml's "&amp;quot;" as "&quot;" rather than a quote mark.
        mas = mas.replaceAll("&quot;", "\"")
                .replaceAll("&amp;", "&")
                .replaceAll("&apos;", "\'")
                .replaceAll("&apos;", "’");
        return mas;
    }

    public static String formatReturnText(String text, String toFollow) {
        return formatReturnText(getIntegerValue(text), toFollow);
    }

    /**
     * Adds "s" unless the count is exactly 1. ("3", "lesson") and 0 give "lessons", and unparsable
     * text counts as 0.
     */
    public static String formatReturnText(int text, String toFollow) {
        String textFollowUp = toFollow;
        if (text != 1) {
            textFollowUp += "s";
        }
        return textFollowUp;
    }

    /**
     * Tries a full date-time, then a plain date. When both fail it returns the current time, so
     * callers never receive null.
     */
    public static Date getDate(String date) {
        final SimpleDateFormat from = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final SimpleDateFormat orig = new SimpleDateFormat("dd-MMM-yyyy h:mm a");
        try {
            return from.parse(date);
        } catch (Exception ex) {
            try {
                SimpleDateFormat from2 = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat orig2 = new SimpleDateFormat("dd-MMM-yyyy");
                final Date d = from2.parse(date);
                date = orig2.format(d);
                return d;
            } catch (Exception ez) {
            }
        }
        return Calendar.getInstance().getTime();
    }

    public static String formatDateByDifference(ManagedActivity activity, String time) {
        Calendar c = Calendar.getInstance();
        c.setTime(getDate(time));

        // Elapsed seconds since the parsed time. Unparsable input parses as now, and future times
        // are negative; both land in the under-60 branch of lastseen.
        long ts = System.currentTimeMillis() - c.getTimeInMillis();
        ts /= 1000;

        long time_difference = ts;

        String message = lastseen(activity, false, time_difference);
        // Removes the literal text "last seen" from the resource string, so only strings
        // containing that exact phrase are shortened.
        message = message.replace("last seen", "").trim();
        return message;
    }

    public static String formatText(int text, String toFollow) {
        // Keeps the number, so (2, "file") gives "2 files" and (1, "file") gives "1 file".
        String textFollowUp = String.valueOf(text) + " " + toFollow;
        if (text != 1) {
            textFollowUp += "s";
        }
        return textFollowUp;
    }

    public static long getInternalAvailableSpace() {
        // Stays -1 if StatFs fails. Otherwise available blocks times block size is divided by
        // 1048576 to give whole megabytes.
        long availableSpace = -1L;
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory()
                    .getPath());
            stat.restat(Environment.getDataDirectory().getPath());
            availableSpace = (long) stat.getAvailableBlocksLong()
                    * (long) stat.getBlockSizeLong();
            // in megabytes
            availableSpace = availableSpace / 1048576;
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("spasdjfasa", "space left>> " + availableSpace);

        return availableSpace;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed(String where) {
        Log.d("gghhgghhgghh", "just resumed >>" + where);
        activityVisible = true;
    }

    public static void activityPaused(String where) {
        Log.d("gghhgghhgghh", "just paused >>" + where);
        activityVisible = false;
    }

    /**
     * Thresholds are in seconds. 150 s rounds 2.5 to 3 minutes, 5400 s falls in the one-hour case,
     * 90000 s in the one-day case, and 200000 s rounds 2.31 to 2 days.
     */
    public static String lastseen(Context context, boolean gonline, long time_difference) {
        Log.d("xxxxx", "time long is " + time_difference);
        Log.d("xxxxx", "diff is " + time_difference);
        if (gonline) {
            return context.getString(R.string.online_right_now);
        } else if (time_difference < 60) {
            return context.getString(R.string.last_seen_now);
        } else if (time_difference < 120) {
            return context.getString(R.string.last_seen_min);
        } else if (time_difference < 60 * 60) {
            return context.getString(R.string.last_seen_mins, Math.round((double) time_difference / 60));
        } else if (time_difference < 2 * 60 * 60) {
            return context.getString(R.string.last_seen_hour);
        } else if (time_difference < 24 * 60 * 60) {
            return context.getString(R.string.last_seen_hours, Math.round((double) time_difference / 3600));
        } else if (time_difference < 48 * 60 * 60) {
            return context.getString(R.string.last_seen_day);
        } else {
            return context.getString(R.string.last_seen_days, Math.round((double) time_difference / 86400));
        }
    }

    private HttpProxyCacheServer proxy;

    /**
     * The application context must be a Global for this cast. The proxy is built on the first call
     * and reused after that.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        Global app = (Global) context.getApplicationContext();
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(1024 * 1024 * 1024)       // 1 Gb for cache
                .maxCacheFilesCount(100)
                .cacheDirectory(Util.getVideoCacheDir(this))
                .build();
    }

    public void saveActivityLog(String log) {
        FileOutputStream outputStream = null;
        try {
            // The private copy is written unencrypted and in MODE_PRIVATE, so it holds only the
            // latest log.
            outputStream = openFileOutput("activity_log", Context.MODE_PRIVATE);
            outputStream.write(log.getBytes());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        File appDownloadPath = getAppDownloadPath();
        if (!appDownloadPath.exists()) {
            // mkdir creates only the last folder level, and a failure here shows up as the
            // IOException below.
            appDownloadPath.mkdir();
        }
        File logFile = new File(appDownloadPath, "activity_log.txt");
        try {
            // Unlike the private copy, this file is opened in append mode, so it builds up every
            // log passed in.
            outputStream = new FileOutputStream(logFile, true);
            outputStream.write(log.getBytes());
            outputStream.close();
            Log.d("jjhgfjhgfjhgfjhgj", "saved file to >>>" + logFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("jjhgfjhgfjhgfjhgj", "error saving firle" + e.toString());
        }
    }


}
