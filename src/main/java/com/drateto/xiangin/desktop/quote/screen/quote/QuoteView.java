/*
 * Defines the callbacks that QuotePresenter uses to deliver load results, errors and quote prices.
 * QuoteScreen implements them.
 */
package com.drateto.xiangin.desktop.quote.screen.quote;

import com.drateto.xiangin.desktop.quote.model.AddressBo;
import com.drateto.xiangin.desktop.quote.model.goods.BaseCraftVO;
import com.drateto.xiangin.desktop.quote.model.goods.BaseSpecVO;
import com.drateto.xiangin.desktop.quote.model.goods.CalculatePrice;
import com.drateto.xiangin.desktop.quote.model.goods.ExclusionVO;
import com.drateto.xiangin.desktop.quote.model.goods.GoodsDetail;
import com.drateto.xiangin.mvp.ContentView;

import java.util.Collection;
import java.util.List;
import java.util.Map;

interface QuoteView extends ContentView {
    void onError(Throwable e);
    void onGoodsDetailLoaded(GoodsDetail goodsDetail);
    void onGoodsMutexesLoaded(Map<String, List<ExclusionVO>> mutexes);
    void onAddressLoaded(List<AddressBo> addressList);
    /**
     * Carries the spec values, craft values and quantity alongside the prices. QuoteScreen hands
     * them, with the goods detail, to each QuotePrice row.
     */
    void onQuoteDone(List<CalculatePrice> calculatePrice, Collection<BaseSpecVO> specValues, Collection<BaseCraftVO> craftValues, int quantity);
}
