/*
 * Shows the given media beans as a strip of thumbnails with one highlighted entry, whose index is
 * held in bluePosition. Items with a positive duration are bound as videos with a duration label,
 * and the rest as images. Both load their picture through Glide, sized by PhotoUtil. A tap on a
 * row's select view moves the highlight and reports the bean and index to the HorizontalClick
 * listener. showingMedia lets the caller move the highlight from outside and scroll the hosting
 * PictureScanActivity to it, and every highlight change rebinds the whole list.
 */
package com.huawei.hwmmediapicker.mediapicker.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.huawei.hwmmediapicker.R;
import com.huawei.hwmmediapicker.logger.MPLog;
import com.huawei.hwmmediapicker.media.model.MediaBean;
import com.huawei.hwmmediapicker.media.util.DateUtil;
import com.huawei.hwmmediapicker.media.util.PhotoUtil;
import com.huawei.hwmmediapicker.mediapicker.ui.PictureScanActivity;
import com.huawei.hwmmediapicker.mediapicker.ui.view.CubicImageView;

import java.util.List;

public class HorizontalRecycleViewAdapter extends RecyclerView.Adapter<HorizontalRecycleViewAdapter.AbsViewHolder>
    implements View.OnClickListener {
    private static final String TAG = HorizontalRecycleViewAdapter.class.getSimpleName();

    private Activity context;

    private LayoutInflater inflater;

    /**
     * Held by reference, not copied; the indexes stored as tags point straight into this list.
     */
    private List<MediaBean> files;

    /**
     * Index of the highlighted row. It starts at 0, so the first item is highlighted before any
     * tap, and -1 means no row is highlighted.
     */
    private int bluePosition = 0;

    /**
     * May stay null, in which case onClick only moves the highlight.
     */
    private HorizontalClick horizontalClick;

    public HorizontalRecycleViewAdapter(Activity context, List<MediaBean> files) {
        this.context = context;
        this.files = files;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public AbsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.mediapicker_scan_list_image, viewGroup, false);
        AbsViewHolder viewHolder;
        if (i == 1) {
            viewHolder = new VideoViewHolder(view);
        } else {
            viewHolder = new ImageViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // A duration above 0 marks a video (type 1); a zero or negative duration is treated as an
        // image (type 0).
        return files.get(position).getDuration() > 0 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull AbsViewHolder absViewHolder, int i) {
        // The preview size from PhotoUtil caps Glide's decode size through override, width size[0]
        // by height size[1].
        int[] size = PhotoUtil.getPhotoMaxPreviewSize(files.get(i).getFilePath(), context);
        RequestOptions options = new RequestOptions().override(size[0], size[1]);
        if (absViewHolder instanceof VideoViewHolder) {
            // Video rows show the duration area, formatted as minutes and seconds.
            final String format = "mm:ss";
            ((VideoViewHolder) absViewHolder).timelayout.setVisibility(View.VISIBLE);
            ((VideoViewHolder) absViewHolder).videoTimeTv
                    .setText(DateUtil.formatMillisInterval(files.get(i).getDuration(), format));
            ((VideoViewHolder) absViewHolder).select.setOnClickListener(this);
            ((VideoViewHolder) absViewHolder).select.setTag(i);
            Glide.with(context)
                    .load(files.get(i).getFilePath())
                    .apply(options)
                    .into(((VideoViewHolder) absViewHolder).glideIv);
            // The tag set above carries this row's index to onClick. The highlight frame goes only
            // on the row equal to bluePosition, and other rows are cleared because holders are
            // recycled.
            if (bluePosition == i) {
                ((VideoViewHolder) absViewHolder).select
                        .setBackground(context.getDrawable(R.drawable.mediapicker_scan_list_shape));
            } else {
                ((VideoViewHolder) absViewHolder).select.setBackground(null);
            }
            // Beans marked deleted get the white_50 overlay; others are reset to transparent for
            // the same recycling reason.
            if (files.get(i).isDel()) {
                ((VideoViewHolder) absViewHolder).del
                        .setBackgroundColor(context.getResources().getColor(R.color.white_50));
            } else {
                ((VideoViewHolder) absViewHolder).del
                        .setBackgroundColor(context.getResources().getColor(R.color.mediapicker_transparent));
            }
        } else if (absViewHolder instanceof ImageViewHolder) {
            ((ImageViewHolder) absViewHolder).select.setOnClickListener(this);
            ((ImageViewHolder) absViewHolder).select.setTag(i);
            // Same highlight and white_50 overlay rules as the video branch; image rows also hide
            // the duration area.
            if (bluePosition == i) {
                ((ImageViewHolder) absViewHolder).select
                        .setBackground(context.getDrawable(R.drawable.mediapicker_scan_list_shape));
            } else {
                ((ImageViewHolder) absViewHolder).select.setBackground(null);
            }
            if (files.get(i).isDel()) {
                ((ImageViewHolder) absViewHolder).del
                        .setBackgroundColor(context.getResources().getColor(R.color.white_50));
            } else {
                ((ImageViewHolder) absViewHolder).del
                        .setBackgroundColor(context.getResources().getColor(R.color.mediapicker_transparent));
            }
            ((ImageViewHolder) absViewHolder).timelayout.setVisibility(View.GONE);
            Glide.with(context)
                    .load(files.get(i).getFilePath())
                    .apply(options)
                    .into(((ImageViewHolder) absViewHolder).glideIv);
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Common base so one adapter can hold both holder kinds; onBindViewHolder picks its branch
     * with instanceof.
     */
    public abstract class AbsViewHolder extends RecyclerView.ViewHolder {

        public AbsViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class ImageViewHolder extends AbsViewHolder {
        private CubicImageView glideIv;

        private CubicImageView select;

        private CubicImageView del;

        private View timelayout;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            glideIv = itemView.findViewById(R.id.glide_iv);
            select = itemView.findViewById(R.id.picture_select);
            del = itemView.findViewById(R.id.picture_del);
            timelayout = itemView.findViewById(R.id.time_layout);
        }
    }

    public class VideoViewHolder extends AbsViewHolder {
        private CubicImageView glideIv;

        private CubicImageView select;

        private CubicImageView del;

        private TextView videoTimeTv;

        private View timelayout;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            glideIv = itemView.findViewById(R.id.glide_iv);
            select = itemView.findViewById(R.id.picture_select);
            videoTimeTv = itemView.findViewById(R.id.video_time_tv);
            del = itemView.findViewById(R.id.picture_del);
            timelayout = itemView.findViewById(R.id.time_layout);
        }
    }

    public void setHorizontalClick(HorizontalClick horizontalClick) {
        this.horizontalClick = horizontalClick;
    }

    @Override
    public void onClick(View v) {
        // The tag is the index written in onBindViewHolder. For example, tapping the third row
        // sets bluePosition to 2, and the full rebind moves the frame there before the listener is
        // told.
        bluePosition = (Integer) v.getTag();
        MPLog.i(TAG, "bluePosition =" + bluePosition);
        notifyDataSetChanged();
        if (null != horizontalClick) {
            horizontalClick.insert(files.get((Integer) v.getTag()), bluePosition);
        }
    }

    /**
     * on horizontal click
     */
    public interface HorizontalClick {

        /**
         * call back for click
         *
         * @param mediaBean mediaBean
         * @param position  position
         */
        void insert(MediaBean mediaBean, int position);

    }

    /**
     * Finds the first bean equal to media by equals, highlights it and asks the host activity to
     * scroll there; the context must be a PictureScanActivity for that cast to succeed. If no bean
     * matches, for example because the media was never in the list, bluePosition becomes -1 and
     * every row loses its frame.
     */
    public void showingMedia(MediaBean media) {
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).equals(media)) {
                bluePosition = i;
                ((PictureScanActivity) context).scrollPosition(bluePosition);
                notifyDataSetChanged();
                return;
            }
        }
        bluePosition = -1;
        notifyDataSetChanged();
    }
}
