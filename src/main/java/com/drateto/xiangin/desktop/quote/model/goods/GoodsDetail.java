/*
 * Groups what is shown for one product: the goods record, its category, display specs and display
 * crafts, plus a starting quantity. Setters store exactly the reference or value they receive,
 * with no checks.
 */
package com.drateto.xiangin.desktop.quote.model.goods;

import java.util.List;

/**
 * 产品 详细信息
 */
public class GoodsDetail {

	private int quantity;// 商品的数量，用于初始化数量的显示
	private GoodsBO goods;
	private GoodsCategoryBO goodsCategory;
	/**
	 * The lists stay null until set, while quantity defaults to 0.
	 */
	private List<DisplaySpecVo> specs;
	private List<DisplayCraftVo> crafts;

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public GoodsBO getGoods() {
		return goods;
	}

	public void setGoods(GoodsBO goods) {
		this.goods = goods;
	}

	public GoodsCategoryBO getGoodsCategory() {
		return goodsCategory;
	}

	public void setGoodsCategory(GoodsCategoryBO goodsCategory) {
		this.goodsCategory = goodsCategory;
	}

	public List<DisplaySpecVo> getSpecs() {
		return specs;
	}

	public void setSpecs(List<DisplaySpecVo> specs) {
		this.specs = specs;
	}

	public List<DisplayCraftVo> getCrafts() {
		return crafts;
	}

	public void setCrafts(List<DisplayCraftVo> crafts) {
		this.crafts = crafts;
	}

}
