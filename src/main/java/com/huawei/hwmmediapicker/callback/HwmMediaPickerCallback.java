/*
 * Generic result callback that delivers one success value of type T, or an integer error code with
 * a message.
 */
package com.huawei.hwmmediapicker.callback;

public interface HwmMediaPickerCallback<T> {

    void onSuccess(T model);

    void onFailed(int errorCode, String errorMessage);
}
