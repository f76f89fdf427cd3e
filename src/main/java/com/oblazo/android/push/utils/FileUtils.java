/*
 * Keeps a plain-text log file named "remoteLogs" in the app's internal files directory. writeFile
 * appends one timestamped line per call; when the file does not exist yet, it first creates the
 * file and writes a header. logRotation truncates an existing file down to a fresh header. Both go
 * through writeNewLine, which opens a FileWriter in append or overwrite mode, writes, flushes and
 * closes.
 */
package com.oblazo.android.push.utils;

import android.content.Context;

import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {
    private static final String TAG = "[IND]fileUtils";
    /**
     * The pattern is month-day-year with a 24-hour time; one formatter is shared by every call.
     */
    private static SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
    /**
     * The process id is read once, when the class loads, and is then stamped on every line.
     */
    private static int myId = android.os.Process.myPid();


    public static void writeFile(Context ctx, int priority, String tag, String message) {
        Log log = new Log(TAG, ctx);
        File file = new File(ctx.getFilesDir(), "remoteLogs");
        if (!file.exists()) {

            try {
                file.createNewFile();
            } catch (Exception e) {
                log.e(ErrorUtils.INSTANCE.showError(ErrorCode.GENERAL_ERROR.getErrorId(), "writeFile: " + e.getLocalizedMessage())).writeLog();
            }
            // Append is false here, so a newly created file begins with exactly one timestamp and
            // a dashed line.
            writeNewLine(ctx, file, formatter.format(new Date()) + "\n" + "----------------------------------" + "\n", false);
        }
        //get package name
        String packageName = ctx.getPackageName();
        // With pid 1234, priority 4, package "pkg" and tag "T", the line reads "<time>
        // 1234-4/pkgT: msg"; the tag follows the package name with no separator.
        String dateTimeLog = formatter.format(new Date()) + " "
                + myId + "-" + priority + "/" + packageName + tag + ": " + message + "\n";
        writeNewLine(ctx, file, dateTimeLog, true);
    }

    public static void logRotation(Context ctx){
        new Log(TAG, ctx);
        File file = new File(ctx.getFilesDir(), "remoteLogs");
        if (file.exists()) {
            // Overwriting discards all earlier lines; when the file is absent, nothing is written.
            writeNewLine(ctx, file, formatter.format(new Date()) + "\n" + "----------------------------------" + "\n", false);
        }
    }

    private static void writeNewLine(Context ctx, File file, String message, boolean append) {
        Log log = new Log(TAG, ctx);
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, append);
            writer.append(message);
            writer.flush();
        } catch (Exception e) {
            log.e(ErrorUtils.INSTANCE.showError(ErrorCode.GENERAL_ERROR,
                    "Exception file new line writer: "
                            + e.getLocalizedMessage()));
        } finally {
            // The close call sits in finally so that the file handle is released even when append
            // or flush throws.
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    log.e(ErrorUtils.INSTANCE.showError(ErrorCode.GENERAL_ERROR,
                            "Exception file new line writer: "
                                    + e.getLocalizedMessage()));
                }
            }
        }
    }
}
