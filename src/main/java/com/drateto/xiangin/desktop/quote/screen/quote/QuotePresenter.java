/*
 * Runs the quote screen's four server requests: goods detail, goods exclusions, supported
 * addresses and a price quote. Each loader shows the view's loading state and cancels its own
 * previous subscription, so only the newest response of that kind is delivered. It runs the call
 * on the IO scheduler, unwraps the result with JsonResultFlatFunc and delivers it on the JavaFX
 * thread. Results and errors reach the view only while it is still attached, and detaching cancels
 * all four requests.
 */
package com.drateto.xiangin.desktop.quote.screen.quote;

import com.drateto.xiangin.desktop.quote.api.ApiClient;
import com.drateto.xiangin.desktop.quote.api.JsonResultFlatFunc;
import com.drateto.xiangin.desktop.quote.model.GoodsTagRefBO;
import com.drateto.xiangin.desktop.quote.model.goods.BaseCraftVO;
import com.drateto.xiangin.desktop.quote.model.goods.BaseSpecVO;
import com.drateto.xiangin.desktop.quote.model.goods.ExclusionVO;
import com.drateto.xiangin.desktop.quote.model.goods.GoodsDetail;
import com.drateto.xiangin.mvp.AbsPresenter;
import com.drateto.ymf.util.Tools;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.schedulers.JavaFxScheduler;
import rx.schedulers.Schedulers;

/**
 * Quote MVP Presenter
 */
class QuotePresenter extends AbsPresenter<QuoteView> {
    /**
     * There is one subscription per request kind. Unsubscribing before reassigning means a new
     * call replaces any pending call of the same kind.
     */
    private Subscription goodsDetailSubscription;
    private Subscription goodsMutexesSubscription;
    private Subscription addressSubscription;
    private Subscription quoteSubscription;

    @Override
    protected void onViewDetached() {
        // Cancels pending callbacks so that no response arrives after the view is gone.
        unsubscribe(goodsDetailSubscription);
        unsubscribe(goodsMutexesSubscription);
        unsubscribe(addressSubscription);
        unsubscribe(quoteSubscription);
    }

    void loadGoodsDetail(GoodsTagRefBO goodsTagRef) {
        if (isViewAttached()) {
            getView().showLoading();
        }

        unsubscribe(goodsDetailSubscription);
        goodsDetailSubscription = ApiClient.get().findGoodsDetail(goodsTagRef.getGoodsid(), goodsTagRef.getSpecjson())
                .flatMap(new JsonResultFlatFunc<GoodsDetail>())
                .subscribeOn(Schedulers.io())
                .observeOn(JavaFxScheduler.getInstance())
                .subscribe(goodsDetail -> {
                    // Checked again on delivery because the view may have detached while the
                    // request ran; in that case hideLoading is skipped as well.
                    if (isViewAttached()) {
                        getView().onGoodsDetailLoaded(goodsDetail);
                        getView().hideLoading();
                    }
                }, throwable -> {
                    if (isViewAttached()) {
                        getView().onError(throwable);
                        getView().hideLoading();
                    }
                });
    }

    void loadGoodsMutexes(String goodsid) {
        if (isViewAttached()) {
            getView().showLoading();
        }

        unsubscribe(goodsMutexesSubscription);
        goodsMutexesSubscription = ApiClient.get().findGoodsMutexes(goodsid)
                .flatMap(new JsonResultFlatFunc<Map<String, Map<String, List<ExclusionVO>>>>())
                .subscribeOn(Schedulers.io())
                .observeOn(JavaFxScheduler.getInstance())
                .subscribe(mutexesMap -> {
                    if (isViewAttached()) {
                        // Only the map under the mutex key is passed on; it has the same shape
                        // that MutexUtil.init takes. If the key is missing, null is handed to the
                        // view.
                        Map<String, List<ExclusionVO>> mutexes = mutexesMap.get("mutex");
                        getView().onGoodsMutexesLoaded(mutexes);
                        getView().hideLoading();
                    }
                }, throwable -> {
                    if (isViewAttached()) {
                        getView().onError(throwable);
                        getView().hideLoading();
                    }
                });
    }

    void loadAddress() {
        if (isViewAttached()) {
            getView().showLoading();
        }

        unsubscribe(addressSubscription);
        // Here subscribeOn comes before flatMap, but the request still runs on the IO scheduler,
        // because subscribeOn's position in the chain does not change where subscription happens.
        addressSubscription = ApiClient.get().findSupportAddressList("")
                .subscribeOn(Schedulers.io())
                .flatMap(new JsonResultFlatFunc<>())
                .observeOn(JavaFxScheduler.getInstance())
                .subscribe(addressList -> {
                    if (isViewAttached()) {
                        getView().onAddressLoaded(addressList);
                        getView().hideLoading();
                    }
                }, throwable -> {
                    if (isViewAttached()) {
                        getView().onError(throwable);
                        getView().hideLoading();
                    }
                });
    }

    void doQuote(String goodsid, Collection<BaseSpecVO> specValues, Collection<BaseCraftVO> craftValues, int quantity, String addressId) {
        if (isViewAttached()) {
            getView().showLoading();
        }

        unsubscribe(quoteSubscription);
        // The spec and craft collections are serialized to JSON strings before they are sent.
        quoteSubscription = ApiClient.get().quote(goodsid,
                Tools.json.toJson(specValues),
                Tools.json.toJson(craftValues),
                quantity,
                addressId,
                "",
                false)
                .subscribeOn(Schedulers.io())
                .flatMap(new JsonResultFlatFunc<>())
                .observeOn(JavaFxScheduler.getInstance())
                .subscribe(priceList -> {
                    if (isViewAttached()) {
                        // The same spec and craft collection objects and the quantity passed in
                        // are handed back with the prices, so the view knows which inputs produced
                        // them.
                        getView().onQuoteDone(priceList, specValues, craftValues, quantity);
                        getView().hideLoading();
                    }
                }, throwable -> {
                    // On failure the view gets the throwable and loading is hidden, again only
                    // while the view is attached.
                    if (isViewAttached()) {
                        getView().onError(throwable);
                        getView().hideLoading();
                    }
                });
    }
}
