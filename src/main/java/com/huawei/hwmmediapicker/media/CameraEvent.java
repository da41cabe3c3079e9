package com.huawei.hwmmediapicker.media;

import java.util.List;

/**
 * EventBus event posted by TakeCameraActivity; a null list means the camera failed.
 */
public class CameraEvent {
    private final List<MediaModel> models;

    public CameraEvent(List<MediaModel> models) {
        this.models = models;
    }

    public List<MediaModel> getModels() {
        return models;
    }
}
