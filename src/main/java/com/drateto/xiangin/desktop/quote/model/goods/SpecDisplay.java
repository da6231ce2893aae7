package com.drateto.xiangin.desktop.quote.model.goods;

/**
 * How a spec shows its values: the display code of {@link SpecBO}.
 */
public enum SpecDisplay {
	tile(1),     // 平铺按钮
	pulldown(2); // 下拉列表

	private final int value;

	SpecDisplay(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
