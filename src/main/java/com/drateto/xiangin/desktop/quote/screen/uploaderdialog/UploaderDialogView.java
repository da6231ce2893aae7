package com.drateto.xiangin.desktop.quote.screen.uploaderdialog;

import com.drateto.xiangin.mvp.FrameView;

/**
 * 上传窗口
 *
 */
interface UploaderDialogView extends FrameView {

}
