package com.bixolon.commonlib.log;

/**
 * Error log of the common library. The first argument is the log level; errors always go to the
 * standard error stream as "tag: message".
 */
public class LogService {

    public static void LogE(int level, String tag, String message) {
        System.err.println(tag + ": " + message);
    }
}
