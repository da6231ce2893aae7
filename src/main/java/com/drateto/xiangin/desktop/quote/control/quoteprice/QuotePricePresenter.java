/*
 * Sends the add-to-cart request for a QuotePrice view. The API call runs on an IO thread and its
 * result is delivered on the JavaFX thread. A result map whose success flag is true goes to
 * onAddToCartSuccess, while any other result, or an error, goes to onAddToCartError with the
 * server message.
 */
package com.drateto.xiangin.desktop.quote.control.quoteprice;

import com.drateto.xiangin.desktop.quote.Session;
import com.drateto.xiangin.desktop.quote.api.ApiClient;
import com.drateto.xiangin.mvp.AbsPresenter;
import com.drateto.ymf.YMException;

import java.util.Map;

import rx.schedulers.JavaFxScheduler;
import rx.schedulers.Schedulers;

class QuotePricePresenter extends AbsPresenter<QuotePriceView> {
    void addToCart(String priceParam, long totalPrice, String supplierId) {
        String sessionId = Session.getSessionId();
        ApiClient.get().addToCart(sessionId, priceParam, totalPrice, supplierId)
                .subscribeOn(Schedulers.io())
                .observeOn(JavaFxScheduler.getInstance())
                .subscribe(
                        result -> {
                            // Results that arrive after the view has detached are dropped, so no
                            // callback touches a disposed cell.
                            if (isViewAttached()) {
                                if ((Boolean) result.get("success")) {
                                    getView().onAddToCartSuccess(result);
                                } else {
                                    getView().onAddToCartError(new YMException(result.get("message")));
                                }
                            }
                        },
                        throwable -> {
                            if (isViewAttached()) {
                                getView().onAddToCartError(throwable);
                            }
                        }
                );
    }
}
