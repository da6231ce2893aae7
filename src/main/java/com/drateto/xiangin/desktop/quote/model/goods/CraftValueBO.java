/*
 * Describes one selectable craft value on top of AbstractSpecValueBO, tied to its craft by the
 * craftCode string rather than an object reference. It also holds an order number, a unit, a
 * nickname and an example image string.
 */
package com.drateto.xiangin.desktop.quote.model.goods;

public class CraftValueBO extends AbstractSpecValueBO {

	private static final long serialVersionUID = 6887585398681390271L;
	
	private String craftCode;
	
	/**
	 * Boxed, so an unset order reads null rather than 0.
	 */
	private Integer sequence;
	
	private String craftValueUnit;
	
	private String nickName;
	
	private String exampleImg;

	public String getExampleImg() {
		return exampleImg;
	}

	public void setExampleImg(String exampleImg) {
		this.exampleImg = exampleImg;
	}

	public String getCraftValueUnit() {
		return craftValueUnit;
	}

	public void setCraftValueUnit(String craftValueUnit) {
		this.craftValueUnit = craftValueUnit;
	}

	public String getCraftCode() {
		return craftCode;
	}

	public void setCraftCode(String craftCode) {
		this.craftCode = craftCode;
	}

	public Integer getSequence() {
		return sequence;
	}

	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
}
