/*
 * Callbacks that MainPresenter uses to update the balance and upload status; a null uploader hides
 * MainScreen's upload panel.
 */
package com.drateto.xiangin.desktop.quote.screen.main;

import com.drateto.xiangin.desktop.quote.screen.uploadermanager.IUploader;
import com.drateto.xiangin.mvp.FrameView;
import com.drateto.xiangin.trans.desktopquote.model.IPayAccountBo;

interface MainView extends FrameView {
    void doRefreshAmt(IPayAccountBo payBo);

    void doShowUploadInfo(IUploader uploader);
}
