/*
 * Pairs a craft code with a list of BaseValueVO entries, so one craft can carry several values,
 * unlike BaseSpecVO's single value.
 */
package com.drateto.xiangin.desktop.quote.model.goods;

import java.util.List;

public class BaseCraftVO {

	private String craftCode;
	private List<BaseValueVO> craftValue;
	public String getCraftCode() {
		return craftCode;
	}
	public void setCraftCode(String craftCode) {
		this.craftCode = craftCode;
	}
	public List<BaseValueVO> getCraftValue() {
		return craftValue;
	}
	public void setCraftValue(List<BaseValueVO> craftValue) {
		this.craftValue = craftValue;
	}
	
}
