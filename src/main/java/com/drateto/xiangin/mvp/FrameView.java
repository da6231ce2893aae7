package com.drateto.xiangin.mvp;

import com.drateto.xiangin.desktop.quote.model.Size;

/**
 * 基于JavaFX的可以作为Stage顶级窗体的视图<br>
 * 定义了其大小的接口回调
 */
public interface FrameView extends View {
    /**
     * 获取视图本身的大小
     *
     * @return {@link Size}
     */
    Size getSize();
}
