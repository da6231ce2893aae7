/*
 * Extends CraftBO with the craft's list of CraftValueBO options and a default BaseValueVO for
 * display; unlike DisplaySpecVo, it has no children list.
 */
package com.drateto.xiangin.desktop.quote.model.goods;

import java.util.List;

public class DisplayCraftVo extends CraftBO {

	private static final long serialVersionUID = -4766239544810308719L;
	
	private List<CraftValueBO> values;
	
	private BaseValueVO defaultVo;

	public List<CraftValueBO> getValues() {
		return values;
	}

	public void setValues(List<CraftValueBO> values) {
		this.values = values;
	}

	public BaseValueVO getDefaultVo() {
		return defaultVo;
	}

	public void setDefaultVo(BaseValueVO defaultVo) {
		this.defaultVo = defaultVo;
	}
	
}
