/*
 * Static logging facade that forwards each message to the logger held by the LoggerHelper
 * singleton, and silently drops it when no logger has been set.
 */
package com.huawei.hwmmediapicker.logger;

/**
 * Logging implementation log tool
 *
 */
public class MPLog {
    /**
     * Private so the class is only used through its static methods.
     */
    private MPLog() {
    }

    public static void v(String tag, String msg) {
        // A null logger means logging was never configured, so the message is discarded instead of
        // throwing.
        if (LoggerHelper.getInstance().getLogger() == null) {
            return;
        }
        LoggerHelper.getInstance().getLogger().v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (LoggerHelper.getInstance().getLogger() == null) {
            return;
        }
        LoggerHelper.getInstance().getLogger().d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (LoggerHelper.getInstance().getLogger() == null) {
            return;
        }
        LoggerHelper.getInstance().getLogger().i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (LoggerHelper.getInstance().getLogger() == null) {
            return;
        }
        LoggerHelper.getInstance().getLogger().w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (LoggerHelper.getInstance().getLogger() == null) {
            return;
        }
        LoggerHelper.getInstance().getLogger().e(tag, msg);
    }
}
