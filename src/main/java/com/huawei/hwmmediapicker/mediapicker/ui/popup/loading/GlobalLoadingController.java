/*
 * Process-wide FIFO registry of loading dialogs: GlobalLoadingBuilder checks its size before
 * showing and adds the dialog it shows, and GlobalLoading.dismiss removes itself.
 */
package com.huawei.hwmmediapicker.mediapicker.ui.popup.loading;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class GlobalLoadingController {
    private static Queue<GlobalLoading> loadingQueue = new LinkedBlockingQueue<>();

    public static int getLoadingSize() {
        return loadingQueue.size();
    }

    public static void addLoading(GlobalLoading globalLoading) {
        loadingQueue.add(globalLoading);
    }

    public static void removeLoading(GlobalLoading globalLoading) {
        loadingQueue.remove(globalLoading);
    }

    /**
     * Takes the oldest entry; its dismiss calls removeLoading again, which finds that entry
     * already gone.
     */
    public static void dismissLoading() {
        if (!loadingQueue.isEmpty()) {
            GlobalLoading removedLoading = loadingQueue.remove();
            removedLoading.dismiss();
        }
    }
}
