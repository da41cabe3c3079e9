/*
 * Click listener that drops clicks arriving within one second of the last accepted click and
 * passes the rest to onSingleClick.
 */
package com.huawei.hwmmediapicker.mediapicker.ui.popup.navigation;

import android.view.View;

public abstract class OnSingleClickListener implements View.OnClickListener {

    private long preTime;
    private int delayMillis = 1000;

    protected abstract void onSingleClick(View view);

    @Override
    public void onClick(View view) {
        long now = System.currentTimeMillis();
        // preTime starts at 0, so the first click passes. The check is strict: after a click
        // accepted at t, a click at t+1000 ms is dropped and one at t+1001 ms passes.
        boolean delayPassed = now - preTime > delayMillis;
        if (delayPassed) {
            onSingleClick(view);
            preTime = now;
        }
    }
}
