package com.drateto.xiangin.desktop.quote.model.goods;

import com.drateto.ymf.orm.core.BaseBo;

/**
 * What specs and crafts share: the id, from BaseBo, and the name shown beside their values.
 */
public abstract class AbstractSpecBO extends BaseBo {

	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
