/*
 * Forwards MediaStore change notifications to one registered listener, but only for URIs whose
 * text contains images or video. The handler given to the constructor sets the thread that
 * onChange runs on.
 */
package com.huawei.hwmmediapicker.media.model;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.huawei.hwmmediapicker.logger.MPLog;

public class MediaAlbumContentObserver extends ContentObserver {
    public static final String TAG = MediaAlbumContentObserver.class.getSimpleName();

    private MediaContentChangedListener onChangedListener;

    public interface MediaContentChangedListener {
        void onChanged();
    }

    public MediaAlbumContentObserver(Handler handler) {
        super(handler);
    }

    public void setOnChangedListener(MediaContentChangedListener onChangedListener) {
        this.onChangedListener = onChangedListener;
    }

    @Override
    public boolean deliverSelfNotifications() {
        // Keeps ContentObserver's default of false, so changes made through this observer are not
        // delivered to it.
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        MPLog.i(TAG, "on media content changed");
        String uriStr = uri.toString();
        if ((uriStr.contains("images") || uriStr.contains("video")) && onChangedListener != null) {
            onChangedListener.onChanged();
        }
    }
}
