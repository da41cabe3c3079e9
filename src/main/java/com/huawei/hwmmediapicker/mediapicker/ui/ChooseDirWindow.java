/*
 * A popup list of media folders for choosing a directory. The folders come from an ImageRetriever
 * and are filtered by media file type through a ChooseDirAdapter. When the popup is dismissed, it
 * tells the owning PicturePreviewActivity to clear the selected state of its folder label.
 * initContent reads listView, so initUi must already have assigned it by the time the constructor
 * reaches that call.
 */
package com.huawei.hwmmediapicker.mediapicker.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.huawei.hwmmediapicker.R;
import com.huawei.hwmmediapicker.media.model.ImageRetriever;
import com.huawei.hwmmediapicker.media.model.MediaFolder;
import com.huawei.hwmmediapicker.mediapicker.adapter.ChooseDirAdapter;
import com.huawei.hwmmediapicker.mediapicker.ui.popup.popupwindows.PictureBasePopupWindow;

/**
 * 选择目录弹出框
 */

public class ChooseDirWindow extends PictureBasePopupWindow {

    /**
     * listview
     */
    private ListView listView;

    /**
     * context
     */
    private Context context;

    /**
     * 图片获取类
     */
    private ImageRetriever retriever;

    /**
     * 媒体文件的类型
     */
    private MediaFolder.MediaFileType mediaFileType;

    /**
     * ChooseDirAdapter
     */
    private ChooseDirAdapter adapter;

    /**
     * 选择目录弹出框
     *
     * @param context 上下文
     * @param retriever 图片获取类
     * @param mediaFileType 媒体文件的类型
     */
    public ChooseDirWindow(Context context, ImageRetriever retriever,
            MediaFolder.MediaFileType mediaFileType) {
        super(context);
        this.context = context;
        this.mediaFileType = mediaFileType;
        this.retriever = retriever;
        // Runs last so that the retriever and media type fields are set before the adapter is
        // built from them.
        initContent(context);
    }

    @Override
    public View inflate(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.mediapicker_select_pic_popup_list, null);
    }

    @Override
    public void initUi() {
        contentView = findViewById(R.id.listview_choose_dir);
        listView = (ListView) contentView;
    }

    /**
     * 添加数据
     *
     * @param context context
     */
    private void initContent(Context context) {
        // With no retriever, no adapter is attached, and the list view keeps a null adapter.
        if (retriever == null) {
            return;
        }
        adapter = new ChooseDirAdapter(context, retriever, mediaFileType);
        listView.setAdapter(adapter);
    }

    /**
     * The cast requires the popup's context to be a PicturePreviewActivity; any other context
     * throws ClassCastException here.
     */
    @Override
    public void insertDismiss() {
        ((PicturePreviewActivity) context).changeDirText(false);
    }

}
