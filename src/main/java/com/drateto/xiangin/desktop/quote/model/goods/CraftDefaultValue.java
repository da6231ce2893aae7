/*
 * Codes a craft value's role as 1 for default, 2 for normal or 3 for hidden, each with a display
 * label.
 */
package com.drateto.xiangin.desktop.quote.model.goods;

/**
 * 工艺默认值</br>
 * 除默认值、隐藏值外都是普通值
 */
public enum CraftDefaultValue {
	DEFAULT(1, "默认值"),
	NORMAL(2, "普通值"),
	HIDDEN(3, "隐藏值");

	private int value;
	private String text;
	
	private CraftDefaultValue(int value, String text) {
		this.value = value;
		this.text = text;
	}

	public int getValue() {
		return value;
	}

	public String getText() {
		return text;
	}
	
	/**
	 * Returns null, not NORMAL, for a null or unmatched code; for example, valueOf(3) gives HIDDEN
	 * and valueOf(4) gives null.
	 */
	public static CraftDefaultValue valueOf(Integer value) {
		if (value == null) {
			return null;
		}
		
		int type = value;
		CraftDefaultValue rs = null;
		for (CraftDefaultValue v : CraftDefaultValue.values()) {
			if (v.getValue() == type) {
				rs = v;
				break;
			}
		}
		
		return rs;
	}
}
