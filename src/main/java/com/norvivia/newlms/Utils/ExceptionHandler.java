/*
 * Takes over what happens when an exception reaches the top of a thread: it builds a text report,
 * saves it through ExceptionHelper.writeToStacktraceFile, tries a short toast, and then kills the
 * process. prepareLogs builds the report from the stack trace, a timestamp in seconds, and Build
 * fields that describe the device and OS. The constructor stores whichever default handler was
 * installed before it in defaultHandler.
 */
package com.norvivia.newlms.Utils;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.norvivia.newlms.Objects.School;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * <p>Catches uncaught exceptions in the application, stores a report of them in a file
 * and then ends the process.
 * Uses {@link Thread.UncaughtExceptionHandler} interface for handling
 * runtime exceptions.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;

    private Context context;

    // Line separator string. This is the value of line.separator
    // property.
    private static final String LINE_SEPARATOR = System
            .getProperty("line.separator");

    public ExceptionHandler(Context context) {
        this.context = context;
        // This reads the current default at construction time, so the previous handler is captured
        // before ExceptionHelper.init installs this instance in its place.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        printWriter.close();
        // The report is written to disk before the toast and the kill, so it is still there for
        // ExceptionHelper.getCrashReport to read later.
        ExceptionHelper.writeToStacktraceFile(context, prepareLogs(throwable));
        try {
            Toast.makeText(context, "Could not start App", Toast.LENGTH_SHORT).show();
        } catch (RuntimeException ignored) {
            // A thread without a looper cannot show a toast; the process still ends below.
        }
        // The process is ended outright instead of returning, so the app never keeps running in
        // the state that threw.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    public String prepareLogs(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // The stack trace goes into its own writer and then follows the header line, which names
        // School.getFixedName(context).
        throwable.printStackTrace(printWriter);
        StringBuilder errorReport = new StringBuilder();
        errorReport.append("************ CAUSE OF ERROR FOR "+School.getFixedName(context)+" ************")
                .append(LINE_SEPARATOR);
        errorReport.append(stringWriter.toString());
        // The timestamp is whole seconds since the epoch, for example 5999 ms becomes 5. No
        // separator comes before it, so it sits on the same line as its header.
        errorReport.append("************ Timestamp ************")
                .append(Long.valueOf(System.currentTimeMillis() / 1000).toString());
        errorReport.append(LINE_SEPARATOR).append("************ DEVICE INFORMATION ***********")
                .append(LINE_SEPARATOR);
        errorReport.append("Brand: ").append(Build.BRAND).append(LINE_SEPARATOR);
        errorReport.append("Device: ").append(Build.DEVICE).append(LINE_SEPARATOR);
        errorReport.append("Model: ").append(Build.MODEL).append(LINE_SEPARATOR);
        errorReport.append("Id: ").append(Build.ID).append(LINE_SEPARATOR);
        errorReport.append("Product: ").append(Build.PRODUCT).append(LINE_SEPARATOR);
        errorReport.append(LINE_SEPARATOR).append("************ BUILD INFO ************")
                .append(LINE_SEPARATOR);
        errorReport.append("SDK: ").append(Build.VERSION.SDK).append(LINE_SEPARATOR);
        errorReport.append("Release: ").append(Build.VERSION.RELEASE).append(LINE_SEPARATOR);
        errorReport.append("Incremental: ").append(Build.VERSION.INCREMENTAL).append(LINE_SEPARATOR);
        return errorReport.toString();
    }
}
