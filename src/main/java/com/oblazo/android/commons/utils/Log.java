/*
 * Collects log messages in one string buffer and writes them in a single android.util.Log debug
 * call. A constructor fixes a threshold from 1 (DEBUG) to 4 (ERROR) and cuts the tag to 23
 * characters; given a context, a debug preference can raise that threshold. The chainable d, i, w
 * and e methods append only when the threshold allows their level, and writeLog then flushes and
 * empties the buffer. Messages are joined with no separator, so callers add their own spaces or
 * newlines.
 */
package com.oblazo.android.commons.utils;

import android.content.Context;

import androidx.annotation.Nullable;

import com.oblazo.android.commons.models.Error;
import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.models.LogLevel;

public class Log {
    public static final int DEBUG = 1;
    public static final int INFO = 2;
    public static final int WARNING = 3;
    public static final int ERROR = 4;

    private String tag = "";
    private String buffer = "";
    /**
     * A message is kept when its level is at or above this threshold, so 1 keeps all four kinds.
     */
    private int level = 1;
    private Context context;

    /**
     * Logger with no context: the DEBUG threshold, with no debug preference read.
     */
    public Log(String tag) {
        this.tag = tag.length() > 23 ? tag.substring(0, 23) : tag;
    }

    public Log(String tag, Context context) {
        this(tag, Log.DEBUG, context);
    }

    public Log(String tag, @Nullable Integer logLevel, Context context) {
        int auxTruncLimit = 23;
        this.tag = tag;
        this.context = context;
        if(this.tag.length() > auxTruncLimit) {
            this.tag = this.tag.substring(0, auxTruncLimit);
        }
        // A null or out-of-range logLevel, such as 7, leaves the threshold at 1.
        if(logLevel != null && logLevel >= DEBUG && logLevel <= ERROR) {
            this.level = logLevel;
        }
        boolean debugEnabled = PreferenceUtils.getLogDebug(context);
        // With debug logging off, INFO or WARNING becomes WARNING, so a logger built with INFO (2)
        // drops i() messages, while ERROR stays 4.
        if(!debugEnabled && logLevel != null && logLevel >= INFO && logLevel < ERROR) {
            this.level = WARNING;
        }else if(!debugEnabled && logLevel != null && logLevel == ERROR){
            this.level = logLevel;
        }
    }

    public final void writeLog() {
        // Every buffered message goes out at debug priority, whichever method added it, and the
        // buffer is cleared even when nothing was written.
        if(buffer.length() > 0) {
            android.util.Log.d(tag, buffer);
        }
        buffer = "";
    }

    public final Log d(String message) {
        if(level <= DEBUG) {
            buffer += message;
            android.os.Process.myTid();
        }
        return this;
    }

    public final Log i(String message) {
        if(level <= INFO) {
            buffer += message;
            android.os.Process.myTid();
        }
        return this;
    }

    public final Log w(String message) {
        if(level <= WARNING) {
            buffer += message;
            android.os.Process.myTid();
        }
        return this;
    }

    public final Log e(String message) {
        if(level <= ERROR) {
            buffer += message;
            android.os.Process.myTid();
        }
        return this;
    }

    public final Log e(Error error) {
        if(level <= ERROR) {
            // Appends "<code> <id>: <message>", with the id taken from the error code.
            buffer += error.getErrorCode() + " " + error.getErrorCode().getErrorId() + ": " + error.getErrorMessage();
            android.os.Process.myTid();
        }
        return this;
    }

    public final Log e(ErrorModel error) {
        if(level <= ERROR) {
            // Produces "<code> <id>: <message> <description>".
            buffer += error.getErrorCode() + " " + error.getIdCode() + ": " + error.getErrorMessage().getErrorMessage()
                    + " " + error.getDescriptionMessage();
            android.os.Process.myTid();
        }
        return this;
    }

    /**
     * The LogLevel with this number; any other number gives DEBUG.
     */
    public static LogLevel getLogLevel(int level) {
        for (LogLevel logLevel : LogLevel.values()) {
            if (logLevel.getLevel() == level) {
                return logLevel;
            }
        }
        return LogLevel.DEBUG;
    }
}
