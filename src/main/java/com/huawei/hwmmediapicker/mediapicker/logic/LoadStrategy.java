/*
 * Image-loading operations that render media into an ImageView. The thumbnail overloads take a
 * path or a File, with or without a round value. merge, chat and one video overload take
 * FetcherData, so implementations can resolve paths and keys through it.
 */
package com.huawei.hwmmediapicker.mediapicker.logic;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;

public interface LoadStrategy {
    void thumbnail(Context ctx, String path, ImageView view, int round);
    void thumbnail(Context ctx, File file, ImageView view, int round);
    void thumbnail(Context ctx, String path, ImageView view);
    void thumbnail(Context ctx, File file, ImageView view);
    void merge(Context ctx, FetcherData data, ImageView view, int round);
    void chat(Context ctx, FetcherData data, ImageView view, int round);
    void full(Context ctx, String path, ImageView view, int round);
    void video(Context ctx, String path, ImageView view, int round);
    void video(Context ctx, FetcherData data, ImageView view, int round);
}
