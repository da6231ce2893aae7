package com.drateto.xiangin.desktop.quote.model;

import com.drateto.xiangin.trans.desktopquote.model.IAddressBo;
import com.drateto.ymf.orm.core.BaseBo;

import java.util.List;

/**
 * An address node with the nodes of the next level under it: province, city, area, town. Ids are
 * nested by prefix, so a child's id starts with its parent's. children may be null at the last
 * level.
 */
public class AddressBo extends BaseBo implements IAddressBo {

	private static final long serialVersionUID = 1L;

	private String name;
	private String fullName;
	private Integer level;
	private String code;
	private String shortName;
	private String shortFullName;
	private List<AddressBo> children;

	@Override
	public String getName() {
		return name;
	}
	@Override
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public String getFullName() {
		return fullName;
	}
	@Override
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	@Override
	public Integer getLevel() {
		return level;
	}
	@Override
	public void setLevel(Integer level) {
		this.level = level;
	}
	@Override
	public String getCode() {
		return code;
	}
	@Override
	public void setCode(String code) {
		this.code = code;
	}
	@Override
	public String getShortName() {
		return shortName;
	}
	@Override
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	@Override
	public String getShortFullName() {
		return shortFullName;
	}
	@Override
	public void setShortFullName(String shortFullName) {
		this.shortFullName = shortFullName;
	}
	public List<AddressBo> getChildren() {
		return children;
	}
	public void setChildren(List<AddressBo> children) {
		this.children = children;
	}

}
