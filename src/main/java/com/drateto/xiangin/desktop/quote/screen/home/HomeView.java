/*
 * Callbacks HomePresenter invokes on the JavaFX thread while the view is attached: one per loaded
 * list, plus onError for any failed request.
 */
package com.drateto.xiangin.desktop.quote.screen.home;

import com.drateto.xiangin.desktop.quote.model.GoodsTagRefBO;
import com.drateto.xiangin.desktop.quote.model.GoodsTagVo;
import com.drateto.xiangin.desktop.quote.model.SlideVo;
import com.drateto.xiangin.mvp.ContentView;

import java.util.List;

interface HomeView extends ContentView {
	/**
	 * 错误信息
	 */
	void onError(Throwable error);

	/**
	 * 产品类型
	 */
	void onGoodsTagListLoaded(List<GoodsTagVo> goodsTagList);

	/**
	 * 产品子项
	 */
	void onGoodsTagRefListLoaded(List<GoodsTagRefBO> goodsTagRefList);

	void onBannerImageListLoaded(List<SlideVo> bannerImageList);
}
