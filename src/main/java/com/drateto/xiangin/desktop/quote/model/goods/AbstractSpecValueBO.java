package com.drateto.xiangin.desktop.quote.model.goods;

import com.drateto.ymf.orm.core.BaseBo;

/**
 * What spec and craft values share: the id, the display text, the value and whether it is a
 * default, normal or hidden value ({@link CraftDefaultValue} codes).
 */
public abstract class AbstractSpecValueBO extends BaseBo {

	private static final long serialVersionUID = 1L;

	private String display;
	private String value;
	private Integer isDefault;

	/**
	 * Set on the client while a selected item excludes this value. The server never sends it.
	 */
	private transient boolean mutexed;

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Integer getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Integer isDefault) {
		this.isDefault = isDefault;
	}

	public boolean isMutexed() {
		return mutexed;
	}

	public void setMutexed(boolean mutexed) {
		this.mutexed = mutexed;
	}

}
