/*
 * Receives a photo's bitmap, or a recorded video's file path with its first frame, which may be
 * null.
 */
package com.huawei.hwmmediapicker.media.takecamera.listener;

import android.graphics.Bitmap;

/**
 * 拍照和录像成功的回调
 */
public interface HCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);
}
