/*
 * Shows a full-screen picture preview where the user picks media and hands the selection back to
 * the caller. The flow is driven by the "status" extra, and the send flow runs only for
 * COMMON_VIEW_UNSEND. With "choose_media" true, a ViewPager pages through either a bucket's media
 * or the passed-in selection. Otherwise a single picture is compressed in the background into a
 * temporary jpg and shown in a zoomable view. The itemsSelected list is shared with the horizontal
 * thumbnail strip: "scan" mode adds and removes entries, while "preview" mode flags them deleted
 * and purges them before returning. The sure button returns the selection through setResult plus
 * an EventBus MediaResultState, while back in choose mode uses setResult alone.
 */
package com.huawei.hwmmediapicker.mediapicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.huawei.hwmmediapicker.R;
import com.huawei.hwmmediapicker.logger.MPLog;
import com.huawei.hwmmediapicker.media.MediaConstant;
import com.huawei.hwmmediapicker.media.model.ImageRetriever;
import com.huawei.hwmmediapicker.media.model.MediaBean;
import com.huawei.hwmmediapicker.media.model.MediaFolder;
import com.huawei.hwmmediapicker.media.model.MediaFolder.MediaFileType;
import com.huawei.hwmmediapicker.media.model.SystemMediaManager;
import com.huawei.hwmmediapicker.media.state.MediaResultState;
import com.huawei.hwmmediapicker.media.util.BitmapUtil;
import com.huawei.hwmmediapicker.media.util.ExifOriUtil;
import com.huawei.hwmmediapicker.media.util.FileUtil;
import com.huawei.hwmmediapicker.media.util.PhotoUtil;
import com.huawei.hwmmediapicker.media.util.UmUtil;
import com.huawei.hwmmediapicker.mediapicker.adapter.HorizontalRecycleViewAdapter;
import com.huawei.hwmmediapicker.mediapicker.adapter.MultiSendAdapter;
import com.huawei.hwmmediapicker.mediapicker.base.BaseActivity;
import com.huawei.hwmmediapicker.mediapicker.ui.popup.ToastBuilder;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.greenrobot.eventbus.EventBus;

/**
 * picture browse page.
 */
public class PictureScanActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
    HorizontalRecycleViewAdapter.HorizontalClick {
    private static final String TAG = PictureScanActivity.class.getSimpleName();

    /**
     * The only status value that initByStatus, touchScreen, handleRightButtonClick and
     * backToOrigin act on; any other value leaves all four doing nothing.
     */
    public static final int COMMON_VIEW_UNSEND = 2;
    private int status;

    /**
     * The selection list, passed as the same instance to HorizontalRecycleViewAdapter so the strip
     * and this page see the same entries. It is also the list returned to the caller.
     */
    private List<MediaBean> itemsSelected = null;
    /**
     * From "choose_media": true pages through many items in the ViewPager, false previews one
     * compressed picture in bigHead.
     */
    private boolean isChoose = false;
    /**
     * String resource for the sure button label, read from "media_type" in updateSendButton;
     * updateSelect appends the count to it.
     */
    private int resId;
    /**
     * Ordinal of MediaConstant.SourceAct; the full-image option is shown only when it equals
     * IM_CHAT.
     */
    private int fromActivity;

    private View bottomLayout;
    private View bottomList;
    private ImageView buttomCheck;

    /**
     * Byte limit compared with File.length() in addSelectedPath; zero or less turns the size check
     * off.
     */
    private long fileMaxSize;

    private ViewPager viewPager;
    private ZoomImageView bigHead;

    /**
     * Path the page was opened with. In pager mode it picks the start page; in single mode it is
     * the source for compression and the path used when full image is checked.
     */
    private String oldPath;
    /**
     * Temporary jpg path that receives the compressed copy of oldPath.
     */
    private String newPath;

    private RecyclerView selectList;
    private ViewGroup selectLayout;

    private boolean isFullImageChecked; // keep the flag of is there original picture
    private ViewGroup fullImageLayout;
    private ImageView fullImageCheck;

    /**
     * Last bitmap decoded for bigHead, recycled in destroy.
     */
    private Bitmap bitmap;

    private int maxSelectCount = MediaConstant.maxNumber;// the num which can be chosen.

    /**
     * Subtracted from maxSelectCount when addSelectedPath checks the selection limit.
     */
    private int topicPicSelected;
    /**
     * Filter passed to the media retriever; TYPE_VIDEO also triggers the duration filtering in
     * prepareMultiSend.
     */
    private MediaFileType mediaFileType;

    /**
     * Either "scan" or "preview"; a missing extra leaves it null, and then every branch keyed on
     * these two strings is skipped.
     */
    private String scanType;

    @Override
    public void initParamsFromIntent(Bundle bundle) {
        Intent intent = getIntent();
        if (null == intent) {
            return;
        }

        try {
            status = intent.getIntExtra("status", 0);
        } catch (Exception e) {
            status = 0;
        }

        try {
            fromActivity = intent.getIntExtra("from_activity", MediaConstant.SourceAct.IM_CHAT.ordinal());
        } catch (Exception e) {
            fromActivity = MediaConstant.SourceAct.IM_CHAT.ordinal();
        }

        try {
            isFullImageChecked = intent.getBooleanExtra("select_full_img", false);
        } catch (Exception e) {
            isFullImageChecked = false;
        }

        if (intent.hasExtra("mediaFileType")) {
            Serializable temp = intent.getSerializableExtra("mediaFileType");
            if (temp instanceof MediaFileType) {
                mediaFileType = (MediaFileType) intent.getSerializableExtra("mediaFileType");
            }
        }
        // Falls back to the current value, MediaConstant.maxNumber, when "max_count" is absent.
        maxSelectCount = intent.getIntExtra("max_count", maxSelectCount);
    }

    @Override
    public int bindLayout() {
        return R.layout.mediapicker_picture_scan_list;
    }

    @Override
    public void initView() {

        if (null != getWindow() && null != getResources()) {
            // Zoom limits: up to 3x larger and down to 0.3x the fitted size.
            getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.mediapicker_white));
        }

        bottomLayout = findViewById(R.id.buttom_layout);
        bottomList = findViewById(R.id.bottom_list);
        buttomCheck = findViewById(R.id.chooseCheck);
        selectLayout = findViewById(R.id.select_layout);
        fullImageCheck = findViewById(R.id.full_image);
        fullImageLayout = findViewById(R.id.full_image_layout);
        // Only the full-image button is wired here; the check button gets the listener in choose
        // mode inside prepareViewForSend.
        fullImageCheck.setOnClickListener(listener);

        bigHead = findViewById(R.id.big_head);
        bigHead.setMaxScaleMultiple(3.0f);
        bigHead.setMinScaleMultiple(0.3f);
        viewPager = findViewById(R.id.picture_viewpager);

        selectList = findViewById(R.id.select_list);

        initNavigationBar("", getString(R.string.mediapicker_complete));
        // Must run after every findViewById above, because prepareViewForSend uses these views
        // straight away.
        initByStatus();
    }

    @Override
    public void initNavigation() {
        if (navigationBar == null) {
            return;
        }
        View emptyLayout = getWindow().getDecorView();
        ViewGroup contentLayout = emptyLayout.findViewById(Window.ID_ANDROID_CONTENT);
        View showView = contentLayout.getChildAt(0);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) showView.getLayoutParams();
        lp.setMargins(0, 0, 0, 0);
        showView.setLayoutParams(lp);
    }

    @Override
    public void initData() {

    }

    @Override
    public void setPresenter() {

    }

    private void initByStatus() {
        switch (status) {
            case COMMON_VIEW_UNSEND:
                prepareViewForSend();
                break;
            default:
                break;
        }
    }

    private void touchScreen(boolean setScanResult) {
        switch (status) {
            case COMMON_VIEW_UNSEND:
                toggleTitle(setScanResult);
                break;
            default:
                break;
        }
    }

    /**
     * Flips the navigation bar between VISIBLE and INVISIBLE. When setScanResult is true (pager
     * taps), it also forces the bottom bar visible, plus the thumbnail strip if anything is
     * selected. The bottom bar is never hidden here.
     */
    private void toggleTitle(boolean setScanResult) {
        int visible = navigationBar.getmNavigationView().getVisibility() == View.VISIBLE ? View.INVISIBLE
            : View.VISIBLE;
        navigationBar.getmNavigationView().setVisibility(visible);
        if (setScanResult) {
            bottomLayout.setVisibility(View.VISIBLE);
            if (itemsSelected.size() > 0) {
                bottomList.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets the navigation bar, bottom bar and, when the selection is non-empty, the thumbnail
     * strip to VISIBLE or GONE together. GONE releases their layout space, unlike the INVISIBLE
     * used by toggleTitle.
     */
    public void isShowTitle(boolean isShow) {
        int visible = isShow ? View.VISIBLE : View.GONE;
        if (null != navigationBar) {
            navigationBar.getmNavigationView().setVisibility(visible);
        }
        if (null != bottomLayout) {
            bottomLayout.setVisibility(visible);
        }
        if (itemsSelected.size() > 0 && null != bottomList) {
            bottomList.setVisibility(visible);
        }
    }

    private void prepareViewForSend() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        try {
            oldPath = intent.getStringExtra("oldPath");
        } catch (Exception e) {
            oldPath = null;
        }
        // Bucket id of the folder to page through, 0 when absent.
        long directory = intent.getLongExtra("bucket_id", 0);
        try {
            itemsSelected = (ArrayList<MediaBean>) intent.getSerializableExtra("selectpaths");
        } catch (Exception e) {
            itemsSelected = null;
        }
        // Without selected items passed in, the page starts with an empty selection.
        if (null == itemsSelected) {
            itemsSelected = new ArrayList<MediaBean>();
        }

        isChoose = intent.getBooleanExtra("choose_media", false);
        try {
            scanType = intent.getStringExtra("scan_type");
        } catch (Exception ex) {
            scanType = "scan";
        }

        // Reads the "fileMaxsize" extra, 0 when absent, so the size check in addSelectedPath stays
        // off unless the caller sets it.
        fileMaxSize = intent.getLongExtra("fileMaxsize", 0);

        // Horizontal strip of selected thumbnails. A tap on one comes back through insert() via
        // setHorizontalClick.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectList.setLayoutManager(mLayoutManager);
        HorizontalRecycleViewAdapter hAdapter = new HorizontalRecycleViewAdapter(this, itemsSelected);
        selectList.setAdapter(hAdapter);
        hAdapter.setHorizontalClick(this);
        // Created in both modes: the single-picture path compresses into it, and getSelectPath
        // returns it when isChoose is false.
        newPath = UmUtil.createTempResPath("jpg");
        MPLog.i("", "isChoose =" + isChoose);
        if (isChoose) {
            bottomLayout.setVisibility(View.VISIBLE);
            if (itemsSelected.size() > 0) {
                bottomList.setVisibility(View.VISIBLE);
            }
            selectLayout.setVisibility(View.VISIBLE);
            // The full-image option is offered only when the caller is the IM chat page.
            if (MediaConstant.SourceAct.IM_CHAT.ordinal() == fromActivity) {
                fullImageLayout.setVisibility(View.VISIBLE);
            }
            buttomCheck.setOnClickListener(listener);
            // Preview with a non-empty selection pages over the selection itself, so pager index
            // equals selection index. Every other case loads the whole bucket by id.
            if ("preview".equals(scanType) && itemsSelected.size() > 0) {
                prepareMultiSend(itemsSelected, oldPath);
            } else {
                prepareMultiSend(directory, oldPath);
            }
        } else {
            bigHead.setVisibility(View.VISIBLE);
            bigHead.setSingleClick(new ZoomImageView.SingleClick() {
                @Override
                public void onSingleClick(View v) {
                    touchScreen(false);
                }

                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });

            // Compression runs on a background thread; bigHead is filled only when it finishes.
            operatePicture(oldPath, newPath);
            // Runs the check-button handler once so the single compressed picture goes through the
            // same selection path as a tap.
            listener.onClick(buttomCheck);
            // In IM chat the single picture shows the bottom bar and full-image option, but hides
            // the select checkbox.
            if (MediaConstant.SourceAct.IM_CHAT.ordinal() == fromActivity) {
                bottomLayout.setVisibility(View.VISIBLE);
                bottomList.setVisibility(View.VISIBLE);
                selectLayout.setVisibility(View.GONE);
                fullImageLayout.setVisibility(View.VISIBLE);
            }
        }
        // Sets the sure-button label and its count once the selection is known.
        updateSendButton();
    }

    private void updateSendButton() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        try {
            // The label resource defaults to mediapicker_complete.
            resId = intent.getIntExtra("media_type", R.string.mediapicker_complete);
        } catch (Exception e) {
            MPLog.e(TAG, "[updateSendButton]: " + e.toString());
        }
        if (null != navigationBar) {
            navigationBar.setSureTextView(getString(resId));
        }

        if (null == itemsSelected) {
            itemsSelected = new ArrayList<MediaBean>();
        }

        // For example, with 3 selected items and the current page not flagged deleted, the label
        // becomes the text of resId followed by "(3)".
        updateSelect(itemsSelected.size());
    }

    /**
     * Loads the bucket's media from the SystemMediaManager retriever and then pages through it. A
     * null oldPath or missing retriever leaves the pager without an adapter.
     */
    private void prepareMultiSend(long directory, String oldPath) {
        if (oldPath == null) {
            MPLog.i("", "directory == null || oldPath == null ");
            return;
        }

        ImageRetriever retriever = SystemMediaManager.getIns().getRetriever();
        if (null == retriever) {
            return;
        }
        MediaFolder mediaFolder = retriever.getMediaFolder(directory, mediaFileType);
        List<MediaBean> files = mediaFolder.getMediaBeanList(mediaFileType);
        MPLog.i("", "files.size = " + files.size());
        // For TYPE_VIDEO, entries with a positive duration are removed before paging, so only
        // those with duration zero or less stay. The iterator's remove lets the list shrink while
        // it is being walked.
        if (MediaFileType.TYPE_VIDEO == mediaFileType) {
            Iterator<MediaBean> it = files.iterator();
            while (it.hasNext()) {
                MediaBean file = it.next();
                if (file.getDuration() > 0) {
                    it.remove();
                }
            }
        }
        prepareMultiSend(files, oldPath);
    }

    private void prepareMultiSend(List<MediaBean> files, String oldPath) {
        if (files == null || oldPath == null) {
            MPLog.i("", "directory == null || oldPath == null ");
            return;
        }

        MPLog.i("", "setOnPageChangeListener");
        MultiSendAdapter multiSendAdapter = new MultiSendAdapter(this, files);
        // A tap on a page toggles the title with setScanResult true, so the bottom bar and strip
        // are shown.
        multiSendAdapter.setListener(v -> touchScreen(true));

        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(multiSendAdapter);
        viewPager.setOnPageChangeListener(this);
        int index = getIndex(oldPath, files);
        // When oldPath is not found (-1), the pager stays on item 0.
        if (index >= 0) {
            viewPager.setCurrentItem(index);
        }

        if (null != navigationBar) {
            // For example, oldPath at index 4 of 10 files gives "5/10"; the onPageSelected call
            // below rewrites it from the current item either way.
            navigationBar.setBackTextView(index + 1 + "/" + files.size());
        }
        // Called directly because ViewPager does not report a page that is already current, such
        // as index 0. Without it, the check marks, strip highlight and counter would not match the
        // first page.
        onPageSelected(viewPager.getCurrentItem());
    }

    /**
     * Linear search by exact file path. Returns -1 for a null list, a null path or no match.
     */
    private int getIndex(String path, List<MediaBean> files) {
        if (files == null || path == null) {
            return -1;
        }
        for (int i = 0; i < files.size(); i++) {
            if (path.equals(files.get(i).getFilePath())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * size is the number of selected entries not flagged deleted. If it is zero, the label is
     * plain, and the strip is hidden except in preview (where flagged entries still show).
     * Otherwise the "(size)" suffix is added only when the current page is not flagged deleted,
     * and the strip is shown in scan mode. Both adapters are then refreshed so their check states
     * redraw.
     */
    private void updateSelect(int size) {
        if (null == navigationBar) {
            return;
        }
        if (size <= 0) {
            navigationBar.setSureTextView(getString(resId));
            if (!"preview".equals(scanType)) {
                bottomList.setVisibility(View.GONE);
            }
        } else {
            if (getSelectPath() != null) {
                if (!getSelectPath().isDel()) {
                    navigationBar.setSureTextView(getString(resId) + "(" + size + ")");
                }
            }
            if ("scan".equals(scanType)) {
                bottomList.setVisibility(View.VISIBLE);
            }
        }
        viewPager.getAdapter().notifyDataSetChanged();
        selectList.getAdapter().notifyDataSetChanged();
    }

    /**
     * operate picture.
     */
    private void operatePicture(final String oldPath, final String newPath) {
        try {
            AsyncTask<Integer, Integer, Object> asyncTask = new AsyncTask<Integer, Integer, Object>() {
                @Override
                protected Object doInBackground(Integer... arg0) {

                    // UmUtil.isSavePng decides, from oldPath, the isSavePng flag passed on to
                    // PhotoUtil.zoomPicture.
                    boolean isSavePng = UmUtil.isSavePng(oldPath);
                    PhotoUtil.zoomPicture(oldPath, newPath, isSavePng, PhotoUtil.NORMAL_LENGTH);
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    // onPostExecute runs on the UI thread, so touching bigHead here is allowed.
                    initView(newPath, bigHead);
                }

            };
            asyncTask.execute();
        } catch (RejectedExecutionException e) {
            MPLog.e("", "RejectedExecutionException. ");
        }
    }

    /**
     * decode BitmapForShow.
     */
    @SuppressWarnings("deprecation")
    private void decodeBitmapForShow(String path, ZoomImageView img) {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Uses the shorter screen side as width and the longer as height, so the bounds are the
        // same in either orientation. For example, 1920x1080 metrics give 1080 by 1920.
        int reqWidth = metrics.widthPixels > metrics.heightPixels ? metrics.heightPixels : metrics.widthPixels;
        int heightPixels = metrics.widthPixels > metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;

        bitmap = decodeBitmap(path, reqWidth, heightPixels);

        if (null != bitmap && !bitmap.isRecycled()) {
            img.setImageBitmap(bitmap);
            // The EXIF orientation tag of the file is applied as a rotation so the picture shows
            // upright.
            int exifOrientation = ExifOriUtil.getExifOrientation(path);
            img.rotateAction(exifOrientation);
        }
    }

    /**
     * Decodes within the given bounds and stores the result in the bitmap field as well as
     * returning it.
     */
    private Bitmap decodeBitmap(String absolutePath, int reqWidth, int heightPixels) {
        try {
            bitmap = BitmapUtil.decodeBitmapFromFile(absolutePath, reqWidth, heightPixels);
        } catch (OutOfMemoryError e) {
            // retry at half the size when memory runs out
            bitmap = decodeBitmap(absolutePath, reqWidth / 2, heightPixels / 2);
        }
        return bitmap;
    }

    /**
     * handle right button click.
     */
    private void handleRightButtonClick() {
        // Builds the final selection for the sure button, then sends it.
        switch (status) {
            case COMMON_VIEW_UNSEND:
                if (null == itemsSelected) {
                    itemsSelected = new ArrayList<MediaBean>();
                }
                // In preview, entries the user unchecked are flagged isDel and are dropped only
                // now.
                if ("preview".equals(scanType)) {
                    Iterator<MediaBean> it = itemsSelected.iterator();
                    while (it.hasNext()) {
                        MediaBean file = it.next();
                        if (file.isDel()) {
                            it.remove();
                        }
                    }
                } else {
                    if (isChoose) {
                        // getSendPath gives the current page only when nothing is selected, so
                        // sending with an empty selection sends the page in view.
                        MediaBean path = getSendPath();
                        if (path != null) {
                            itemsSelected.add(path);
                        }
                    } else {
                        // In single mode a new entry pointing at the compressed copy is added.
                        MediaBean file = new MediaBean();
                        file.setFilePath(newPath);
                        itemsSelected.add(file);
                    }
                }
                sendPicture();
                break;
            default:
                break;
        }
    }

    private void sendPicture() {
        Intent intent = new Intent();
        // Reuses the "selectpaths" key it was opened with, adding send_message true so the caller
        // can tell a send from a back.
        intent.putExtra("selectpaths", (ArrayList<MediaBean>) itemsSelected);
        intent.putExtra("send_message", true);
        intent.putExtra("choose_media", isChoose);
        this.setResult(Activity.RESULT_OK, intent);
        MPLog.i(TAG, "sendPicture");
        // The same selection is also posted on the default EventBus.
        EventBus.getDefault().post(new MediaResultState(itemsSelected));
        // Calls the superclass directly because this class's onBackPressed goes to backToOrigin,
        // which would set a result again.
        super.onBackPressed();
    }

    /**
     * Shared by the check button and the full-image button, told apart by view id.
     */
    private View.OnClickListener listener = v -> {
        if (v.getId() == R.id.chooseCheck) {
            clickChoose();
        } else if (v.getId() == R.id.full_image) {
            clickFullImage();
        }
    };

    /**
     * Toggles full-image mode for the current item. Turning it on when nothing is selected first
     * selects the item, and gives up if that selection is refused.
     */
    private void clickFullImage() {
        MediaBean file = getSelectPath();
        if (file == null) {
            return;
        }

        // In single mode getSelectPath returns a fresh bean holding newPath, so the first selected
        // entry is used instead.
        if (!isChoose && newPath.equals(file.getFilePath())) {
            file = itemsSelected.get(0);
        }

        if (!file.isFullImage()) {
            if (!itemsSelected.contains(file) && itemsSelected.size() == 0) {
                if (!addSelectedPath(file)) {
                    return;
                }
            }
        }

        file.setIsFullImage(!file.isFullImage());
        // The page-wide flag follows the last item toggled; toggleCheck and backToOrigin read it.
        isFullImageChecked = file.isFullImage();
        updateSelect(itemsSelected.size());
        toggleCheck(file);
    }

    private boolean addSelectedPath(MediaBean file) {
        // The count limit applies only in scan mode. For example, with maxSelectCount 9 and 9
        // already selected, a tenth add shows the limit toast and is refused.
        if ((itemsSelected.size() >= maxSelectCount - topicPicSelected)
            && "scan".equals(scanType)) {
            // A limit of 1 has its own message; other limits are formatted into the shared string.
            showPictureScanActToast(maxSelectCount == 1 ? getString(R.string.mediapicker_greatest_picture_count_one)
                : String.format(getString(R.string.mediapicker_greatest_picture_count), maxSelectCount));
            return false;
        }

        if (fileMaxSize > 0) {
            File sendFile = FileUtil.newFile(file.getFilePath());
            // Too-large files are refused silently, with no toast.
            if (sendFile.length() > fileMaxSize) { // this picture is too big to send.
                return false;
            }
        }

        // In preview the pager shows the selection itself, so re-checking clears the flag on the
        // entry at the pager index instead of adding a copy.
        if ("preview".equals(scanType)) {
            itemsSelected.get(viewPager.getCurrentItem()).setDel(false);
        } else if ("scan".equals(scanType)) {
            itemsSelected.add(file);
        }

        HorizontalRecycleViewAdapter adpater = (HorizontalRecycleViewAdapter) selectList.getAdapter();
        // Highlights the newly selected item in the thumbnail strip.
        adpater.showingMedia(file);
        return true;
    }

    protected void onBack() {
        backToOrigin();
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    private void backToOrigin() {
        switch (status) {
            case COMMON_VIEW_UNSEND:
                if (isChoose) {
                    // Flagged entries are purged before the list is handed back.
                    if ("preview".equals(scanType)) {
                        Iterator<MediaBean> it = itemsSelected.iterator();
                        while (it.hasNext()) {
                            MediaBean file = it.next();
                            if (file.isDel()) {
                                it.remove();
                            }
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra("choose_media", true);
                    intent.putExtra("selectpaths", (ArrayList<MediaBean>) itemsSelected);
                    // Unlike sendPicture, this result carries the full-image flag, has no
                    // send_message extra and posts nothing to EventBus.
                    intent.putExtra("select_full_img", isFullImageChecked);
                    this.setResult(Activity.RESULT_OK, intent);
                    super.onBackPressed();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down action of the back key sets the result; the event then continues to
        // the superclass.
        if (KeyEvent.ACTION_DOWN == event.getAction()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    backToOrigin();
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Toggles selection of the current item. In scan mode it removes or appends the entry; in
     * preview it flags or unflags the entry at the pager index. The count passed to updateSelect
     * excludes flagged entries.
     */
    private void clickChoose() {
        if (null == itemsSelected) {
            itemsSelected = new ArrayList<>();
        }

        MediaBean file = getSelectPath();
        if (file == null) {
            MPLog.i("", "don't have file path.");
            return;
        }

        int size = 0;

        // Membership goes through MediaBean's equals via List.contains; a flagged preview entry
        // counts as unselected and goes to the add branch.
        if (itemsSelected.contains(file) && !file.isDel()) {
            if ("scan".equals(scanType)) {
                itemsSelected.remove(file);
                size = itemsSelected.size();
            } else if ("preview".equals(scanType)) {
                // For example, with 3 selected and the middle one unchecked, the list keeps all 3
                // but size counts 2.
                itemsSelected.get(viewPager.getCurrentItem()).setDel(true);
                for (MediaBean temp : itemsSelected) {
                    if (!temp.isDel()) {
                        size++;
                    }
                }
            }

        } else {
            if (!addSelectedPath(file)) {
                return;
            }
            for (MediaBean temp : itemsSelected) {
                if (!temp.isDel()) {
                    size++;
                }
            }
        }

        updateSelect(size);
        toggleCheck(file);
    }

    /**
     * Redraws both check icons for file. In single mode it also points the entry at oldPath when
     * full image is checked and at newPath otherwise, so the caller receives the original or the
     * compressed picture.
     */
    private void toggleCheck(MediaBean file) {
        if (file == null) {
            return;
        }
        if (isFullImageChecked) {
            if (!isChoose) {
                file.setFilePath(oldPath);
            }
            fullImageCheck.setImageResource(R.mipmap.mediapicker_contact_checkmark_blue);
        } else {
            if (!isChoose) {
                file.setFilePath(newPath);
            }
            fullImageCheck.setImageResource(R.mipmap.mediapicker_contact_checkmark_non);
        }
        if (itemsSelected.contains(file) && !file.isDel()) {
            buttomCheck.setImageResource(R.mipmap.mediapicker_pic_selected_click);
        } else {
            buttomCheck.setImageResource(R.mipmap.mediapicker_pic_selected_normal);
        }
    }

    /**
     * Shows the picture at path in imgView; a null path is skipped.
     */
    private void initView(String path, ZoomImageView imgView) {
        if (null != path) {
            decodeBitmapForShow(path, imgView);
        }
    }

    @Override
    public void destroy() {
        // Frees the single-mode bitmap.
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (viewPager == null) {
            MPLog.e("", "low memory. ");
            return;
        }

        PagerAdapter pagerAdapter = viewPager.getAdapter();
        if (pagerAdapter == null) {
            return;
        }
        // Drops the adapter's tap listener, a lambda that holds this activity.
        if (pagerAdapter instanceof MultiSendAdapter) {
            ((MultiSendAdapter) pagerAdapter).setListener(null);
        }
    }

    /**
     * In single mode it returns a new bean for newPath on every call. In pager mode it returns the
     * adapter's item for the current page, stamped with that page index so insert() can jump back
     * to it in scan mode; null means no adapter or no item.
     */
    public MediaBean getSelectPath() {
        if (!isChoose) {
            MediaBean file = new MediaBean();
            file.setFilePath(newPath);
            return file;
        }

        PagerAdapter pagerAdapter = viewPager.getAdapter();
        if (null == pagerAdapter) {
            return null;
        }
        if (pagerAdapter instanceof MultiSendAdapter) {
            MultiSendAdapter mAdapter = ((MultiSendAdapter) pagerAdapter);
            int pos = viewPager.getCurrentItem();
            MediaBean mFile = mAdapter.getFile(pos);

            if (null == mFile) {
                MPLog.i("", "file not exist.");
                return null;
            }
            mFile.setPosition(pos);
            return mFile;
        }
        return null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        if (null == pagerAdapter) {
            return;
        }

        if (pagerAdapter instanceof MultiSendAdapter) {
            MultiSendAdapter mAdapter = (MultiSendAdapter) pagerAdapter;

            MediaBean file = mAdapter.getFile(position);

            HorizontalRecycleViewAdapter adpater = (HorizontalRecycleViewAdapter) selectList.getAdapter();
            adpater.showingMedia(file);

            // A positive duration marks a video page; its player is paused if the adapter still
            // holds that page.
            if (file.getDuration() > 0) {
                MPLog.d("", "onPageScroll");
                if (null != mAdapter.videoPage(position)) {
                    mAdapter.videoPage(position).pausePlayer();
                }
            } else {
                // The image page is looked up by a view id equal to its position. Its zoom is
                // cleared and redone so it opens at the fitted scale.
                ZoomImageView img = viewPager.findViewById(position);
                if (null != img) {
                    img.clear();
                    img.zoomAction();
                }
            }
            toggleCheck(file);
            if (null != navigationBar) {
                navigationBar.setBackTextView(position + 1 + "/" + mAdapter.getCount());
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Fallback used by the sure button: null when anything is already selected, otherwise the
     * current page's item stamped with its pager index.
     */
    public MediaBean getSendPath() {
        if (itemsSelected.size() > 0) {
            return null;
        }

        PagerAdapter pagerAdapter = viewPager.getAdapter();
        if (!(pagerAdapter instanceof MultiSendAdapter)) {
            MPLog.e("", "error adapter");
            return null;
        }
        MultiSendAdapter mAdapter = (MultiSendAdapter) viewPager.getAdapter();

        MediaBean file = mAdapter.getFile(viewPager.getCurrentItem());
        if (null == file) {
            MPLog.e("", "error file");
            return null;
        }

        file.setPosition(viewPager.getCurrentItem());
        return file;
    }

    @Override
    public void insert(MediaBean file, int pos) {
        if ("preview".equals(scanType)) {
            if (itemsSelected.size() > 0) {
                viewPager.setCurrentItem(pos, false);
            }
        } else if ("scan".equals(scanType)) {
            viewPager.setCurrentItem(file.getPosition(), false);
        }
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    protected void onSureClicked() {
        // The sure button in the navigation bar sends the selection.
        handleRightButtonClick();
    }

    /**
     * scroll to position.
     * @param pos select to scroll position.
     */
    public void scrollPosition(int pos) {
        if (selectList != null) {
            selectList.scrollToPosition(pos);
        }
    }

    private void showPictureScanActToast(String toastStr) {
        // Shows toastStr as a long toast through ToastBuilder, with this activity as the context.
        ToastBuilder.getInstance().setmContextReference(this).setmText(toastStr).setmDuration(Toast.LENGTH_LONG)
                .showToast();
    }
}
