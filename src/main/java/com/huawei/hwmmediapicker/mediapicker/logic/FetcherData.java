/*
 * Resolves the file path for a media resource, caching it after the first lookup. A local path is
 * preferred, switched to its thumbnail form when thumbnail is set; otherwise a path is built from
 * the resource. getKey further transforms the path when the resource must be encrypted.
 */
package com.huawei.hwmmediapicker.mediapicker.logic;

import android.text.TextUtils;

import com.huawei.hwmmediapicker.media.model.MediaResource;
import com.huawei.hwmmediapicker.media.util.EncryptUtil;
import com.huawei.hwmmediapicker.media.util.UmUtil;

public class FetcherData {
    private MediaResource resource;
    private String path;
    /**
     * Must be set before the first getPath call, since the cached path ignores later changes.
     */
    public boolean thumbnail;
    public int width;

    public MediaResource getResource() {
        return resource;
    }

    public FetcherData(MediaResource resource) {
        this.resource = resource;
    }

    public String getKey() {
        if(UmUtil.mustEncrypt(resource)) {
            return EncryptUtil.getMdmPath(getPath());
        } else {
            return getPath();
        }
    }

    public String getPath() {
        // Later calls return the cached path.
        if(!TextUtils.isEmpty(path)) {
            return path;
        }
        String path = resource.getLocalPath();
        if (!TextUtils.isEmpty(path)) {
            if (thumbnail) {
                path = UmUtil.getThumbnailPath(path);
            }
        } else {
            path = UmUtil.createResPath(resource, thumbnail);
        }
        this.path = path;
        return path;
    }

    /**
     * Ignores both the cache and the thumbnail flag.
     */
    public String getFullPath() {
        String path = resource.getLocalPath();
        if (!TextUtils.isEmpty(path)) {
            return path;
        }
        return UmUtil.createResPath(resource, false);
    }

    public String toString() {
        // Falls back to the default Object text until getPath has cached a path.
        return path == null ? super.toString() : path;
    }

    public boolean isVideo() {
        return resource.getMediaType() == MediaResource.MEDIA_VIDEO;
    }
}
