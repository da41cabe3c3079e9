/*
 * Unit checks, run under Robolectric for their Android types, of the model and utility classes
 * behind the picker screens. They cover MediaBean equality and sorting, MediaResource copying and
 * UmUtil's generated paths, ImageCache's marking of cached drawables, and FileUtil deletion. Each
 * test builds its own objects, and anonymous subclasses replace methods that would otherwise need
 * real media.
 */
package com.huawei.hwmmediapicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.huawei.hwmmediapicker.media.model.ImageCache;
import com.huawei.hwmmediapicker.media.model.MediaBean;
import com.huawei.hwmmediapicker.media.model.MediaResource;
import com.huawei.hwmmediapicker.media.util.FileUtil;
import com.huawei.hwmmediapicker.media.util.UmUtil;
import com.huawei.hwmmediapicker.mediapicker.ui.view.RecyclingRotateBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The media model and file rules that the screens rest on: beans, resources, the drawable cache, file names.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaModelTest {
    /**
     * A resource of the given path and type; the thumbnail is not looked at here.
     */
    private static MediaResource resource(String path, int type) {
        // The anonymous subclass returns null from getThumbnail, so no thumbnail is ever produced.
        return new MediaResource(path, type) {
            @Override
            public Bitmap getThumbnail() {
                return null;
            }
        };
    }

    @Test
    public void beansOfOnePathAreOneInSetsAndSortWithoutADate() {
        Set<MediaBean> picked = new HashSet<>();
        picked.add(new MediaBean().setFilePath("/sdcard/DCIM/a.jpg"));
        assertTrue(picked.contains(new MediaBean().setFilePath("/sdcard/DCIM/a.jpg")));
        // Beans with equal paths are equal and hash alike, so this second add is dropped and the
        // set keeps one bean.
        picked.add(new MediaBean().setFilePath("/sdcard/DCIM/a.jpg"));
        assertEquals(1, picked.size());

        List<MediaBean> beans = new ArrayList<>(picked);
        beans.add(new MediaBean().setFilePath("/sdcard/DCIM/b.jpg"));
        // Neither bean has a date set, so sorting must cope with the missing date, and both beans
        // survive it.
        Collections.sort(beans);
        assertEquals(2, beans.size());
    }

    @Test
    public void aCopiedRemoteResourceKeepsItsUrlAndANewPathKeepsItsSuffix() {
        MediaResource remote = resource("http://files.example/a.png", MediaResource.RES_URL);
        // The copy constructor must keep the type RES_URL and the remote URL of the source.
        MediaResource copy = new MediaResource(remote) {
            @Override
            public Bitmap getThumbnail() {
                return null;
            }
        };
        assertEquals(MediaResource.RES_URL, copy.getResourceType());
        assertEquals("http://files.example/a.png", copy.getRemotePath());

        // A new path ends in digits followed by the source's suffix, for example .../1712.png for
        // a.png.
        assertTrue(UmUtil.createResPath(remote, false).matches(".*/\\d+\\.png"));
    }

    @Test
    public void aDrawableCachedAgainUnderItsKeyStaysCached() {
        // A one-element array lets the anonymous subclass record the last flag passed to
        // setIsCached.
        boolean[] cached = new boolean[1];
        RecyclingRotateBitmapDrawable drawable = new RecyclingRotateBitmapDrawable(
                RuntimeEnvironment.getApplication().getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)) {
            @Override
            public void setIsCached(boolean isCached) {
                cached[0] = isCached;
            }
        };
        ImageCache cache = new ImageCache();
        cache.addBitmapToCache("a", drawable);
        // Putting the same drawable again under the same key must leave it marked as cached, not
        // unmarked as a replaced entry.
        cache.addBitmapToCache("a", drawable);
        assertTrue(cached[0]);
        // Removing the key clears the drawable's cached flag.
        cache.removeBitmapFromCache("a");
        assertFalse(cached[0]);
    }

    @Test
    public void aDeletedFileIsGoneAtOnce() throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "TEMP/old.jpg");
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        // The file must already be gone when deleteDirOrFile returns.
        FileUtil.deleteDirOrFile(file.getPath());
        assertFalse(file.exists());
    }
}
