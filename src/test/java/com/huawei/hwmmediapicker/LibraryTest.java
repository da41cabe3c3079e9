package com.huawei.hwmmediapicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.hwmmediapicker.logger.ILogger;
import com.huawei.hwmmediapicker.mediapicker.base.BaseDialog;
import com.huawei.hwmmediapicker.mediapicker.base.BaseDialogBuilder;
import com.huawei.hwmmediapicker.mediapicker.ui.PicturePreviewActivity;
import com.huawei.hwmmediapicker.stubs.MediaStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The language, the logger and the message dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private ExampleHostActivity host;

    @Before
    public void setUp() throws ReflectiveOperationException {
        Screens.newProcess();
        // With both permissions granted, pickPictures goes on to start the picker screen instead
        // of failing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
    }

    private static String text(PicturePreviewActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pickerScreenComesUpInTheLanguageSet() throws InterruptedException {
        host.pickPictures(3, false, "zh", null);
        PicturePreviewActivity picker = Screens.startNext(host, PicturePreviewActivity.class);
        // Polls until the folder label shows the zh text, then checks the send label in the same
        // language.
        Screens.idleUntil(() -> "所有图片".equals(text(picker, R.id.tv_choose_dir)));
        assertEquals("完成", text(picker, R.id.navigation_sure_txt));

        host.pickPictures(3, false, "en", null);
        // Starts the second request with a controller, so the test can pause and resume that
        // screen later.
        ActivityController<PicturePreviewActivity> open = Screens.start(PicturePreviewActivity.class,
                shadowOf(host).getNextStartedActivity());
        Screens.idleUntil(() -> "All pictures".equals(text(open.get(), R.id.tv_choose_dir)));
        assertEquals("Complete", text(open.get(), R.id.navigation_sure_txt));

        // A change while the screen is open recreates it in the new language.
        PicturePreviewActivity english = open.get();
        MediaPicker.setLanguage("zh");
        // After setLanguage, pausing and resuming the open screen makes it recreate itself in zh,
        // which is why open.get() then returns a new instance.
        open.pause().resume();
        Screens.idleUntil(() -> "所有图片".equals(text(open.get(), R.id.tv_choose_dir)));
        assertNotSame(english, open.get());
        assertEquals("完成", text(open.get(), R.id.navigation_sure_txt));
    }

    @Test
    public void loggerSetOnTheBuilderReceivesTheLibraryLines() {
        List<String> lines = new ArrayList<>();
        // Every level records only the message; the tag is dropped.
        host.pickPictures(3, false, null, new ILogger() {
            @Override
            public void v(String tag, String msg) {
                lines.add(msg);
            }

            @Override
            public void d(String tag, String msg) {
                lines.add(msg);
            }

            @Override
            public void i(String tag, String msg) {
                lines.add(msg);
            }

            @Override
            public void w(String tag, String msg) {
                lines.add(msg);
            }

            @Override
            public void e(String tag, String msg) {
                lines.add(msg);
            }
        });
        // openPickActivity is logged as soon as pickPictures runs, before any screen is started.
        assertTrue(lines.contains("openPickActivity"));

        lines.clear();
        // With a null logger, the earlier logger receives nothing, even once the picker screen has
        // started.
        host.pickPictures(3, false, null, null);
        Screens.startNext(host, PicturePreviewActivity.class);
        assertTrue(lines.isEmpty());
    }

    @Test
    public void dialogShowsTheMessageAndReportsTheClickedButton() {
        List<Integer> clicks = new ArrayList<>();
        BaseDialog dialog = new BaseDialogBuilder(host)
                .setMessage("Delete it?")
                .addAction("Cancel", -1, (d, button, index) -> clicks.add(index))
                .addAction("OK", -1, (d, button, index) -> clicks.add(index))
                .show();
        assertTrue(dialog.isShowing());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals("Delete it?", ((TextView) dialog.findViewById(R.id.base_dialog_message)).getText().toString());
        ((Button) dialog.findViewById(R.id.mediapicker_dialog_button_right)).performClick();
        ((Button) dialog.findViewById(R.id.mediapicker_dialog_button_left)).performClick();
        // The right button reported 1 and the left one 0, so the first action sits on the left and
        // the second on the right.
        assertEquals(List.of(1, 0), clicks);

        try {
            // The third addAction throws IllegalArgumentException at once, before show.
            new BaseDialogBuilder(host).addAction("OK", -1, null).addAction("No", -1, null).addAction("Later", -1, null);
            fail("a third button");
        } catch (IllegalArgumentException expected) {
            // only two buttons fit
        }
        try {
            // show throws IllegalArgumentException when neither a title nor a message has been
            // set.
            new BaseDialogBuilder(host).addAction("OK", -1, null).show();
            fail("neither title nor message");
        } catch (IllegalArgumentException expected) {
            // a dialog needs something to say
        }
    }
}
