package com.drateto.xiangin.desktop.quote.model.goods;

/**
 * One mutex rule target: the item a selected source excludes. destType says what destId is:
 * "1" a craft, "2" a craft value, "3" a spec, "4" a spec value.
 */
public class ExclusionVO {

	private String destId;
	private String destType;

	public String getDestId() {
		return destId;
	}

	public void setDestId(String destId) {
		this.destId = destId;
	}

	public String getDestType() {
		return destType;
	}

	public void setDestType(String destType) {
		this.destType = destType;
	}

}
