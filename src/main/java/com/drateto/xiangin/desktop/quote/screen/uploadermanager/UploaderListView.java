package com.drateto.xiangin.desktop.quote.screen.uploadermanager;

import com.drateto.xiangin.mvp.FrameView;

/**
 * 上传窗口
 *
 */
interface UploaderListView extends FrameView {

}
