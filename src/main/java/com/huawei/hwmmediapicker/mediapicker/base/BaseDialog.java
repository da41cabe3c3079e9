/*
 * Builds a modal dialog from two inflated layouts: a content area with an optional title and
 * message above a bottom row of at most two action buttons. The constructor inflates and wires
 * every view, so the setters and addAction only change visibility, text and layout. Call setTitle
 * before setMessage, because setMessage centres the message whenever the title is still empty.
 * show() displays the dialog only while the context is an Activity that is not finishing.
 */
package com.huawei.hwmmediapicker.mediapicker.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.hwmmediapicker.R;
import com.huawei.hwmmediapicker.logger.MPLog;
import com.huawei.hwmmediapicker.media.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class BaseDialog extends Dialog {

    /**
     * Buttons in the order they were added; the index passed to click listeners is a button's
     * position here, and addAction refuses a third entry.
     */
    protected final List<Button> buttons = new ArrayList<>();

    protected Context mContext;

    protected View mRootView;

    protected LinearLayout mDialogContainer;

    private LinearLayout mDialogContentLayout;

    protected LinearLayout mButtonContainer;

    private TextView mTitle;

    private TextView mMessage;

    private View mLine;

    protected String idFromJS;

    public BaseDialog(@NonNull Context context) {
        this(context, false, null);
    }

    protected BaseDialog(@NonNull Context context, boolean cancelable,
            @Nullable DialogInterface.OnCancelListener cancelListener) {
        // The constructor applies the dialog theme; cancelability and the cancel listener are set
        // before init() builds the views.
        super(context, R.style.mediapicker_mBaseDoalogTheme);
        this.setCancelable(cancelable);
        this.setOnCancelListener(cancelListener);
        this.mContext = context;
        init();
    }

    private void init() {
        mRootView = getLayoutInflater().inflate(R.layout.mediapicker_comui_dialog_layout, null);
        mDialogContainer = mRootView.findViewById(R.id.dialog_container);
        setContentView(mRootView);
        // middle content area holding title and message
        mDialogContentLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.mediapicker_comui_dialog_base, null);
        // A height of 0 with weight 1 makes the content fill the container's remaining vertical
        // space, with margins of 24, 20, 24 and 16 dp.
        LinearLayout.LayoutParams parameter = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        parameter.weight = 1;
        parameter.setMargins(DensityUtil.dp2px(24),DensityUtil.dp2px(20),DensityUtil.dp2px(24),DensityUtil.dp2px(16));
        mDialogContentLayout.setLayoutParams(parameter);
        mDialogContainer.addView(mDialogContentLayout, 0);
        mTitle = mDialogContentLayout.findViewById(R.id.base_dialog_title);
        // The title and message both start hidden, so an unset one takes no space.
        mTitle.setVisibility(View.GONE);
        mMessage = mDialogContentLayout.findViewById(R.id.base_dialog_message);
        mLine = mRootView.findViewById(R.id.dialog_bottom_line);
        mMessage.setVisibility(View.GONE);
    }

    public void setTitle(CharSequence title){
        // A null or empty title is ignored and the title view stays hidden.
        if(mTitle != null && !TextUtils.isEmpty(title)) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title.toString());
            // With a title present, the message is start-aligned and recoloured.
            mMessage.setGravity(Gravity.START);
            mMessage.setTextColor(mMessage.getResources().getColor(R.color.mediapicker_dialog_message_c2));
        }
    }

    public void setMessage(String message){
        if(mMessage != null && !TextUtils.isEmpty(message)) {
            mMessage.setText(message);
            mMessage.setVisibility(View.VISIBLE);
        }
        // When no title has been set yet, the message fills the content area and is centred.
        if(TextUtils.isEmpty(mTitle.getText())){
            LinearLayout.LayoutParams parameter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            parameter.gravity = Gravity.CENTER;
            mMessage.setLayoutParams(parameter);
            mMessage.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Returns the message text; BaseDialogBuilder.show uses it to test that a message exists.
     */
    public String toString() {
        return mMessage.getText().toString();
    }

    public String getTitle() {
        return mTitle.getText().toString();
    }

    public void setMessageSize (@Size int dp) {
        // The value is interpreted in scaled pixels.
        mMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, dp);
    }

    public void addAction(String text, @StyleRes int textStyle, @IdRes int id, ButtonParams.OnDialogButtonClick listener) {
        // Empty text adds no button.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Throws on a third button.
        if (buttons.size() == 2) {
            throw new IllegalArgumentException("only support two buttons in this style dialog.");
        }
        final Button button = initButton(text, textStyle, id);
        LinearLayout.LayoutParams parameter;
        parameter = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        parameter.weight = 1;
        parameter.gravity = Gravity.CENTER;
        // initButton has already recorded the button, so a count of 2 means this is the second
        // one. That shows the divider line and inserts the button at index 2, while the first
        // button goes at index 0.
        mLine.setVisibility(buttons.size() == 2 ? View.VISIBLE : View.GONE);
        mButtonContainer.addView(button, buttons.size() == 2 ? 2: 0, parameter);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Without a listener, a click simply dismisses the dialog.
                    listener.onClick(BaseDialog.this, button, buttons.indexOf(button));
                } else {
                    dismiss();
                }
            }
        });
    }

    private Button initButton(String text, @StyleRes int textStyle, @IdRes int id) {
        // The button row is looked up and made visible lazily, so a dialog without actions never
        // shows it.
        if (mButtonContainer == null) {
            mButtonContainer = mRootView.findViewById(R.id.dialog_button_layout_bottom);
            mButtonContainer.setVisibility(View.VISIBLE);
        }
        Button button = null;
        // A style of -1 selects the default button style.
        if (textStyle != -1) {
            button = new Button(new ContextThemeWrapper(mContext, textStyle), null, 0);
            button.setAllCaps(false);
        } else {
            button = new Button(new ContextThemeWrapper(mContext, R.style.mediapicker_ClBtnTransBgBlueTxt), null, 0);
            button.setAllCaps(false);
        }
        // A caller id of -1 gives the first button the left id and later buttons the right id.
        if (buttons.size() == 0) {
            if (id != -1) {
                button.setId(id);
            } else {
                button.setId(R.id.mediapicker_dialog_button_left);
            }
        } else {
            if (id != -1) {
                button.setId(id);
            } else {
                button.setId(R.id.mediapicker_dialog_button_right);
            }
        }
        button.setTextSize(16);
        button.setText(text);
        buttons.add(button);
        return button;
    }



    @Override
    public void show() {
        // Otherwise the dialog is not shown and only an error is logged.
        if (this.mContext instanceof Activity && !((Activity) this.mContext).isFinishing()) {
            super.show();
        } else {
            MPLog.e("Dialog", "mContext is not Activity or activity is Finished, do nothing");
        }
    }


}
