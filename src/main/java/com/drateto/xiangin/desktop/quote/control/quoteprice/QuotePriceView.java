/*
 * Callbacks through which QuotePricePresenter reports the outcome of an add-to-cart request.
 */
package com.drateto.xiangin.desktop.quote.control.quoteprice;

import com.drateto.xiangin.mvp.View;

import java.util.Map;

interface QuotePriceView extends View {
    void onAddToCartError(Throwable throwable);

    void onAddToCartSuccess(Map<String, Object> result);
}
