package com.huawei.hwmmediapicker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;

import com.huawei.hwmmediapicker.config.ConfigHelper;
import com.huawei.hwmmediapicker.logger.LoggerHelper;
import com.huawei.hwmmediapicker.media.model.SystemMediaManager;
import com.huawei.hwmmediapicker.stubs.ArtReflectionStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: the library's process-wide state reset, screens started from the intents the
 * library sends, and media files written and put in the media store stand-in.
 */
final class Screens {
    private Screens() {
    }

    /**
     * A new process: no cached media, no language, no logger.
     */
    static void newProcess() throws ReflectiveOperationException {
        ArtReflectionStandIn.install();
        // Setting the static "ins" field to null drops the manager instance, and the media it
        // cached, left over from an earlier test.
        Field ins = SystemMediaManager.class.getDeclaredField("ins");
        ins.setAccessible(true);
        ins.set(null, null);
        ConfigHelper.getInstance().setLanguage(null);
        LoggerHelper.getInstance().setLogger(null);
    }

    /**
     * Starts the activity the intent names, after the intent has crossed a Parcel as between
     * processes.
     */
    static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // Writing the intent to a Parcel and reading it back makes extras that cannot be parcelled
        // fail here, as they would on a real start.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // This rewinds the parcel to the start; without it, createFromParcel would begin reading
        // at the end of the written data.
        parcel.setDataPosition(0);
        Intent crossed = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return Robolectric.buildActivity(type, crossed).setup();
    }

    static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The null check comes first, so a missing intent fails the assertion instead of throwing.
        assertTrue("no screen started", intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return start(type, intent).get();
    }

    /**
     * Runs the main looper until the condition holds, giving worker threads time.
     */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // This waits at most 200 rounds of 10 ms, about two seconds plus the time spent idling.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle and check catch a condition that became true during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    static File picture(String name, int width, int height, int color, long modified) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        file.setLastModified(modified);
        return file;
    }

    static Uri addToStore(File file, Uri table, long duration) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        // Only a positive duration is stored, so pictures leave the duration column null.
        if (duration > 0) {
            values.put(MediaStore.MediaColumns.DURATION, duration);
        }
        return RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }
}
