/*
 * Holds one spec or craft value as text: a code, a single value, separate x, y and z parts, and a
 * display string, all optional and unchecked.
 */
package com.drateto.xiangin.desktop.quote.model.goods;

import com.drateto.ymf.util.Tools;

public class BaseValueVO {

	private String valueCode;
	private String singleValue;
	private String xvalue;
	private String yvalue;
	private String zvalue;
	private String display;
	
	public String getValueCode() {
		return valueCode;
	}
	public void setValueCode(String valueCode) {
		this.valueCode = valueCode;
	}
	public String getSingleValue() {
		return singleValue;
	}
	public void setSingleValue(String singleValue) {
		this.singleValue = singleValue;
	}
	public String getXvalue() {
		return xvalue;
	}
	/**
	 * The accessor names use lowercase value, as in getXvalue, so the bean property is xvalue,
	 * matching the field.
	 */
	public void setXvalue(String xValue) {
		this.xvalue = xValue;
	}
	public String getYvalue() {
		return yvalue;
	}
	public void setYvalue(String yValue) {
		this.yvalue = yValue;
	}
	/**
	 * Serializes the whole object with Tools.json.toJson, so adding a field here can change what
	 * toString prints.
	 */
	@Override
	public String toString() {
		return Tools.json.toJson(this);
	}
	public String getZvalue() {
		return zvalue;
	}
	public void setZvalue(String zvalue) {
		this.zvalue = zvalue;
	}
	public String getDisplay() {
		return display;
	}
	public void setDisplay(String display) {
		this.display = display;
	}
	
}
