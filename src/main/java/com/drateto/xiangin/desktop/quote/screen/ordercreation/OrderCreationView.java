/*
 * Callbacks through which the presenter reports a created order or a failed request.
 */
package com.drateto.xiangin.desktop.quote.screen.ordercreation;

import com.drateto.xiangin.mvp.FrameView;

import java.util.Map;

interface OrderCreationView extends FrameView {

    void onError(Throwable throwable);

    void onOrderCreated(Map<String, String> order);
}
