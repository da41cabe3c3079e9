package com.huawei.hwmmediapicker.logger;

/**
 * Implemented by the caller to receive the library's log lines.
 */
public interface ILogger {
    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
