/*
 * Sends an order-creation request to the API and reports the outcome to the attached view. The
 * request runs on the IO scheduler, and its result is passed through JsonResultFlatFunc and
 * delivered on the JavaFX thread. Only one request is tracked at a time, and detaching the view
 * cancels it.
 */
package com.drateto.xiangin.desktop.quote.screen.ordercreation;

import com.drateto.xiangin.desktop.quote.Session;
import com.drateto.xiangin.desktop.quote.api.ApiClient;
import com.drateto.xiangin.desktop.quote.api.JsonResultFlatFunc;
import com.drateto.xiangin.mvp.AbsPresenter;

import rx.Subscription;
import rx.schedulers.JavaFxScheduler;
import rx.schedulers.Schedulers;

class OrderCreationPresenter extends AbsPresenter<OrderCreationView> {

    private Subscription orderSubscription;

    @Override
    protected void onViewDetached() {
        unsubscribe(orderSubscription);
    }

    void doOrder(String uploadedFile,
                 String priceParam, long totalPrice,
                 String supplierId,
                 String sourceId) {
        // Dropping the earlier subscription means a repeated click cannot deliver two results to
        // the view.
        unsubscribe(orderSubscription);

        String sessionId = Session.getSessionId();
        orderSubscription = ApiClient.get()
                .createOrder(sessionId,
                        uploadedFile,
                        priceParam, totalPrice, supplierId,
                        sourceId)
                .subscribeOn(Schedulers.io())
                .flatMap(new JsonResultFlatFunc<>())
                .observeOn(JavaFxScheduler.getInstance())
                .subscribe(order -> {
                    // The view may have been detached while the request ran, so each callback
                    // checks attachment first.
                    if (isViewAttached()) {
                        getView().onOrderCreated(order);
                    }
                }, throwable -> {
                    if (isViewAttached()) {
                        getView().onError(throwable);
                    }
                });
    }
}
