/*
 * Callbacks from a capture control for taking photos and each recording stage, zoom and failure.
 */
package com.huawei.hwmmediapicker.media.takecamera.listener;

/**
 * 从CaptureView接收拍照和录像的回调消息
 */
public interface CaptureListener {
    void takePictures();

    void recordStart();

    void recordShort(long time);

    void recordZoom(float zoom);

    void recordEnd(long time);

    void recordError();
}
