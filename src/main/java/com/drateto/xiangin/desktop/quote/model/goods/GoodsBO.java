/*
 * Holds one goods record on top of BaseBo: parent and category, provider, fixed properties, and
 * the spec and craft settings split into confirmed, used and X, Y and Z makeup strings. It also
 * holds status, weight, delivery time, minimum price, description and goods type. Every accessor
 * stores and returns its field unchanged, and nothing in the class parses the string fields.
 */
package com.drateto.xiangin.desktop.quote.model.goods;

import com.drateto.ymf.orm.core.BaseBo;

public class GoodsBO extends BaseBo  {

	private static final long serialVersionUID = -1257636084972759544L;

	/**
	 * Every field declared below has a constant of the same spelling, plus id. The constants
	 * follow a different order from the fields, so their ordinals do not line up with field
	 * positions.
	 */
	public enum Keys {
		id,
		parentId,
		name,
		categoryCode,
		providerId,
		status,
		minPrice,
		weight,
		deliveryTime,
		usedCraft,
		usedSpec,
		confirmedProps,
		makeupXSpec,
		makeupYSpec,
		makeupZSpec,
		confirmedCraft,
		makeupXCraft,
		makeupYCraft,
		makeupZCraft,
		disc,
		goodstype
	}
	// 父类ID
	private String parentId;
	// 类目名称
	private String name;
	// 类目Code
	private String categoryCode;
	// 供应商ID
	private String providerId;
	
	/**
	 * 固定属性Json
	 */
	private String confirmedProps;
	
	/**
	 * One string per axis for specs, mirrored by the makeup craft fields below; X, Y and Z are set
	 * independently and each may be null.
	 */
	private String makeupXSpec;
	private String makeupYSpec;
	private String makeupZSpec;
	
	private String confirmedCraft;
	private String makeupXCraft;
	private String makeupYCraft;
	private String makeupZCraft;
	
	
	/**
	 * usedCraft and usedSpec are kept as plain strings, and no format is enforced here.
	 */
	private String usedCraft;
	
	private String usedSpec;

	/**
	 * status and the Integer fields after it are boxed, so an unset value reads null, and unboxing
	 * one for arithmetic or comparison throws NullPointerException.
	 */
	private Integer status;
	// 计量单位:g
	private Integer weight;
	// 交货时间:天
	private Integer deliveryTime;
	// 设置商品最低价
	private Integer minPrice;
	
	private String disc;//描述
	
	/**
	 * A boxed Integer; no set of constants restricts its values in this class.
	 */
	private Integer goodstype; //商品类型
	
	

	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCategoryCode() {
		return categoryCode;
	}
	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}
	public String getProviderId() {
		return providerId;
	}
	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}
	public String getConfirmedProps() {
		return confirmedProps;
	}
	public void setConfirmedProps(String confirmedProps) {
		this.confirmedProps = confirmedProps;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public Integer getWeight() {
		return weight;
	}
	public void setWeight(Integer weight) {
		this.weight = weight;
	}
	public Integer getDeliveryTime() {
		return deliveryTime;
	}
	public void setDeliveryTime(Integer deliveryTime) {
		this.deliveryTime = deliveryTime;
	}
	public String getConfirmedCraft() {
		return confirmedCraft;
	}
	public void setConfirmedCraft(String confirmedCraft) {
		this.confirmedCraft = confirmedCraft;
	}
	public Integer getMinPrice() {
		return minPrice;
	}
	public void setMinPrice(Integer minPrice) {
		this.minPrice = minPrice;
	}
	public String getMakeupXSpec() {
		return makeupXSpec;
	}
	public void setMakeupXSpec(String makeupXSpec) {
		this.makeupXSpec = makeupXSpec;
	}
	public String getMakeupYSpec() {
		return makeupYSpec;
	}
	public void setMakeupYSpec(String makeupYSpec) {
		this.makeupYSpec = makeupYSpec;
	}
	public String getMakeupZSpec() {
		return makeupZSpec;
	}
	public void setMakeupZSpec(String makeupZSpec) {
		this.makeupZSpec = makeupZSpec;
	}
	public String getMakeupXCraft() {
		return makeupXCraft;
	}
	public void setMakeupXCraft(String makeupXCraft) {
		this.makeupXCraft = makeupXCraft;
	}
	public String getMakeupYCraft() {
		return makeupYCraft;
	}
	public void setMakeupYCraft(String makeupYCraft) {
		this.makeupYCraft = makeupYCraft;
	}
	public String getMakeupZCraft() {
		return makeupZCraft;
	}
	public void setMakeupZCraft(String makeupZCraft) {
		this.makeupZCraft = makeupZCraft;
	}
	public String getUsedCraft() {
		return usedCraft;
	}
	public void setUsedCraft(String usedCraft) {
		this.usedCraft = usedCraft;
	}
	public String getUsedSpec() {
		return usedSpec;
	}
	public void setUsedSpec(String usedSpec) {
		this.usedSpec = usedSpec;
	}
	public String getDisc() {
		return disc;
	}
	public void setDisc(String disc) {
		this.disc = disc;
	}
	public Integer getGoodstype() {
		return goodstype;
	}
	public void setGoodstype(Integer goodstype) {
		this.goodstype = goodstype;
	}
	
}
