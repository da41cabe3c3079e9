package com.huawei.hwmmediapicker.logger;

/**
 * Holds the caller's logger for MPLog; null means no logging.
 */
public class LoggerHelper {
    private static LoggerHelper ins;

    private ILogger logger;

    private LoggerHelper() {
    }

    public static synchronized LoggerHelper getInstance() {
        if (null == ins) {
            ins = new LoggerHelper();
        }
        return ins;
    }

    public ILogger getLogger() {
        return logger;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }
}
