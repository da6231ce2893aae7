/*
 * Describes one craft definition on top of AbstractSpecBO: its category, value type, multiplier
 * mode, preceding craft, image source, unit, ordering numbers, title, description and default x
 * and y texts. Every accessor stores and returns its field as is, so the numeric codes in vtype,
 * multiple and qtype are not validated here.
 */
package com.drateto.xiangin.desktop.quote.model.goods;

public class CraftBO extends AbstractSpecBO {

	private static final long serialVersionUID = -8139417634413772615L;

	/**
	 * Each field declared below has a constant spelled the same, plus id and name. The constants
	 * follow a different order from the fields, so ordinals do not index fields.
	 */
	public enum Keys {
		id,
		name,
		categoryCode,
		vtype,
		multiple,
		preCraft,
		qtype,
		sequence,
		craftUnit,
		fileSequence,
		templateunit,
		title,
		description,
		defaultXvalue,
		defaultYvalue,
	}
	
	private String categoryCode;

	// 1.现有的固定选项值 ；2.必输的自由值（300x100），包含xvalue，yvalue（为自身规格）；3.图片状态
	private Integer vtype;
	// 0.default；1. x ; 2. y ; 3. x*y;
	private Integer multiple;
	// 前置工艺ID
	private String preCraft;
	// 工艺需要的图片来源：1.成品 ,2.刀版
	private Integer qtype;
	// 是否成品工艺/辅助工艺
	private String craftUnit;

	private String templateunit;
	
	/**
	 * Boxed like vtype, multiple and qtype, so an unset value reads null, and unboxing it throws
	 * NullPointerException.
	 */
	private Integer sequence;

	private Integer fileSequence;
	// 报价提交页面的标题
	private String title;
	
	private String description;
	// 默认X坐标
	private String defaultXvalue;
	// 默认Y坐标
	private String defaultYvalue;
	
	public String getCraftUnit() {
		return craftUnit;
	}
	public void setCraftUnit(String craftUnit) {
		this.craftUnit = craftUnit;
	}
	public String getCategoryCode() {
		return categoryCode;
	}
	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}
	public Integer getVtype() {
		return vtype;
	}
	public void setVtype(Integer vtype) {
		this.vtype = vtype;
	}
	public Integer getMultiple() {
		return multiple;
	}
	public void setMultiple(Integer multiple) {
		this.multiple = multiple;
	}
	public String getPreCraft() {
		return preCraft;
	}
	public void setPreCraft(String preCraft) {
		this.preCraft = preCraft;
	}
	public Integer getQtype() {
		return qtype;
	}
	public void setQtype(Integer qtype) {
		this.qtype = qtype;
	}
	public Integer getSequence() {
		return sequence;
	}
	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}
	public Integer getFileSequence() {
		return fileSequence;
	}
	public void setFileSequence(Integer fileSequence) {
		this.fileSequence = fileSequence;
	}
	public String getTemplateunit() {
		return templateunit;
	}
	public void setTemplateunit(String templateunit) {
		this.templateunit = templateunit;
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
	/**
	 * Returned as stored text, so a caller needing a coordinate number must parse it.
	 */
	public String getDefaultXvalue() {
		return defaultXvalue;
	}
	public void setDefaultXvalue(String defaultXvalue) {
		this.defaultXvalue = defaultXvalue;
	}
	public String getDefaultYvalue() {
		return defaultYvalue;
	}
	public void setDefaultYvalue(String defaultYvalue) {
		this.defaultYvalue = defaultYvalue;
	}
	
}
