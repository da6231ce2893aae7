/*
 * Callbacks the update presenter uses to report download progress and failure.
 */
package com.drateto.xiangin.desktop.quote.screen.update;

import com.drateto.xiangin.mvp.FrameView;

interface UpdateView extends FrameView {

    void updateProgress(UpdateProgressInfo updateProgressInfo);

    void showUpdateError(Throwable e);
}
