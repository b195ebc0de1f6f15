/*
 * Manages a single crash file, stacktrace.txt, in app-private storage. init installs
 * ExceptionHandler as the default uncaught-exception handler, and that handler calls
 * writeToStacktraceFile, which also copies the report to error.txt in a public external folder.
 * Later, checkForCrash reads the file through getCrashReport and, if anything came back, shows a
 * dialog offering to send it. getCrashReport puts version, last-update date and device lines ahead
 * of the stored text and then deletes the file, so a report that was read in full is offered only
 * once.
 */
package com.norvivia.newlms.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.norvivia.newlms.ManagedActivity;
import com.norvivia.newlms.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Installs the crash handler and reads, shows and writes crash reports.
 */
public class ExceptionHelper {
    /**
     * Formats the package's lastUpdateTime as year-month-day for the report header.
     */
    private static SimpleDateFormat DATE_FORMATs = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Initialize ExceptionHandling
     *
     * @param context of application
     */
    public static void init(Context context) {
        // This guard makes repeated init calls harmless: an existing ExceptionHandler is kept
        // rather than replaced by a new one whose saved default would just be the old
        // ExceptionHandler.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(context));
        }
    }


    /**
     * Get the crash log message that was saved to file when the app crashed
     *
     * @param context of app
     * @return the crash report
     */
    public static String getCrashReport(ManagedActivity context) {
        StringBuilder crashReportBuilder = new StringBuilder();
        try {
            // If no crash file exists, openFileInput throws, the outer catch swallows the
            // exception, and the method returns an empty string, which checkForCrash treats as no
            // crash.
            FileInputStream fis = context.openFileInput("stacktrace.txt");
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader buffreader = new BufferedReader(isr);
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo pi;
                pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                crashReportBuilder.append("Version: " + pi.versionName + "\n");
                crashReportBuilder.append("Last Update: " + DATE_FORMATs.format(new Date(pi.lastUpdateTime)) + "\n");
                crashReportBuilder.append("Phone Info: " + getAppStatus(context) + "\n");
                crashReportBuilder.append('\n');
            } catch (Exception e) {
                e.printStackTrace();
                // When package info cannot be read, the method returns an empty string without
                // reading or deleting the file.
                return "";
            }
            // Even an empty stacktrace.txt gives a non-empty result, because the version, update
            // and phone lines are already appended.
            String line = "";
            while (true) {
                line = buffreader.readLine();
                if (line == null)
                    break;
                crashReportBuilder.append(line).append('\n');
            }
            fis.close();
            // The file is deleted only after the full read. If readLine throws, the file stays and
            // whatever was built so far is returned.
            context.deleteFile("stacktrace.txt");
        } catch (Exception e) {

        }
        return crashReportBuilder.toString();
    }

    public static boolean checkForCrash(ManagedActivity context) {
        AlertDialog alt;
        try {
            String report = getCrashReport(context);
            // A non-empty report means a crash file was found. The file is deleted again here, and
            // that does nothing if getCrashReport already removed it.
            if (!TextUtils.isEmpty(report)) {
                context.deleteFile("stacktrace.txt");
                alt = new AlertDialog.Builder(context).create();
                alt.setTitle(context.getCurrentSchoolSingleton().getFixedAppName(context)+" Crashed");
                alt.setMessage(context.getText(R.string.crash_report_message) + " " + context.getCurrentSchoolSingleton().getFixedAppName(context));
                alt.setCanceledOnTouchOutside(false);
                // The positive button copies the report to the clipboard, shows a hint, and then
                // sends the report as a message to context.global.techCareLine, all through
                // ManagedActivity helpers.
                alt.setButton(AlertDialog.BUTTON_POSITIVE, "Send Now", (dialog, which) -> {
                    context.copyToClipBoard(report,"Crash log copied to clipboard");
                    context.toast("Paste on whatsapp chat");
                    context.sendWhatsAppMessage(context.global.techCareLine,report);
                });
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        // Showing the dialog sits outside the first try, so a failure there still returns true,
        // because the report was already found and consumed.
        try {
            alt.show();
        } catch (Exception e) {
        }
        return true;
    }

    // get app status message
    static String getAppStatus(Activity activity) {
        // Builds two lines, the Android release and then manufacturer, model and product, each
        // ending in a newline.
        StringBuilder sb = new StringBuilder();

        // get Android Version
        sb.append("Android version is " + Build.VERSION.RELEASE + "\n");
        sb.append("Manufacturer details: " + Build.MANUFACTURER + " - " + Build.MODEL + " - " +
                Build.PRODUCT + "\n");

        // get app permissions
        PackageInfo packageInfo = null;
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException nnfe) {
        }
        if (packageInfo != null) {
            String[] permissions = packageInfo.requestedPermissions;
        }
        return sb.toString();
    }

    public static void writeToStacktraceFile(Context context, String exception) {
        try {
            // MODE_PRIVATE overwrites any earlier stacktrace.txt, so only the latest crash report
            // is kept.
            OutputStream errorLog = context.openFileOutput("stacktrace.txt", Context.MODE_PRIVATE);
            errorLog.write(exception.getBytes());
            errorLog.flush();
            errorLog.close();
            // The copy goes to error.txt inside the E-LEARNING.NG public directory. An IOException
            // here, such as a missing folder, is swallowed after the private file has already been
            // saved.
            File externalStorageDir = new File(Environment.getExternalStoragePublicDirectory("E-LEARNING.NG"),"error.txt");
            InputStream in = new ByteArrayInputStream(exception.getBytes());
            OutputStream out = new FileOutputStream(externalStorageDir);

            // Copy the bits from in stream to out stream
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1024-byte chunks. For a 2500-byte report the loop writes 1024, 1024 and
            // then 452 bytes before read returns -1.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
            in.close();
        } catch (IOException ignored) {}


    }
}
