/*
 * Keeps a plain-text log file named remoteLogs in the app's private files directory. writeFile
 * appends one timestamped entry per call and creates the file with a header the first time.
 * logRotation resets an existing file to a fresh header. Both go through appendToFile, which
 * reports write errors to the log instead of throwing.
 */
package com.oblazo.android.utils;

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
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
    /**
     * The process id is read once, when the class loads.
     */
    private static int pid = android.os.Process.myPid();

    public static void writeFile(Context context, int level, String method, String text) {
        final Log log = new Log(TAG, context);
        File file = new File(context.getFilesDir(), "remoteLogs");
        // A new file first gets a timestamp header with a dashed line, written in overwrite mode.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                log.e(ErrorUtils.INSTANCE.pushError(ErrorCode.GENERAL_ERROR.getErrorId(), e.getLocalizedMessage()));
            }
            appendToFile(context, file, dateFormat.format(new Date()) + "\n----------------------------------\n", false);
        }
        String packageName = context.getPackageName();
        // Each entry reads "<time> <pid>-<level>/<package><method>: <text>", with no separator
        // between package and method; for example, level 3 and method ".send" give "<time>
        // 1234-3/com.app.send: hi".
        appendToFile(context, file, dateFormat.format(new Date()) + " " + pid + "-" + level + "/" + packageName + method + ": " + text + "\n", true);
    }

    public static void logRotation(Context context) {
        final Log logSDK = new Log(TAG, context);
        File file = new File(context.getFilesDir(), "remoteLogs");
        // Overwriting with a new header drops all earlier entries; when there is no file, nothing
        // is created.
        if (file.exists()) {
            appendToFile(context, file, dateFormat.format(new Date()) + "\n----------------------------------\n", false);
        }
    }

    private static void appendToFile(Context context, File file, String text, boolean newLine) {
        final Log log = new Log(TAG, context);
        // newLine is passed as FileWriter's append flag: true adds to the end, false truncates the
        // file first.
        try (FileWriter writer = new FileWriter(file, newLine)) {
            writer.append(text);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            log.e(ErrorUtils.INSTANCE.pushError(ErrorCode.GENERAL_ERROR.getErrorId(), "Exception file new line writer: " + e.getLocalizedMessage()));
        }
    }
}
