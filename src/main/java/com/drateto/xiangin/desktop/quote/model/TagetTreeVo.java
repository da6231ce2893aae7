/*
 * Adds to GoodsTagVo one level of GoodsTagRefBO children, holding the goods-to-tag links under
 * this node.
 */
package com.drateto.xiangin.desktop.quote.model;

import java.util.List;

public class TagetTreeVo extends GoodsTagVo {

	private static final long serialVersionUID = 7544401581557873207L;
	
	private List<GoodsTagRefBO> childs;

	public List<GoodsTagRefBO> getChilds() {
		return childs;
	}

	public void setChilds(List<GoodsTagRefBO> childs) {
		this.childs = childs;
	}
	
}
