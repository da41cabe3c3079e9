/*
 * Feeds a list of media folders into a list view, one row per folder with its name, an item count
 * and a cover thumbnail. The constructor takes one snapshot of the retriever's folders for the
 * given media type, and rows are bound from that snapshot. Each row's count is fetched again from
 * the retriever by bucket id. The cover is drawn by a CoverBehavior chosen once from the media
 * type, which hands the thumbnail to a LoadStrategyGlide.
 */
package com.huawei.hwmmediapicker.mediapicker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.hwmmediapicker.R;
import com.huawei.hwmmediapicker.media.model.ImageRetriever;
import com.huawei.hwmmediapicker.media.model.MediaFolder;
import com.huawei.hwmmediapicker.mediapicker.logic.LoadStrategy;
import com.huawei.hwmmediapicker.mediapicker.logic.LoadStrategyGlide;
import com.huawei.hwmmediapicker.mediapicker.ui.view.CubicImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChooseDirAdapter extends BaseAdapter {
    private Context context;

    private LayoutInflater inflater;

    private ImageRetriever retriever;

    /**
     * Copy filled once in the constructor, so folders added to or removed from the retriever
     * afterwards do not show up in getCount or getItem.
     */
    private List<MediaFolder> dirItems;

    private LoadStrategy strategy = new LoadStrategyGlide();

    /**
     * AllCover when the type is TYPE_IMAGE_AND_VIDEO, ImageCover for every other type; fixed for
     * the adapter's lifetime.
     */
    private CoverBehavior coverBehavior;

    private MediaFolder.MediaFileType mediaFileType;

    public ChooseDirAdapter(Context context, ImageRetriever retriever,MediaFolder.MediaFileType mediaFileType) {
        this.context = context;
        this.retriever = retriever;
        this.mediaFileType = mediaFileType;
        // Must run after mediaFileType is assigned, because getItems reads it to choose which
        // folders to fetch.
        dirItems = getItems();
        inflater = LayoutInflater.from(this.context);
        coverBehavior = (mediaFileType == MediaFolder.MediaFileType.TYPE_IMAGE_AND_VIDEO) ? new AllCover() : new ImageCover();
    }

    private List<MediaFolder> getItems() {
        ArrayList<MediaFolder> items = new ArrayList<>();
        items.addAll(retriever.getMediaFolderList(mediaFileType));
        return items;
    }

    @Override
    public int getCount() {
        return dirItems.size();
    }

    @Override
    public Object getItem(int position) {
        return dirItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses a recycled row and its holder from the view tag, but looks the child views up again
     * on every bind. A null folder leaves the name blank and returns before the count and cover
     * are set.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.mediapicker_list_dir_item, parent, false);
            holder = new ItemViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        holder.imageView = convertView
                .findViewById(R.id.iv_dir_item_image);
        holder.directoryName = convertView
                .findViewById(R.id.tv_dir_item_name);
        holder.capacity = convertView
                .findViewById(R.id.tv_dir_item_count);
        MediaFolder directory = (MediaFolder) getItem(position);
        holder.directoryName.setText((null != directory && null != directory.getBucketName()) ? directory.getBucketName() : "");
        if (directory == null) {
            return convertView;
        }
        long bucketId = directory.getBucketId();
        // The count comes from a fresh lookup by bucket id, not from the row's folder object; for
        // example, a bucket holding 12 items of the current type puts 12 into the format string.
        int count = retriever.getMediaFolder(bucketId,mediaFileType).getMediaCount(mediaFileType);
        // Only TYPE_VIDEO uses the video wording; TYPE_IMAGE and TYPE_IMAGE_AND_VIDEO both use the
        // image wording.
        String text = mediaFileType == MediaFolder.MediaFileType.TYPE_VIDEO ? String.format(context.getResources().getString(R.string.mediapicker_public_video_count), count) : String.format(context.getResources().getString(R.string.mediapicker_public_img_count), count);
        holder.capacity.setText(text);
        // getView always passes false, so binding a row never calls notifyDataSetChanged, which
        // would rebind every row again.
        setCover(holder, directory, false);
        return convertView;
    }

    public void setCover(final ItemViewHolder holder, final MediaFolder item,
                         final boolean setCoverCheck) {
        holder.imageView.setVisibility(View.VISIBLE);
        // Clearing the image first keeps a recycled row from showing another folder's cover until
        // the new load lands.
        holder.imageView.setImageResource(0);
        coverBehavior.loadCover(holder, item, setCoverCheck);
    }


    /**
     * Used for any type other than TYPE_IMAGE_AND_VIDEO; its loading matches AllCover, and only
     * the tip resource differs.
     */
    private class ImageCover implements CoverBehavior {

        @Override
        public int getCoverTip() {
            return R.string.mediapicker_take_photo;
        }

        @Override
        public void loadCover(ItemViewHolder holder, MediaFolder item, boolean setCoverCheck) {
            int loadPlaceholderRes = R.mipmap.mediapicker_circle_pic_default_small;
            // Three cases: no thumbnail path gives the strategy an empty path with the small
            // default placeholder; a path to an existing regular file is loaded as a File;
            // anything else, such as a missing file, is passed on as the raw path string.
            if (TextUtils.isEmpty(item.getThumbnailPath(mediaFileType))) {
                strategy.thumbnail(context, "", holder.imageView, loadPlaceholderRes);
            } else {
                File iconFile = new File(item.getThumbnailPath(mediaFileType));
                if (iconFile.exists() && iconFile.isFile()) {
                    strategy.thumbnail(context, iconFile, holder.imageView);
                } else {
                    strategy.thumbnail(context, item.getThumbnailPath(mediaFileType), holder.imageView);
                }
            }
            // Passing true asks for a full rebind of every row after the load has been started.
            if (setCoverCheck) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Chosen for TYPE_IMAGE_AND_VIDEO; it makes the same three-way thumbnail choice as ImageCover,
     * with the all-photo tip.
     */
    private class AllCover implements CoverBehavior {

        @Override
        public int getCoverTip() {
            return R.string.mediapicker_all_photo;
        }

        @Override
        public void loadCover(ItemViewHolder holder, MediaFolder item, boolean setCoverCheck) {
            int loadPlaceholderRes = R.mipmap.mediapicker_circle_pic_default_small;
            if (TextUtils.isEmpty(item.getThumbnailPath(mediaFileType))) {
                strategy.thumbnail(context, "", holder.imageView, loadPlaceholderRes);
            } else {
                File iconFile = new File(item.getThumbnailPath(mediaFileType));
                if (iconFile.exists() && iconFile.isFile()) {
                    strategy.thumbnail(context, iconFile, holder.imageView);
                } else {
                    strategy.thumbnail(context, item.getThumbnailPath(mediaFileType), holder.imageView);
                }
            }
            if (setCoverCheck) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Lets the adapter switch cover loading and tip text by media type without checking the type
     * on every row.
     */
    protected interface CoverBehavior {
        int getCoverTip();

        void loadCover(ChooseDirAdapter.ItemViewHolder holder, MediaFolder item, boolean setCoverCheck);
    }

    /**
     * Stored in the row's tag so that a recycled view can find its holder.
     */
    private static class ItemViewHolder {
        public CubicImageView imageView;
        public TextView directoryName;
        public TextView capacity;
        public ImageView checkBt;
    }

}
