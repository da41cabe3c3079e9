/*
 * Plain data holder for one local picture or video, filled through setters: path, thumbnail path,
 * name, orientation value, duration and a video flag.
 */
package com.huawei.hwmmediapicker.media;

/**
 * 本地媒体文件（图片或者视频）的数据模型
 */
public class MediaModel {

    /**
     * Defaults to a picture; setVideo(true) marks the model as a video.
     */
    private boolean isVideo = false;
    /**
     * name, ori, path and duration are package-private, so classes in this package can read them
     * directly as well as through the setters.
     */
    String name;
    int ori = 0;
    String path;
    private String thumbnailPath;
    long duration;


    public String getPath() {
        return path;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOri(int ori) {
        this.ori = ori;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public boolean isVideo() {
        return isVideo;
    }

}
