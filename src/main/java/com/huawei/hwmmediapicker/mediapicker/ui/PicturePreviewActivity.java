/*
 * A grid screen for picking images or videos from device folders. It takes a folder retriever
 * cached by SystemMediaManager, or loads one in the background behind a loading dialog, then
 * starts on the first folder of the requested media type. applyGridData builds a new ImageAdapter
 * over the current folder each time the data or the chosen folder changes, and this activity
 * shares its selectPaths list with that adapter. A MediaStore observer and the async loaders post
 * their results to the UI thread, and viewInited holds them off until the views exist. Item taps
 * open PictureScanActivity with request code 240, whose result replaces the selection, and the
 * sure button returns the selection through setResult and EventBus.
 */
package com.huawei.hwmmediapicker.mediapicker.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.hwmmediapicker.R;
import com.huawei.hwmmediapicker.callback.HwmMediaPickerCallback;
import com.huawei.hwmmediapicker.logger.MPLog;
import com.huawei.hwmmediapicker.media.MediaConstant;
import com.huawei.hwmmediapicker.media.model.ImageRetriever;
import com.huawei.hwmmediapicker.media.model.MediaAlbumContentObserver;
import com.huawei.hwmmediapicker.media.model.MediaBean;
import com.huawei.hwmmediapicker.media.model.MediaFolder;
import com.huawei.hwmmediapicker.media.model.SystemMediaManager;
import com.huawei.hwmmediapicker.media.state.MediaResultState;
import com.huawei.hwmmediapicker.media.util.LayoutUtil;
import com.huawei.hwmmediapicker.mediapicker.adapter.ChooseDirAdapter;
import com.huawei.hwmmediapicker.mediapicker.adapter.ImageAdapter;
import com.huawei.hwmmediapicker.mediapicker.base.BaseActivity;
import com.huawei.hwmmediapicker.mediapicker.ui.popup.ToastBuilder;
import com.huawei.hwmmediapicker.mediapicker.ui.popup.loading.GlobalLoadingBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Also acts as the adapter's selection listener, so each change in the selected count reaches
 * onImageSelected.
 */
public class PicturePreviewActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ImageAdapter.ImageSelectedNotify {
    private static final String TAG = PicturePreviewActivity.class.getSimpleName();

    /**
     * 显示数据
     */
    private GridView mGridView;

    /**
     * 图片信息获取
     */
    private ImageRetriever mRetriever;

    /**
     * 图片适配类
     */
    private ImageAdapter mImageAdapter;

    /**
     * 显示的布局
     */
    private View footerLayout;

    /**
     * 显示目录名称
     */
    private TextView chooseDirTextView;

    /**
     * 显示选择图片的数量
     */
    private TextView picCountTextView;

    /**
     * 目录列表显示
     */
    private ListView dirListView;

    /**
     * 选择目录弹出框
     */
    private ChooseDirWindow chooseDirPop;

    /**
     * 目录信息
     */
    private MediaFolder mediaDir;

    /**
     * 当前目录信息
     */
    private MediaFolder currentMediaFolder;

    /**
     * Set true only at the end of initView; async callbacks skip rendering while it is false,
     * because the views would not yet be found.
     */
    private boolean viewInited;

    /**
     * Read in initData and used only to size the folder popup.
     */
    private int screenHeightPixels;

    /**
     * Toggled by the full-image button, sent to the scan screen, and overwritten by the value it
     * returns.
     */
    private boolean isFullImageChecked;

    /**
     * Handed by reference to every new ImageAdapter; previewResult replaces it with the list
     * returned by the scan screen.
     */
    private List<MediaBean> selectPaths;

    /**
     * Overridden by the "max_count" extra and enforced in onSureClicked and by the adapter.
     */
    private int maxCount = MediaConstant.maxNumber;

    private MediaFolder.MediaFileType mediaFileType = MediaFolder.MediaFileType.TYPE_IMAGE_AND_VIDEO;

    /**
     * Label of the sure button; updateSelected appends the selected count to it.
     */
    private int resId = R.string.mediapicker_complete;

    private MediaAlbumContentObserver contentObserver;

    /**
     * 原图选择按钮
     */
    private ImageView selectFullImage;

    /**
     * loading框
     */
    private GlobalLoadingBuilder mGlobalLoadingBuilder;

    @Override
    public void initParamsFromIntent(Bundle bundle) {
        Intent mIntent = getIntent();

        if (null == mIntent) {
            return;
        }
        // Any exception while reading the extras falls back to the "complete" label, keeping
        // whatever maxCount and mediaFileType were already read.
        try {
            maxCount = mIntent.getIntExtra("max_count", maxCount);
            if (mIntent.hasExtra("mediaFileType")) {
                Serializable serializableExtra =
                        mIntent.getSerializableExtra("mediaFileType");
                // A value of another type under this key is ignored, so the default of images and
                // videos stays.
                if (serializableExtra instanceof MediaFolder.MediaFileType) {
                    mediaFileType = (MediaFolder.MediaFileType) mIntent
                            .getSerializableExtra("mediaFileType");
                }
            }
            String actionBtnType = mIntent.getStringExtra("media_type");
            // Any other value, including a missing extra, gives the "complete" label.
            if ("send".equals(actionBtnType)) {
                resId = R.string.mediapicker_btn_send;
            } else {
                resId = R.string.mediapicker_complete;
            }
        } catch (Exception e) {
            resId = R.string.mediapicker_complete;
        }
        //初始化已选择的图片列表
        if (selectPaths == null) {
            selectPaths = new ArrayList<>();
        }
        //判断全局是否有缓存
        ImageRetriever tempRetriever = SystemMediaManager.getIns().getRetriever();
        // No cached retriever: the data loads asynchronously. Cached: folder names are refreshed,
        // the first folder becomes mediaDir, and a re-prepare is started to catch changes made
        // since caching.
        if (tempRetriever == null) {
            //初始化加载框
            showLoadingDialog();
            loadingSystemMediaSource();
        } else {
            mRetriever = tempRetriever;
            mRetriever.updateName(this);
            List<MediaFolder> mediaFolderList = mRetriever.getMediaFolderList(mediaFileType);
            // An empty folder list leaves mediaDir null; applyGridData then finds no current
            // folder and the grid stays empty.
            if (mediaFolderList.size() > 0) {
                mediaDir = mediaFolderList.get(0);
            }
            //准备媒体资源
            onMediaAlbumChanged();
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.mediapicker_select_sd_card_image;
    }

    @Override
    public void initView() {
        footerLayout = findViewById(R.id.footer);
        chooseDirTextView = findViewById(R.id.tv_choose_dir);
        picCountTextView = findViewById(R.id.tv_pic_count);
        // Starts grey to match the disabled look that updateSelected gives when nothing is
        // selected.
        picCountTextView.setTextColor(getResources().getColor(R.color.mediapicker_black_80));
        selectFullImage = findViewById(R.id.select_full_image);
        picCountTextView.setOnClickListener(this);
        selectFullImage.setOnClickListener(this);
        // Needs selectPaths to have been created in initParamsFromIntent. For types other than
        // TYPE_IMAGE, updateSelected does nothing, so this label stays grey.
        updateSelected(selectPaths.size());
        //显示默认目录的名称
        if (null != mediaDir && null != mediaDir.getBucketName()) {
            chooseDirTextView.setText(mediaDir.getBucketName() == null ? "" : mediaDir.getBucketName());
        }
        chooseDirTextView.setOnClickListener(this);
        // From here on, async results may render directly.
        viewInited = true;
    }

    @Override
    public void initNavigation() {
        // Starts as "complete"; updateSelected later rewrites this text using resId.
        initNavigationBar(getString(R.string.mediapicker_album), getString(R.string.mediapicker_complete));
        //显示默认目录的名称
        if (null != navigationBar && null != mediaDir && null != mediaDir.getBucketName()) {
            navigationBar.setBackTextView(mediaDir.getBucketName());
        }
    }

    @Override
    public void initData() {
        //初始化屏幕高度
        screenHeightPixels = LayoutUtil.getScreenHeight(this);
        //注册系统媒体资源更新监听
        registerContentObserver();
        //显示数据信息
        if (null != mRetriever) {
            // Only the cached-retriever path has mRetriever set this early. The loader path
            // renders from its own callback, or here if it finished first.
            onImagePrepared(mRetriever);
        }
    }

    @Override
    public void destroy() {
        // The single observer was registered for both images and videos, and one unregister call
        // removes it. Clearing its listener stops any change already queued from calling back into
        // this activity.
        if (contentObserver != null) {
            getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver.setOnChangedListener(null);
            contentObserver = null;
        }
    }

    /**
     * 注册系统媒体资源更新监听
     */
    private void registerContentObserver() {
        MPLog.d("PicturePreviewActivity", "registerContentObserver");
        // Giving the observer a main-looper Handler makes its change notifications arrive on the
        // main thread.
        contentObserver = new MediaAlbumContentObserver(new Handler(Looper.getMainLooper()));
        contentObserver.setOnChangedListener(this::onMediaAlbumChanged);
        // The second argument is true, so changes to any descendant URI of the image or video
        // store also notify the observer.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
        getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
    }

    /**
     * 相册发生了更新
     */
    private void onMediaAlbumChanged() {
        // Failures are ignored, leaving the grid as it was. A successful result is rendered on the
        // UI thread only while the activity is live and its views exist.
        SystemMediaManager.getIns().rePrepareMedia(mRetriever, new HwmMediaPickerCallback<ImageRetriever>() {
            @Override
            public void onSuccess(ImageRetriever retriever) {
                if (retriever == null) {
                    return;
                }
                retriever.updateName(PicturePreviewActivity.this);
                PicturePreviewActivity.this.runOnUiThread(() -> {
                    if (!viewInited || isFinishing() || isDestroyed(PicturePreviewActivity.this)) {
                        return;
                    }
                    // onImagePrepared only null-checks this retriever; the grid itself is rebuilt
                    // from mRetriever inside applyGridData.
                    onImagePrepared(retriever);
                });
            }

            @Override
            public void onFailed(int retCode, String desc) {
            }
        });
    }

    /**
     * 初始化相册资源
     */
    private void loadingSystemMediaSource() {
        MPLog.i(TAG, "refreshSystemMediaSource");
        SystemMediaManager.getIns().getRetriever(this, getContentResolver(),
                new HwmMediaPickerCallback<ImageRetriever>() {
                    @Override
                    public void onSuccess(ImageRetriever retriever) {
                        // Hidden first, so the dialog closes whatever the outcome.
                        PicturePreviewActivity.this.hideLoadingDialog();
                        if (null == retriever) {
                            return;
                        }
                        if (isFinishing() || isDestroyed(PicturePreviewActivity.this)) {
                            return;
                        }
                        // Assigned before posting, so that onImagePrepared and initData both see
                        // the loaded retriever.
                        mRetriever = retriever;
                        List<MediaFolder> mediaFolderList =
                                mRetriever.getMediaFolderList(mediaFileType);
                        if (mediaFolderList.size() > 0) {
                            mediaDir = mediaFolderList.get(0);
                        }
                        PicturePreviewActivity.this.runOnUiThread(() -> {
                            // If views are not ready yet, initData renders instead, since
                            // mRetriever is already set.
                            if (!viewInited) {
                                return;
                            }
                            onImagePrepared(mRetriever);
                        });
                    }

                    @Override
                    public void onFailed(int retCode, String desc) {
                        PicturePreviewActivity.this.hideLoadingDialog();
                    }
                });
    }

    /**
     * 构造数据
     */
    private void applyGridData() {
        // Each call re-resolves the current folder from mediaDir and replaces the adapter,
        // carrying over the shared selection and the maximum.
        mGridView = findViewById(R.id.gridView);
        //获取当前目录，也就是最近一条目录信息
        getItems(mediaDir);
        // Null when no folder has ever been resolved, for example when mediaDir stayed null
        // because the retriever had no folders.
        if (currentMediaFolder == null) {
            MPLog.e("", "applyGridData error. currentMediaFolder is null");
            return;
        }
        MPLog.i("", "items.size = " + currentMediaFolder.getMediaCount(mediaFileType));
        //构造Adapter
        mImageAdapter =
                new ImageAdapter(this, currentMediaFolder, 0, mediaFileType);
        mImageAdapter.setSelectPaths(selectPaths);
        mImageAdapter.setSelectImgMax(maxCount);
        //数据适配
        mGridView.setAdapter(mImageAdapter);
        mGridView.setOnItemClickListener(this);
    }

    /**
     * 获取当前目录的信息
     *
     * @param mediaDir 当前目录的信息
     * @return 当前目录
     */
    private MediaFolder getItems(MediaFolder mediaDir) {
        //如果传入的目录信息为空，则返回当前的节点目录
        if (mediaDir == null) {
            return currentMediaFolder;
        }
        // The folder is replaced only when the bucket id is not -1 and the retriever has that
        // bucket for this type. Otherwise currentMediaFolder keeps its previous value, and the
        // title switches to the "all pictures" or "all videos" text.
        if (mediaDir != null && mediaDir.getBucketId() != -1 && mRetriever != null
                && mRetriever.getMediaFolder(mediaDir.getBucketId(), mediaFileType) != null) {
            currentMediaFolder = mRetriever.getMediaFolder(mediaDir.getBucketId(), mediaFileType);
            chooseDirTextView.setVisibility(View.VISIBLE);
        } else {
            if (navigationBar != null) {
                String tilte = mediaFileType == MediaFolder.MediaFileType.TYPE_VIDEO ?
                        getResources().getString(R.string.mediapicker_all_sd_card_video) :
                        getResources().getString(R.string.mediapicker_all_sd_card_picture);
                navigationBar.setBackTextView(tilte);
                // The label is hidden only inside the navigationBar null check, so without a
                // navigation bar it keeps its visibility.
                chooseDirTextView.setVisibility(View.INVISIBLE);
            }
        }
        //仅图片模式时移除视频
        if (mediaFileType == MediaFolder.MediaFileType.TYPE_IMAGE && currentMediaFolder != null) {
            // In image-only mode, entries with a positive duration are removed through the
            // iterator of the list that getMediaBeanList returns, so videos drop out of what the
            // grid shows.
            Iterator<MediaBean> iterator = currentMediaFolder.getMediaBeanList(mediaFileType).iterator();
            while (iterator.hasNext()) {
                MediaBean item = iterator.next();
                if (null != item && item.getDuration() > 0) {
                    iterator.remove();
                }
            }
        }
        return currentMediaFolder;
    }

    /**
     * 根据图片信息获取到列表信息
     *
     * @param retriever bean
     * @return list
     */
    private List<MediaFolder> getItems(ImageRetriever retriever) {
        // Copies into a fresh list, so a null or empty folder list yields an empty list and never
        // null.
        ArrayList<MediaFolder> items = new ArrayList<>();
        List<MediaFolder> mediaFolderList = retriever.getMediaFolderList(mediaFileType);
        if (mediaFolderList != null && mediaFolderList.size() > 0) {
            items.addAll(mediaFolderList);
        }
        return items;
    }

    /**
     * 加载图片列表
     */
    private void refreshGridView() {
        // Without a grid there is nothing to refresh, so this returns at once.
        if (null == mGridView) {
            return;
        }
        // The rebuild runs 1000 ms later and is skipped if the activity has been destroyed
        // meanwhile.
        mGridView.postDelayed(() -> {
            if (isDestroyed(PicturePreviewActivity.this)) {
                return;
            }
            // mediaDir must be non-null here. A folder with no name is swapped for the folder at
            // index 1, but only when at least three folders exist: with 3 folders, items.get(1)
            // becomes mediaDir and the label shows the "all" title.
            if (mediaDir.getBucketName() == null || mediaDir.getBucketName().isEmpty()) {
                List<MediaFolder> items = getItems(mRetriever);
                if (items.size() > 2) {
                    mediaDir = items.get(1);
                    String title = mediaFileType == MediaFolder.MediaFileType.TYPE_VIDEO ?
                            getResources().getString(R.string.mediapicker_all_sd_card_video) :
                            getResources().getString(R.string.mediapicker_all_sd_card_picture);
                    chooseDirTextView.setText(title);
                }
            }
            applyGridData();
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MPLog.i("", "onResume");
        if (mImageAdapter != null) {
            // Repaints the grid so selection marks reflect any change made while this screen was
            // hidden.
            mImageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed return from request code 255 or 240 schedules a delayed grid
        // rebuild; other request codes are ignored.
        if (Activity.RESULT_OK != resultCode) {
            MPLog.i("", "result not ok , result code = " + resultCode);
            if ((255 == requestCode)
                    || (240 == requestCode)) {
                refreshGridView();
            }
            return;
        }
        // Among OK results, only the scan screen's request code 240 is handled.
        switch (requestCode) {
            case 240:
                previewResult(data);
                break;
            default:
                break;
        }
    }

    /**
     * 预览结果
     *
     * @param data intent
     */
    private void previewResult(Intent data) {
        if (data == null) {
            MPLog.i("", "intent data == null.");
            return;
        }
        boolean isSend;
        try {
            isSend = data.getBooleanExtra("send_message", false);
        } catch (Exception e) {
            isSend = false;
        }
        // When the scan screen asked to send, its intent is passed through unchanged as this
        // activity's result, and the screen closes.
        if (isSend) {
            setResult(RESULT_OK, data);
            onBackPressed();
        } else {
            List<MediaBean> selPath;
            try {
                // An extra that is not a List throws ClassCastException, which the catch turns
                // into null.
                selPath =
                        (List<MediaBean>) data.getSerializableExtra("selectpaths");
            } catch (Exception e) {
                selPath = null;
            }
            try {
                isFullImageChecked = data.getBooleanExtra("select_full_img", false);
            } catch (Exception e) {
                isFullImageChecked = false;
            }
            // A null list keeps the current selection. A returned list also requires mImageAdapter
            // to exist, since it is used without a check.
            if (selPath != null) {
                selectPaths = selPath;
                mImageAdapter.setSelectPaths(selPath);
                mImageAdapter.notifyDataSetChanged();
                updateSelected(selectPaths.size());
            }
        }
    }

    @Override
    public void onImageSelected(int selectedNumber) {
        updateSelected(selectedNumber);
    }

    /**
     * 更新选中的数据
     *
     * @param num 数量
     */
    public void updateSelected(int num) {
        // Only image-only mode shows counts. For example, with 3 selected the sure text becomes
        // the resId label followed by " (3)", and the count label turns black and clickable.
        if (mediaFileType != MediaFolder.MediaFileType.TYPE_IMAGE) {
            return;
        }
        if (num > 0) {
            picCountTextView.setEnabled(true);
            picCountTextView.setClickable(true);
            picCountTextView.setTextColor(getResources().getColor(R.color.mediapicker_black));
            refreshSureNavigationTxt(getString(resId) + " (" + String.valueOf(num) + ")");
        } else {
            refreshSureNavigationTxt(getString(resId));
            picCountTextView.setTextColor(getResources().getColor(R.color.mediapicker_black_80));
            picCountTextView.setEnabled(false);
            picCountTextView.setClickable(false);
        }
    }

    /**
     * 刷新下一步文字
     *
     * @param sureText 图片数量
     */
    private void refreshSureNavigationTxt(String sureText) {
        if (null != navigationBar) {
            navigationBar.setSureTextView(sureText);
        }
    }

    /**
     * 跳转到图片扫描界面
     *
     * @param context       context
     * @param oldPath       oldPath
     * @param selectPaths   selectPaths
     * @param directoryId   directoryId
     * @param imageScanType imageScanType ("scan" 表示来自扫描，"preview" 表示来自预览)
     */
    public void skipToScanActivity(Activity context, String oldPath, List<MediaBean> selectPaths,
            long directoryId, String imageScanType) {
        // Opens the preview in its send mode. Its result comes back through request code 240 in
        // onActivityResult.
        Intent intent = new Intent(context, PictureScanActivity.class);
        intent.putExtra("oldPath", oldPath);
        // The cast lets the list travel as a Serializable extra; it requires the list passed in to
        // be an ArrayList.
        intent.putExtra("selectpaths", (ArrayList) selectPaths);
        intent.putExtra("select_full_img", isFullImageChecked);
        intent.putExtra("choose_media", true);
        intent.putExtra("mediaFileType", mediaFileType);
        intent.putExtra("status", PictureScanActivity.COMMON_VIEW_UNSEND);
        intent.putExtra("bucket_id", directoryId);
        intent.putExtra("scan_type", imageScanType);
        intent.putExtra("max_count", maxCount);
        intent.putExtra("media_type", resId);
        context.startActivityForResult(intent, 240);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MPLog.i("", "PicturePreviewActivity onItemClick");
        // Only views tagged with a MediaBean under mediapicker_objKey open the scan screen;
        // mediaDir must be non-null, because its bucket id is read.
        Object obj = view.getTag(R.id.mediapicker_objKey);
        if ((obj instanceof MediaBean)) {
            MediaBean item = (MediaBean) obj;
            String path = item.getFilePath();
            skipToScanActivity(this, path, selectPaths, mediaDir.getBucketId(),
                    "scan");
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_choose_dir) {
            changeDirText(true);
            showChooseDirPop();

        } else if (viewId == R.id.select_full_image) {
            // Flips the button's selected state, and the new state becomes the full-image flag.
            if (selectFullImage.isSelected()) {
                selectFullImage.setSelected(false);
            } else {
                selectFullImage.setSelected(true);
            }
            isFullImageChecked = selectFullImage.isSelected();

        } else if (viewId == R.id.tv_pic_count) {
            // With a selection, the preview opens on the first selected item and is marked
            // "preview" instead of "scan".
            if (selectPaths.size() == 0) {
                MPLog.i(TAG, " selectPaths size is 0");
                return;
            }
            skipToScanActivity(this, selectPaths.get(0).getFilePath(), selectPaths,
                    mediaDir.getBucketId(), "preview");

        }
    }

    @Override
    public void setPresenter() {

    }

    /**
     * 显示选择目录的弹框
     */
    private void showChooseDirPop() {
        // A second tap while the popup is showing closes it. Otherwise a new popup is built, so
        // its folder list reflects the current mRetriever.
        if (isFinishing() || isDestroyed(this)) {
            return;
        }
        if (null != chooseDirPop && chooseDirPop.isShowing()) {
            chooseDirPop.dismiss();
            return;
        }
        chooseDirPop = new ChooseDirWindow(this, mRetriever, mediaFileType);
        //动态计算弹出器的高度
        chooseDirPop.setHeight(screenHeightPixels * 7 / 10);
        dirListView = (ListView) chooseDirPop.findViewById(R.id.listview_choose_dir);
        if (dirListView == null) {
            return;
        }
        ((ChooseDirAdapter) dirListView.getAdapter()).notifyDataSetChanged();
        dirListView.setOnItemClickListener((parent, view, position, id) -> {
            Object obj = parent.getItemAtPosition(position);
            if (!(obj instanceof MediaFolder)) {
                return;
            }
            MediaFolder directory = (MediaFolder) obj;
            ((ChooseDirAdapter) dirListView.getAdapter()).notifyDataSetChanged();
            // mediaDir must change before applyGridData, because getItems reads it to choose the
            // folder.
            mediaDir = directory;
            chooseDirTextView.setText(directory.getBucketName() == null ? "" : directory.getBucketName());
            //修改完选择目录后需要重新去加载数据
            applyGridData();
            // navigationBar is used here without a null check.
            navigationBar.setBackTextView(mediaDir.getBucketName());
            if (mImageAdapter != null) {
                mImageAdapter.notifyDataSetChanged();
            }
            // Dismissing a popup whose activity is finishing or destroyed is skipped.
            if (isFinishing() || isDestroyed(this)) {
                return;
            }
            if (chooseDirPop != null && chooseDirPop.isShowing()) {
                chooseDirPop.dismiss();
            }
        });
        //动画
        chooseDirPop.setAnimationStyle(R.style.mediapicker_anim_choose_dir_pop);
        // Drops down below the footer, offset 2 pixels downward.
        chooseDirPop.showAsDropDown(footerLayout, 0, 2);
    }

    /**
     * 改变选择目录字体颜色
     *
     * @param isShow 是否显示
     */
    public void changeDirText(boolean isShow) {
        // Set true when the popup opens; the popup's insertDismiss sets it back to false.
        chooseDirTextView.setSelected(isShow);
    }

    /**
     * 发送图片
     */
    private void sendPicture() {
        MPLog.i(TAG, "sendPicture");
        Intent intent = new Intent();
        // The cast requires selectPaths to be an ArrayList. The selection goes out both as the
        // activity result and as a MediaResultState event, and then the screen closes.
        intent.putExtra("selectpaths", (ArrayList) selectPaths);
        intent.putExtra("choose_media", true);
        intent.putExtra("send_message", true);
        setResult(RESULT_OK, intent);
        //发送选择结果事件，关闭自己
        EventBus.getDefault().post(new MediaResultState(selectPaths));
        onBackPressed();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean isDestroyed(Activity target) {
        return target.isDestroyed();
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    protected void onSureClicked() {
        // Counts above the maximum only show a toast: with maxCount 9 and 10 selected, the message
        // is formatted with 9. Any count up to the maximum, including zero, is sent.
        if (selectPaths.size() > maxCount) {
            showPicturePreviewToast(String.format(getString(R.string.mediapicker_greatest_picture_count),
                    maxCount));
        } else {
            sendPicture();
        }
    }

    /**
     * 展示Toast
     */
    private void showPicturePreviewToast(String toastStr) {
        ToastBuilder.getInstance()
                .setmContextReference(this)
                .setmText(toastStr)
                .setmDuration(Toast.LENGTH_LONG)
                .showToast();
    }

    /**
     * Without a mediaDir (no folder to show) the labels are emptied.
     */
    public void onImagePrepared(ImageRetriever retriever) {
        // A null retriever changes nothing; otherwise the grid is rebuilt, and both labels show
        // the folder name, or empty text when mediaDir or its name is null.
        if (null == retriever) {
            return;
        }
        applyGridData();
        String bucketName = null == mediaDir ? null : mediaDir.getBucketName();
        if (null != navigationBar) {
            navigationBar.setBackTextView(bucketName == null ? "" : bucketName);
        }
        if (null != chooseDirTextView) {
            chooseDirTextView.setText(bucketName == null ? "" : bucketName);
        }
        if (mImageAdapter != null) {
            mImageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示loading框
     */
    private void showLoadingDialog() {
        // Runs on the UI thread, and each call replaces the stored builder with a new one.
        runOnUiThread(() -> {
            mGlobalLoadingBuilder = new GlobalLoadingBuilder(this);
            mGlobalLoadingBuilder.setCanceledOnTouchOutside(false).show();
        });
    }

    /**
     * 隐藏loding框
     */
    private void hideLoadingDialog() {
        runOnUiThread(() -> {
            if (mGlobalLoadingBuilder != null) {
                try {
                    // An IllegalArgumentException from dismiss is logged and swallowed instead of
                    // crashing the screen.
                    mGlobalLoadingBuilder.dismiss();
                } catch (IllegalArgumentException e) {
                    MPLog.i(TAG, " hideLoadingDialog " + e.toString());
                }
            }
        });
    }

}
