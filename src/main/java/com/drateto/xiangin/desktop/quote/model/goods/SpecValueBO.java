package com.drateto.xiangin.desktop.quote.model.goods;

/**
 * A selectable value of a spec, tied to it by specCode, the spec's id.
 */
public class SpecValueBO extends AbstractSpecValueBO {

	private static final long serialVersionUID = 1L;

	private String specCode;

	public String getSpecCode() {
		return specCode;
	}

	public void setSpecCode(String specCode) {
		this.specCode = specCode;
	}

}
