package com.huawei.hwmmediapicker.media.state;

import com.huawei.hwmmediapicker.media.model.MediaBean;

import java.util.List;

/**
 * EventBus event posted by the picker screens with the selected media.
 */
public class MediaResultState {
    private final List<MediaBean> medias;

    public MediaResultState(List<MediaBean> medias) {
        this.medias = medias;
    }

    public List<MediaBean> getMedias() {
        return medias;
    }
}
