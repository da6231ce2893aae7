/*
 * Extends SpecBO with its SpecValueBO options and a default BaseValueVO for display.
 */
package com.drateto.xiangin.desktop.quote.model.goods;

import java.util.List;

/**
 *<p>
 *页面显示规格信息
 */
public class DisplaySpecVo extends SpecBO {
	
	private static final long serialVersionUID = -4766239544810308717L;
	
	private List<SpecValueBO> values;
		
	private BaseValueVO defaultVo;
	
	/**
	 * Nests further DisplaySpecVo nodes, so specs can form a tree; the list stays null until
	 * setChildren is called.
	 */
	private List<DisplaySpecVo> children;

	public List<SpecValueBO> getValues() {
		return values;
	}

	public void setValues(List<SpecValueBO> values) {
		this.values = values;
	}

	public BaseValueVO getDefaultVo() {
		return defaultVo;
	}

	public void setDefaultVo(BaseValueVO defaultVo) {
		this.defaultVo = defaultVo;
	}

	public List<DisplaySpecVo> getChildren() {
		return children;
	}

	public void setChildren(List<DisplaySpecVo> children) {
		this.children = children;
	}

}
