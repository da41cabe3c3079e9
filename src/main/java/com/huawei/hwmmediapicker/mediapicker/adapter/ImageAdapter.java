/*
 * Fills a picture grid with the media of one MediaFolder, limited to one media file type, and
 * keeps a multi-selection that has an upper limit. getView inflates a layout for each view type,
 * stores a view holder and the row's MediaBean as view tags, and loadItem binds the thumbnail
 * through the load strategy. Taps on a row's select delegate go to one shared listener. That
 * listener reads the MediaBean tag back and toggles the bean in selectPaths. It then tells the
 * host Activity if that Activity implements ImageSelectedNotify, and redraws the grid so the
 * selection marks are rebound.
 */
package com.huawei.hwmmediapicker.mediapicker.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.hwmmediapicker.R;
import com.huawei.hwmmediapicker.logger.MPLog;
import com.huawei.hwmmediapicker.media.MediaConstant;
import com.huawei.hwmmediapicker.media.model.MediaBean;
import com.huawei.hwmmediapicker.media.model.MediaFolder;
import com.huawei.hwmmediapicker.mediapicker.logic.LoadStrategy;
import com.huawei.hwmmediapicker.mediapicker.logic.LoadStrategyGlide;
import com.huawei.hwmmediapicker.mediapicker.ui.popup.ToastBuilder;
import com.huawei.hwmmediapicker.mediapicker.ui.view.CubicImageView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ImageAdapter extends BaseAdapter {
    private static final String TAG = ImageAdapter.class.getSimpleName();

    private Activity mContext;
    /**
     * Stays null until the first selection or a call to setSelectPaths, so every read checks for
     * null first.
     */
    private List<MediaBean> selectPaths;
    private MediaFolder.MediaFileType mediaFileType = MediaFolder.MediaFileType.TYPE_IMAGE;
    private LoadStrategy strategy = new LoadStrategyGlide();
    private boolean justShowPics = false;
    private MediaFolder selectFolder;
    private LayoutInflater inflater;

    private static final int CAMERA_TYPE = 0;
    private static final int IMAGE_VIEW_TYPE = 1;
    private static final int VIDEO_VIEW_TYPE = 2;
    private static final int[] LAYOUTS = {
            R.layout.mediapicker_thumbnail_camera, R.layout.mediapicker_thumbnail_image, R.layout.mediapicker_thumbnail_video
    };
    /**
     * The selection cap counts items already picked elsewhere: only selectImgMax minus
     * selectedPicNums new beans can be added here.
     */
    private int selectImgMax = MediaConstant.maxNumber;
    private int selectedPicNums;
    private OnSelectBtnClick mOnSelectBtnClick = new OnSelectBtnClick();
    /**
     * Shared by every adapter instance. It holds one formatter for each pattern string, created on
     * first use.
     */
    private static Map<String, DateFormat> sFormatAndDateFormat = new HashMap<>();

    /**
     * A true justShowPics hides the selection controls on image rows. Passing null fails when the
     * Boolean is unboxed.
     */
    public ImageAdapter(Activity context, MediaFolder folder, int selectedPicNums,
                        Boolean justShowPics) {
        this(context, folder, selectedPicNums);
        this.justShowPics = justShowPics;
    }

    /**
     * Leaves mediaFileType at its image default, so only images are counted and shown.
     */
    public ImageAdapter(Activity context, MediaFolder folder, int selectedPicNums) {
        MPLog.d(TAG, "ImageAdapter prepare");
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.selectedPicNums = selectedPicNums;
        this.selectFolder = folder;
    }

    public ImageAdapter(final Activity context, MediaFolder folder, int selectedPicNums,
                        MediaFolder.MediaFileType mediaFileType) {
        MPLog.d(TAG, "ImageAdapter prepare");
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.selectedPicNums = selectedPicNums;
        this.mediaFileType = mediaFileType;
        this.selectFolder = folder;
    }

    @Override
    public int getCount() {
        // The folder does the filtering, so the count and getItem must use the same mediaFileType
        // to stay in step.
        return selectFolder.getMediaCount(mediaFileType);
    }

    @Override
    public MediaBean getItem(int position) {
        return selectFolder.getMediaBean(position, this.mediaFileType);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        MediaBean mediaBean = getItem(position);
        // A positive duration marks a video. A null bean or a zero duration gets the image layout.
        return (null != mediaBean && mediaBean.getDuration() > 0) ? VIDEO_VIEW_TYPE : IMAGE_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        // Must be at least the largest type index plus one, because the value returned by
        // getItemViewType is used to index LAYOUTS.
        return LAYOUTS.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AbsViewHolder viewHolder;
        // The list recycles a convertView only into rows of the same view type, so the cached
        // holder matches the layout it was built for.
        if (convertView == null) {
            int type = getItemViewType(position);
            convertView = inflater.inflate(LAYOUTS[type], parent, false);
            viewHolder = initHolder(type, convertView);
            convertView.setTag(R.id.mediapicker_holderKey, viewHolder);
        } else {
            viewHolder = (AbsViewHolder) convertView.getTag(R.id.mediapicker_holderKey);
        }

        MediaBean mediaBean = getItem(position);
        if (null != mediaBean) {
            // The bean's position is overwritten each time it is bound, so it reflects the last
            // row that showed it.
            mediaBean.setPosition(position);
            // The row keeps the bean it currently shows. A recycled row gets the new bean written
            // over the old one.
            convertView.setTag(R.id.mediapicker_objKey, mediaBean);
            loadItem(mediaBean, viewHolder);
        } else {
            MPLog.e(TAG, "MediaBean item is null");
            return convertView;
        }

        return convertView;
    }

    private class OnSelectBtnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag is written on the select delegate by loadImageItem or loadVideoItem. Views
            // without that tag are ignored.
            Object obj = v.getTag(R.id.mediapicker_objKey);
            if (!(obj instanceof MediaBean)) {
                return;
            }

            MediaBean mediaBean = (MediaBean) obj;
            ImageAdapter.this.onSelect(mediaBean);
        }
    }

    private void onSelect(MediaBean mediaBean) {
        MPLog.i(TAG, "did selected item is mediaFileType" + ":" + mediaBean.getMediaFileType() + " and thumbnail" + ":" + mediaBean.getThumbnailPath());
        if (selectPaths == null) {
            selectPaths = new ArrayList<>();
        }
        // Toggle behaviour: a bean already in the list is removed, otherwise it is added. The
        // contains check relies on MediaBean equality.
        if (selectPaths.contains(mediaBean)) {
            selectPaths.remove(mediaBean);
        } else {
            // For example, with selectImgMax 9 and selectedPicNums 3, a seventh add is refused: 6
            // >= 9 - 3, so a toast is shown and nothing changes.
            if (selectPaths.size() >= selectImgMax - selectedPicNums) {
                popupAlarmWindow(String.format(mContext.getString(R.string.mediapicker_greatest_picture_count), selectImgMax));
                return;
            }
            selectPaths.add(mediaBean);
        }

        // Only a host Activity that implements the interface hears about the new selection size.
        if (mContext instanceof ImageSelectedNotify) {
            ((ImageSelectedNotify) mContext).onImageSelected(selectPaths.size());
        }
        // Redraws the rows so that every selectIv picks up the changed selected state.
        notifyDataSetChanged();
    }

    private void popupAlarmWindow(String msg) {
        ToastBuilder.getInstance()
                .setmContextReference(mContext)
                .setmDuration(Toast.LENGTH_SHORT)
                .setmText(msg)
                .showToast();
    }

    /**
     * The given list is stored as it is, so later toggles change the caller's list as well.
     */
    public void setSelectPaths(List<MediaBean> mSelectPaths) {
        this.selectPaths = mSelectPaths;
    }

    public interface ImageSelectedNotify {

        void onImageSelected(int size);
    }

    public void setSelectImgMax(int selectImgMax) {
        this.selectImgMax = selectImgMax;
    }

    /**
     * Any unknown type falls back to an image holder, which expects the image layout's views.
     */
    private AbsViewHolder initHolder(int type, View convertView) {
        switch (type) {
            case CAMERA_TYPE:
                return new CameraViewHolder();
            case IMAGE_VIEW_TYPE:
                return new ImageViewHolder(convertView);
            case VIDEO_VIEW_TYPE:
                return new VideoViewHolder(convertView);
            default:
                return new ImageViewHolder(convertView);
        }
    }

    private static abstract class AbsViewHolder {

    }

    /**
     * Has no views. loadItem returns at once for it, so nothing is bound.
     */
    private static class CameraViewHolder extends AbsViewHolder {

        private CameraViewHolder() {
        }
    }

    private static class ImageViewHolder extends AbsViewHolder {
        private ImageView glideIv;
        private ImageView selectIv;
        private View selectDelegate;

        public ImageViewHolder(View itemView) {
            glideIv = itemView.findViewById(R.id.glide_iv);
            selectIv = itemView.findViewById(R.id.select_iv);
            selectDelegate = itemView.findViewById(R.id.select_delegate);
        }
    }

    private static class VideoViewHolder extends AbsViewHolder {
        private CubicImageView glideIv;
        private ImageView videoTipIv;
        private TextView videoTimeTv;
        private ImageView selectIv;
        private View selectDelegate;

        public VideoViewHolder(View itemView) {
            glideIv = itemView.findViewById(R.id.glide_iv);
            videoTipIv = itemView.findViewById(R.id.video_tip_iv);
            videoTimeTv = itemView.findViewById(R.id.video_time_tv);
            selectIv = itemView.findViewById(R.id.select_iv);
            selectDelegate = itemView.findViewById(R.id.select_delegate);
        }
    }

    /**
     * Dispatches on the holder's class rather than on the bean, so the binding always matches the
     * inflated layout.
     */
    private void loadItem(MediaBean mediaBean, AbsViewHolder viewHolder) {
        if (viewHolder instanceof CameraViewHolder) {
            return;
        }

        if (viewHolder instanceof ImageViewHolder) {
            loadImageItem(mediaBean, (ImageViewHolder) viewHolder);
        } else if (viewHolder instanceof VideoViewHolder) {
            loadVideoItem(mediaBean, (VideoViewHolder) viewHolder);
        } else {
            MPLog.e(TAG, "Not support!");
        }
    }

    private void loadVideoItem(MediaBean mediaBean, VideoViewHolder viewHolder) {
        String video = mediaBean.getFilePath();
        long duration = mediaBean.getDuration();
        int defaultIcon = R.mipmap.mediapicker_circle_video_default;
        // The strategy loads a frame of the video file into the CubicImageView and shows
        // defaultIcon until then.
        strategy.video(mContext, video, viewHolder.glideIv, defaultIcon);
        // The tag and listener are set again on every bind because the holder's views are reused
        // for other beans.
        viewHolder.selectDelegate.setTag(R.id.mediapicker_objKey, mediaBean);
        viewHolder.selectDelegate.setOnClickListener(mOnSelectBtnClick);
        viewHolder.selectIv.setSelected(isSelected(mediaBean));

        if (duration > 0) {
            String patten = "mm:ss";
            viewHolder.videoTipIv.setVisibility(View.VISIBLE);
            // The duration in milliseconds is shown as minutes and seconds. For example, 83000 ms
            // is shown as "01:23".
            viewHolder.videoTimeTv.setText(formatMillisInterval(duration, patten));
        } else {
            viewHolder.videoTimeTv.setVisibility(View.GONE);
        }
    }

    private String formatMillisInterval(long interval, String patten) {
        DateFormat df = checkDateFormat(patten);
        // Formatting in GMT treats the interval as a time since the epoch with no local offset, so
        // 0 ms is shown as "00:00" in any zone.
        df.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return df.format(new Date(interval));
    }

    /**
     * Reads the pattern from the shared cache and, on a miss, creates an English-locale
     * SimpleDateFormat and stores it.
     */
    private DateFormat checkDateFormat(String patten) {
        DateFormat df = sFormatAndDateFormat.get(patten);
        if (df == null) {
            df = new SimpleDateFormat(patten, Locale.ENGLISH);
            sFormatAndDateFormat.put(patten, df);
        }
        return df;
    }

    private void loadThumbnail(MediaBean mediaBean, ImageView imageView) {
        int defaultImg = R.mipmap.mediapicker_circle_pic_default_small;
        // An empty thumbnail path loads from the media file itself. An existing regular file is
        // passed as a File. Any other path is passed as a string to the strategy.
        if (TextUtils.isEmpty(mediaBean.getThumbnailPath())) {
            strategy.thumbnail(mContext, mediaBean.getFilePath(), imageView, defaultImg);
        } else {
            File file = new File(mediaBean.getThumbnailPath());
            if (file.exists() && file.isFile()) {
                strategy.thumbnail(mContext, file, imageView, defaultImg);
            } else {
                strategy.thumbnail(mContext, mediaBean.getThumbnailPath(), imageView, defaultImg);
            }
        }
    }

    private boolean isSelected(MediaBean model) {
        // A null list means nothing has been selected yet.
        return selectPaths != null && selectPaths.contains(model);
    }

    private void loadImageItem(MediaBean mediaBean, ImageViewHolder viewHolder) {
        loadThumbnail(mediaBean, viewHolder.glideIv);
        // In show-only mode the selection controls are hidden, and no tag or listener is set on
        // the delegate.
        if (this.justShowPics) {
            viewHolder.selectIv.setVisibility(View.GONE);
            viewHolder.selectDelegate.setVisibility(View.GONE);
        } else {
            viewHolder.selectIv.setSelected(isSelected(mediaBean));
            // The tag is set before the listener so that a tap can find this row's current bean.
            viewHolder.selectDelegate.setTag(R.id.mediapicker_objKey, mediaBean);
            viewHolder.selectDelegate.setOnClickListener(mOnSelectBtnClick);
        }

    }

}
