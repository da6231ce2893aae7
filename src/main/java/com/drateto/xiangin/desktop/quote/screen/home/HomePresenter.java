/*
 * Loads the home screen's tag list, per-tag goods list and banner slides from ApiClient and passes
 * each result to the attached HomeView. Every load follows the same steps: show loading, cancel
 * the previous request of that kind, fetch on the IO scheduler, unwrap the JsonResult through
 * JsonResultFlatFunc, then switch to the JavaFX thread to update the view. Each kind keeps its own
 * Subscription field, and detaching the view cancels all three.
 */
package com.drateto.xiangin.desktop.quote.screen.home;

import com.drateto.xiangin.desktop.quote.api.ApiClient;
import com.drateto.xiangin.desktop.quote.api.JsonResultFlatFunc;
import com.drateto.xiangin.desktop.quote.api.jsonconverter.JsonResult;
import com.drateto.xiangin.desktop.quote.model.GoodsTagRefBO;
import com.drateto.xiangin.desktop.quote.model.GoodsTagVo;
import com.drateto.xiangin.desktop.quote.model.SlideVo;
import com.drateto.xiangin.mvp.AbsPresenter;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.JavaFxScheduler;
import rx.schedulers.Schedulers;

class HomePresenter extends AbsPresenter<HomeView> {

	/**
	 * One handle per request kind, so reloading one kind cancels only its own pending request.
	 */
	private Subscription goodsTagListSubscription;
	private Subscription goodsTagRefListSubscription;
	private Subscription bannerImageListSubscription;

	@Override
	protected void onViewDetached() {
		unsubscribe(goodsTagListSubscription);
		unsubscribe(goodsTagRefListSubscription);
		unsubscribe(bannerImageListSubscription);
	}

	/**
	 * 加载产品类型
	 */
	void loadGoodsTagList() {
		if (isViewAttached()) {
			getView().showLoading();
		}
		// Cancelling first means a slow earlier response can no longer overwrite the result of
		// this newer request.
		unsubscribe(goodsTagListSubscription);
		this.goodsTagListSubscription = ApiClient.get().findGoodsTagList() //
				.subscribeOn(Schedulers.io()) //
				.flatMap(new JsonResultFlatFunc<List<GoodsTagVo>>()) //
				.observeOn(JavaFxScheduler.getInstance()) //
				.subscribe(goodsTagList -> {
					// The view may have been detached while the request ran; the callback then
					// does nothing, including not hiding the loading indicator.
					if (isViewAttached()) {
						getView().onGoodsTagListLoaded(goodsTagList);
						getView().hideLoading();
					}
				}, throwable -> {
					if (isViewAttached()) {
						getView().onError(throwable);
						getView().hideLoading();
					}
				});
	}

	/**
	 * 加载产品引用列表
	 * @param tag
	 * @param isHot
	 */
	void loadGoodsTagRefList(GoodsTagVo tag, boolean isHot) {
		if (isViewAttached()) {
			getView().showLoading();
		}
		Observable<JsonResult<List<GoodsTagRefBO>>> observable;
		// For the hot list, tag is ignored and may be null; otherwise tag must be non-null, since
		// its id is read.
		if (isHot) {
			observable = ApiClient.get().findHotGoodsTagRefList();
		} else {
			observable = ApiClient.get().findGoodsTagRefList(tag.getId());
		}
		unsubscribe(goodsTagRefListSubscription);
		this.goodsTagRefListSubscription = observable//
				.subscribeOn(Schedulers.io()) //
				.flatMap(new JsonResultFlatFunc<List<GoodsTagRefBO>>()) //
				.observeOn(JavaFxScheduler.getInstance()) //
				.subscribe(goodsTagRefList -> {
					if (isViewAttached()) {
						getView().onGoodsTagRefListLoaded(goodsTagRefList);
						getView().hideLoading();
					}
				}, throwable -> {
					if (isViewAttached()) {
						getView().onError(throwable);
						getView().hideLoading();
					}
				});
	}

	void loadBannerImageList() {
		if (isViewAttached()) {
			getView().showLoading();
		}
		unsubscribe(bannerImageListSubscription);
		this.bannerImageListSubscription = ApiClient.get().findBannerList() //
				.subscribeOn(Schedulers.io()) //
				.flatMap(new JsonResultFlatFunc<List<SlideVo>>()) //
				.observeOn(JavaFxScheduler.getInstance()) //
				.subscribe(bannerImageList -> {
					if (isViewAttached()) {
						getView().onBannerImageListLoaded(bannerImageList);
						getView().hideLoading();
					}
				}, throwable -> {
					if (isViewAttached()) {
						getView().onError(throwable);
						getView().hideLoading();
					}
				});

	}

}
