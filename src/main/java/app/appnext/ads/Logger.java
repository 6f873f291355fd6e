/*
 * Passes the lock module's messages to LogUtil, at debug level under its default tag.
 */
package app.appnext.ads;

/**
 * The lock module's log; hands on to {@link LogUtil}.
 */
public class Logger {

    public static void log(String msg) {
        LogUtil.log(msg);
    }
}
