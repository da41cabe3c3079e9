package com.huawei.hwmmediapicker.mediapicker.base;

import android.widget.Button;

/**
 * Button callbacks of BaseDialog.
 */
public class ButtonParams {
    public interface OnDialogButtonClick {
        /**
         * @param dialog the dialog
         * @param button the clicked button
         * @param index  0 for the first button, 1 for the second
         */
        void onClick(BaseDialog dialog, Button button, int index);
    }
}
