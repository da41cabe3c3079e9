package com.huawei.hwmmediapicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.hwmmediapicker.media.MediaModel;
import com.huawei.hwmmediapicker.media.model.ImageRetriever;
import com.huawei.hwmmediapicker.media.model.MediaFolder;
import com.huawei.hwmmediapicker.media.model.MediaRetriever;
import com.huawei.hwmmediapicker.mediapicker.ui.PicturePreviewActivity;
import com.huawei.hwmmediapicker.mediapicker.adapter.MultiSendAdapter;
import com.huawei.hwmmediapicker.mediapicker.ui.PictureScanActivity;
import com.huawei.hwmmediapicker.mediapicker.ui.ZoomImageView;
import com.huawei.hwmmediapicker.stubs.MediaStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Pick, change folder, browse and play, through the picker's own screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickTest {
    private ExampleHostActivity host;

    /**
     * The provider instance registered in setUp; one test holds its lock while two pickers start.
     */
    private MediaStoreStandIn store;

    private File older;

    private File old;

    private File newest;

    @Before
    public void setUp() throws ReflectiveOperationException, IOException {
        Screens.newProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        store = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // The last argument rises from older to newest, matching the grid order newest, old, older
        // that the first test expects; newest is 30 by 40 and is the only file in Pictures.
        older = Screens.picture("DCIM/older.jpg", 40, 30, Color.RED, 1_000_000L);
        old = Screens.picture("DCIM/old.jpg", 40, 30, Color.GREEN, 2_000_000L);
        newest = Screens.picture("Pictures/newest.jpg", 30, 40, Color.BLUE, 3_000_000L);
        for (File file : new File[]{older, old, newest}) {
            Screens.addToStore(file, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 0);
        }
        host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
    }

    private PicturePreviewActivity openPicker(int maxLimit, boolean containVideo) throws InterruptedException {
        host.pickPictures(maxLimit, containVideo, null, null);
        PicturePreviewActivity picker = Screens.startNext(host, PicturePreviewActivity.class);
        // Waits until the grid has an adapter and at least one cell laid out, so select can reach
        // the cell views.
        Screens.idleUntil(() -> grid(picker).getAdapter() != null && grid(picker).getChildCount() > 0);
        return picker;
    }

    private static GridView grid(Activity picker) {
        return picker.findViewById(R.id.gridView);
    }

    private static List<String> gridPaths(Activity picker) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < grid(picker).getAdapter().getCount(); i++) {
            // Reads the items from the adapter, so the list follows the adapter's order even for
            // cells that are not laid out.
            paths.add(((com.huawei.hwmmediapicker.media.model.MediaBean) grid(picker).getAdapter().getItem(i)).getFilePath());
        }
        return paths;
    }

    /**
     * Taps the select circle of the grid cell showing the file.
     */
    private static void select(Activity picker, File file) {
        // Idles first so the laid-out cells match the adapter; the adapter position is then used
        // as the child index, which holds while the grid starts at position 0.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int position = gridPaths(picker).indexOf(file.getPath());
        grid(picker).getChildAt(position).findViewById(R.id.select_delegate).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<String> receivedPaths() {
        List<String> paths = new ArrayList<>();
        for (MediaModel model : host.received) {
            paths.add(model.getPath());
        }
        return paths;
    }

    @Test
    public void picksSelectedPicturesInTheOrderTapped() throws InterruptedException {
        PicturePreviewActivity picker = openPicker(2, false);
        // The grid lists the newest file first, and the folder label starts at All pictures.
        assertEquals(List.of(newest.getPath(), old.getPath(), older.getPath()), gridPaths(picker));
        assertEquals("All pictures", text(picker, R.id.tv_choose_dir));

        select(picker, older);
        select(picker, newest);
        assertEquals("Send (2)", text(picker, R.id.navigation_sure_txt));
        picker.findViewById(R.id.navigation_sure_txt).performClick();

        // The host receives the files in the order they were tapped, older before newest, not in
        // grid order.
        assertEquals(List.of(older.getPath(), newest.getPath()), receivedPaths());
        assertFalse(host.received.get(0).isVideo());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aPickPastTheLimitIsRefusedWithAToast() throws InterruptedException {
        PicturePreviewActivity picker = openPicker(2, false);
        select(picker, older);
        select(picker, old);
        // The third pick goes past maxLimit 2, so it is refused and the count stays at 2.
        select(picker, newest);
        assertEquals("Send (2)", text(picker, R.id.navigation_sure_txt));
        View toast = ShadowToast.getLatestToast().getView();
        // The toast uses its own view, so the text is read from toast_text.
        assertEquals("You can select up to 2 items", ((TextView) toast.findViewById(R.id.toast_text)).getText());

        // Tapping a selected cell again unselects it and frees one place.
        select(picker, old);
        assertEquals("Send (1)", text(picker, R.id.navigation_sure_txt));
    }

    @Test
    public void withoutStoragePermissionOrSelectionThePickFails() throws InterruptedException {
        PicturePreviewActivity picker = openPicker(2, false);
        picker.findViewById(R.id.navigation_sure_txt).performClick();
        // Sending with nothing selected gives the host failure code -2 and delivers no models.
        assertEquals(-2, host.failedCode);
        assertTrue(host.received.isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With read permission denied, pickPictures fails at once with -4 and starts no screen.
        host.pickPictures(2, false, null, null);
        assertEquals(-4, host.failedCode);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aFileAddedToTheStoreShowsInTheOpenGrid() throws Exception {
        PicturePreviewActivity picker = openPicker(5, false);
        // 4_000_000L is above every earlier value, so the new file is expected first once the open
        // grid sees the store change.
        File added = Screens.picture("DCIM/added.jpg", 40, 30, Color.YELLOW, 4_000_000L);
        Screens.addToStore(added, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 0);
        Screens.idleUntil(() -> grid(picker).getAdapter().getCount() == 4);
        assertEquals(added.getPath(), gridPaths(picker).get(0));
    }

    @Test
    public void aPickerOpenedWhileAnotherLoadsShowsTheLoadedMedia() throws InterruptedException {
        PicturePreviewActivity second;
        // Both pickers start while this thread holds the store's lock; the second must still end
        // up showing all three pictures.
        synchronized (store) {
            host.pickPictures(5, false, null, null);
            Screens.startNext(host, PicturePreviewActivity.class);
            host.pickPictures(5, false, null, null);
            second = Screens.startNext(host, PicturePreviewActivity.class);
        }
        Screens.idleUntil(() -> grid(second).getAdapter() != null && grid(second).getAdapter().getCount() == 3);
        assertEquals("All pictures", text(second, R.id.tv_choose_dir));
    }

    /**
     * The media store refusing to be read, as the phone's does without the storage permission.
     */
    public static class RefusingStore extends MediaStoreStandIn {
        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query fails, so any load that reads through this provider throws.
            throw new SecurityException("Permission Denial: reading " + uri);
        }
    }

    @Test
    public void aLoadThatFailedDoesNotStopTheNextOne() {
        ImageRetriever retriever = new ImageRetriever(host, host.getContentResolver());
        // The retriever is created while the normal store is registered, and then the refusing one
        // replaces it.
        Robolectric.setupContentProvider(RefusingStore.class, "media");
        // prepare lets the SecurityException through to the caller.
        assertThrows(SecurityException.class, retriever::prepare);

        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        Screens.addToStore(newest, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 0);
        assertTrue(retriever.prepare());
        assertEquals(1, retriever.getMediaFolder(MediaRetriever.ALL_IMAGE_ID, MediaFolder.MediaFileType.TYPE_IMAGE)
                .getMediaCount(MediaFolder.MediaFileType.TYPE_IMAGE));
    }

    @Test
    public void changingFolderShowsItsFilesAndKeepsTheSelection() throws InterruptedException {
        PicturePreviewActivity picker = openPicker(5, false);
        select(picker, newest);

        picker.findViewById(R.id.tv_choose_dir).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The folder list is the content view of the latest popup window.
        ListView folders = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<String> rows = new ArrayList<>();
        int dcim = -1;
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            // Rows are built with getView instead of being read from laid-out children, so every
            // row is seen; dcim keeps the index of the DCIM row.
            View row = folders.getAdapter().getView(i, null, folders);
            String name = ((TextView) row.findViewById(R.id.tv_dir_item_name)).getText().toString();
            rows.add(name + " " + ((TextView) row.findViewById(R.id.tv_dir_item_count)).getText());
            dcim = "DCIM".equals(name) ? i : dcim;
        }
        // All pictures counts all 3 files; DCIM holds older and old; Pictures holds newest.
        assertTrue(rows.toString(), rows.containsAll(List.of("All pictures 3 pictures", "DCIM 2 pictures", "Pictures 1 pictures")));

        folders.performItemClick(folders.getAdapter().getView(dcim, null, folders), dcim, dcim);
        // Only the two DCIM files are listed, newest first; the popup closes and the label becomes
        // DCIM.
        assertEquals(List.of(old.getPath(), older.getPath()), gridPaths(picker));
        assertEquals("DCIM", text(picker, R.id.tv_choose_dir));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        select(picker, older);
        // The count of 2 includes newest, which is still selected even though it is not in this
        // folder.
        assertEquals("Send (2)", text(picker, R.id.navigation_sure_txt));
        picker.findViewById(R.id.navigation_sure_txt).performClick();
        // newest comes first because it was tapped before the folder change.
        assertEquals(List.of(newest.getPath(), older.getPath()), receivedPaths());
    }

    @Test
    public void browsingFromACellSelectsAndSends() throws InterruptedException {
        PicturePreviewActivity picker = openPicker(5, false);
        GridView grid = grid(picker);
        // Clicking position 1, which is old, opens the scan screen on the second of three pages.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        PictureScanActivity scan = Screens.startNext(picker, PictureScanActivity.class);
        assertEquals("2/3", text(scan, R.id.navigatin_back_txt));

        // A pinch spreading the fingers from 100 to 150 px zooms 1.5 times, however many moves report it.
        ViewPager pager = scan.findViewById(R.id.picture_viewpager);
        ZoomImageView page = (ZoomImageView) ((MultiSendAdapter) pager.getAdapter()).currentPager(1);
        float before = page.getScaleX();
        page.onTouch(page, pinch(MotionEvent.ACTION_DOWN, 0));
        // The pointer-down carries pointer index 1 in its action bits and sets the starting finger
        // distance to 100.
        page.onTouch(page, pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        page.onTouch(page, pinch(MotionEvent.ACTION_MOVE, 150));
        // Repeating the move at 150 leaves the scale at 1.5 and does not compound it to 1.5 × 1.5
        // = 2.25.
        page.onTouch(page, pinch(MotionEvent.ACTION_MOVE, 150));
        assertEquals(before * 1.5f, page.getScaleX(), 0.01f);

        // Selects the page on screen; this screen writes its count as Send(1), with no space.
        scan.findViewById(R.id.chooseCheck).performClick();
        assertEquals("Send(1)", text(scan, R.id.navigation_sure_txt));
        // Once something is selected, the bottom strip appears and lists one item.
        assertEquals(View.VISIBLE, scan.findViewById(R.id.bottom_list).getVisibility());
        assertEquals(1, ((RecyclerView) scan.findViewById(R.id.select_list)).getAdapter().getItemCount());
        ImageView fullImage = scan.findViewById(R.id.full_image);
        fullImage.performClick();
        // Each click on full_image swaps its checkmark between the blue and the empty icon.
        assertEquals(R.mipmap.mediapicker_contact_checkmark_blue, shadowOf(fullImage.getDrawable()).getCreatedFromResId());
        fullImage.performClick();
        assertEquals(R.mipmap.mediapicker_contact_checkmark_non, shadowOf(fullImage.getDrawable()).getCreatedFromResId());
        scan.findViewById(R.id.navigation_sure_txt).performClick();
        // Only old, the page selected here, is delivered, and the screen finishes.
        assertEquals(List.of(old.getPath()), receivedPaths());
        assertTrue(scan.isFinishing());
    }

    /**
     * One finger at (100, 100), with a second one distance px to its right once distance is set.
     */
    private static MotionEvent pinch(int action, float distance) {
        // A distance of 0 gives a single finger, as used for ACTION_DOWN.
        int fingers = distance > 0 ? 2 : 1;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + i * distance;
            coords[i].y = 100;
        }
        // Both times are 0, and the x and y precision are 1; only the finger positions vary
        // between events.
        return MotionEvent.obtain(0, 0, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void theScanPageTakesTheFullImageChoiceAndStartsWithoutASelection() throws InterruptedException {
        PicturePreviewActivity picker = openPicker(5, false);
        // The full-image choice made on the grid screen travels to the scan screen, whose
        // full_image shows the blue checkmark.
        picker.findViewById(R.id.select_full_image).performClick();
        grid(picker).performItemClick(grid(picker).getChildAt(1), 1, 1);
        Intent intent = shadowOf(picker).getNextStartedActivity();
        // Without selectpaths, the scan screen must still open on 2/3 and let a pick be made.
        intent.removeExtra("selectpaths");
        PictureScanActivity scan = Screens.start(PictureScanActivity.class, intent).get();

        assertEquals("2/3", text(scan, R.id.navigatin_back_txt));
        ImageView fullImage = scan.findViewById(R.id.full_image);
        assertEquals(R.mipmap.mediapicker_contact_checkmark_blue, shadowOf(fullImage.getDrawable()).getCreatedFromResId());
        scan.findViewById(R.id.chooseCheck).performClick();
        assertEquals("Send(1)", text(scan, R.id.navigation_sure_txt));
    }

    @Test
    public void previewOfTheSelectionUnselectsAndGoesBackWithTheRest() throws InterruptedException {
        PicturePreviewActivity picker = openPicker(5, false);
        select(picker, newest);
        select(picker, older);
        picker.findViewById(R.id.tv_pic_count).performClick();
        Intent started = shadowOf(picker).peekNextStartedActivityForResult().intent;
        PictureScanActivity preview = Screens.startNext(picker, PictureScanActivity.class);
        // The preview lists only the two selected files and opens on the first one tapped, newest.
        assertEquals("1/2", text(preview, R.id.navigatin_back_txt));

        // Unselects newest, the page on screen.
        preview.findViewById(R.id.chooseCheck).performClick();
        preview.findViewById(R.id.navigation_back).performClick();
        assertTrue(preview.isFinishing());
        // Going back finishes the preview with a result, and handing it to the picker leaves older
        // as its only selection.
        shadowOf(picker).receiveResult(started, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());

        assertEquals("Send (1)", text(picker, R.id.navigation_sure_txt));
        picker.findViewById(R.id.navigation_sure_txt).performClick();
        assertEquals(List.of(older.getPath()), receivedPaths());
    }

    @Test
    public void aVideoPagePlaysAndPauses() throws Exception {
        File video = new File(older.getParentFile(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        Screens.addToStore(video, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 5000);
        // Every data source reports a 5000 ms duration to ShadowMediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer as it is created, so the newest player is always last in
        // players.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        PicturePreviewActivity picker = openPicker(5, true);
        picker.findViewById(R.id.tv_choose_dir).performClick();
        ListView folders = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Index 1 in the folder list is checked to be All videos before it is clicked.
        int allVideos = 1;
        assertEquals("All videos", ((TextView) folders.getAdapter().getView(allVideos, null, folders)
                .findViewById(R.id.tv_dir_item_name)).getText());
        folders.performItemClick(folders.getAdapter().getView(allVideos, null, folders), allVideos, allVideos);
        assertEquals(List.of(video.getPath()), gridPaths(picker));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        grid(picker).performItemClick(grid(picker).getChildAt(0), 0, 0);

        PictureScanActivity scan = Screens.startNext(picker, PictureScanActivity.class);
        ViewPager pager = scan.findViewById(R.id.picture_viewpager);
        View page = pager.getChildAt(0);
        SurfaceView surface = page.findViewById(R.id.svPlayer);
        // The fake surface holder never creates a surface itself, so each registered callback is
        // told one was created; a player is created after this.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        MediaPlayer player = players.get(players.size() - 1);
        // The phone reports the prepared file even after start(); Robolectric's player drops that.
        shadowOf(player).invokePreparedListener();
        // The 5000 ms duration shows as 00:05 and becomes the maximum of the seek bar.
        assertEquals("00:05", ((TextView) page.findViewById(R.id.tvTotalTime)).getText());
        assertEquals(5000, ((android.widget.ProgressBar) page.findViewById(R.id.sbVideo)).getMax());
        View play = page.findViewById(R.id.play_btn_big);

        // The big button toggles between play and pause, and it is hidden while the video plays.
        play.performClick();
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, play.getVisibility());
        play.performClick();
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());
        // btn_play resumes playback as well.
        page.findViewById(R.id.btn_play).performClick();
        assertTrue(player.isPlaying());

        // A tall video is fitted into the screen whole.
        Field sizeListener = MediaPlayer.class.getDeclaredField("mOnVideoSizeChangedListener");
        sizeListener.setAccessible(true);
        ((MediaPlayer.OnVideoSizeChangedListener) sizeListener.get(player)).onVideoSizeChanged(player, 100, 300);
        DisplayMetrics screen = scan.getResources().getDisplayMetrics();
        assertEquals(screen.heightPixels, surface.getLayoutParams().height);
        assertTrue(surface.getLayoutParams().width < screen.widthPixels);

        // Played to its end, then shown on a new surface: a new player, the old one released.
        shadowOf(player).invokeCompletionListener();
        // Creating the surface again after completion is what leads to the new player checked
        // below.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNotSame(player, players.get(players.size() - 1));

        // What the phone reads from the file; the picked video has no thumbnail, so one is saved.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "40");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "30");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // Frame times are in microseconds, so 2_500_000 is 2.5 s, the middle of the 5000 ms video.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 2_500_000L, frame);
        scan.findViewById(R.id.chooseCheck).performClick();
        scan.findViewById(R.id.navigation_sure_txt).performClick();
        MediaModel picked = host.received.get(0);
        assertEquals(video.getPath(), picked.getPath());
        assertTrue(picked.isVideo());
        // The saved thumbnail is a PNG file that exists on disk.
        assertTrue(picked.getThumbnailPath().endsWith(".png") && new File(picked.getThumbnailPath()).isFile());

        // A page taken down releases its player at once.
        MultiSendAdapter adapter = (MultiSendAdapter) pager.getAdapter();
        adapter.destroyItem(pager, 0, page);
        // videoPage(0) returns null once the page is destroyed, and the last player is already in
        // END.
        assertNull(adapter.videoPage(0));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
    }
}
