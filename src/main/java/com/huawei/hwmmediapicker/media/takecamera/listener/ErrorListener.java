/*
 * Callbacks for a general camera error and an audio permission error.
 */
package com.huawei.hwmmediapicker.media.takecamera.listener;

/**
 * 错误消息回调
 */
public interface ErrorListener {
    void onError();

    void onAudioPermissionError();

}
