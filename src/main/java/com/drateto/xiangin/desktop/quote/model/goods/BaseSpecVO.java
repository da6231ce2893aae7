/*
 * Pairs a spec code with a single BaseValueVO, whereas BaseCraftVO holds a list of them.
 */
package com.drateto.xiangin.desktop.quote.model.goods;

public class BaseSpecVO {

	private String specCode;
	private BaseValueVO specValue;
	public String getSpecCode() {
		return specCode;
	}
	public void setSpecCode(String specCode) {
		this.specCode = specCode;
	}
	public BaseValueVO getSpecValue() {
		return specValue;
	}
	public void setSpecValue(BaseValueVO specValue) {
		this.specValue = specValue;
	}
	
}
