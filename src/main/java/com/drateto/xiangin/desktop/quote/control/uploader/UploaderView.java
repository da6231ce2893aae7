/*
 * Callbacks that UploaderPresenter calls on the JavaFX thread: upload progress through onUpload,
 * and any failure through onError.
 */
package com.drateto.xiangin.desktop.quote.control.uploader;

import com.drateto.xiangin.desktop.quote.upload.ProgressInfo;
import com.drateto.xiangin.mvp.View;

interface UploaderView extends View {
    void onError(Throwable e);
    void onUpload(ProgressInfo progressInfo);
}
