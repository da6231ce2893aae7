/*
 * Data holder for a specification entry that adds to AbstractSpecBO a category code, display and
 * input-validation settings, ordering numbers, unit, business type, title and description. Each
 * accessor only reads or writes its field, so the documented value codes, such as vtype's
 * validation modes, are kept by callers and not enforced here.
 */
package com.drateto.xiangin.desktop.quote.model.goods;

public class SpecBO extends AbstractSpecBO {
	/**
	 * One constant per field declared below, plus id and name, which this class does not declare.
	 */
	public enum Keys {
		id,
		name,
		categoryCode,
		display,
		vtype,
		customizable,
		sequence,
		relativeSpec,
		specUnit,
		fileSequence,
		bizType,
		title,
		description;
	}

	private static final long serialVersionUID = -7645477669715835299L;
	/**
	 * 对应的商品档次
	 */
	private String categoryCode;
	/**
	 * 下拉列表显示
	 */
	private Integer display;
	/**
	 * 输入框输入时校验方式，如1:只能输入非负整数2:只能输入数字，3:允许所有值
	 */
	private Integer vtype;
	/**
	 * 是否可自定义
	 */
	private Integer customizable;
	/**
	 * sequence and fileSequence are separate nullable ordering numbers, and nothing here keeps
	 * them in step.
	 */
	private Integer sequence;
	private String relativeSpec;
	private String specUnit;
	/**
	 * 序号
	 */
	private Integer fileSequence;
	/**
	 * 	业务类型，1:产品
	 */
	private Integer bizType;
	private String title;
	private String description;

	public String getCategoryCode() {
		return categoryCode;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	public Integer getDisplay() {
		return display;
	}

	public void setDisplay(Integer display) {
		this.display = display;
	}

	/**
	 * Returns the raw code with no range check, so a value outside the documented 1 to 3 reaches
	 * callers unchanged, and null when unset.
	 */
	public Integer getVtype() {
		return vtype;
	}

	public void setVtype(Integer vtype) {
		this.vtype = vtype;
	}

	public Integer getCustomizable() {
		return customizable;
	}

	public void setCustomizable(Integer customizable) {
		this.customizable = customizable;
	}

	public Integer getSequence() {
		return sequence;
	}

	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}

	public String getRelativeSpec() {
		return relativeSpec;
	}

	public void setRelativeSpec(String relativeSpec) {
		this.relativeSpec = relativeSpec;
	}

	public String getSpecUnit() {
		return specUnit;
	}

	public void setSpecUnit(String specUnit) {
		this.specUnit = specUnit;
	}

	public Integer getFileSequence() {
		return fileSequence;
	}

	public void setFileSequence(Integer fileSequence) {
		this.fileSequence = fileSequence;
	}

	public Integer getBizType() {
		return bizType;
	}

	public void setBizType(Integer bizType) {
		this.bizType = bizType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
