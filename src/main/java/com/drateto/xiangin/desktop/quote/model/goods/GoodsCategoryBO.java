/*
 * Data holder for a goods category that extends BaseBo and exposes plain getters and setters for
 * its name, status, flag and remark fields. Flag-like values are nullable Integers, and Keys
 * supplies constant names for the stored properties.
 */
package com.drateto.xiangin.desktop.quote.model.goods;

import com.drateto.ymf.orm.core.BaseBo;

public class GoodsCategoryBO extends BaseBo {
	/**
	 * Constants mirror property names; id has no field in this class, and quantitytitle has no
	 * matching constant.
	 */
	public enum Keys {
		id,
		name,
		status,
		isMakeup,
		hasQuantity,
		binding,
		remark;
	}

	private static final long serialVersionUID = -2140921954010336838L;
	private String name;
	private Integer status;
	private Integer isMakeup;
	private Integer binding;
	/**
	 * 是否有数量
	 */
	private Integer hasQuantity;
	private String quantitytitle;
	private String remark;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * Flags are Integer, so an unset value is null, and unboxing it to int throws
	 * NullPointerException.
	 */
	public Integer getIsMakeup() {
		return isMakeup;
	}

	public void setIsMakeup(Integer isMakeup) {
		this.isMakeup = isMakeup;
	}

	public Integer getHasQuantity() {
		return hasQuantity;
	}

	public void setHasQuantity(Integer hasQuantity) {
		this.hasQuantity = hasQuantity;
	}

	public Integer getBinding() {
		return binding;
	}

	public void setBinding(Integer binding) {
		this.binding = binding;
	}

	public String getQuantitytitle() {
		return quantitytitle;
	}

	public void setQuantitytitle(String quantitytitle) {
		this.quantitytitle = quantitytitle;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
