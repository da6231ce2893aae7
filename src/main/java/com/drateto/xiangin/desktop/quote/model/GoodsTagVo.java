package com.drateto.xiangin.desktop.quote.model;

import com.drateto.xiangin.trans.desktopquote.model.IGoodsTagVo;
import com.drateto.ymf.orm.core.BaseBo;

import java.util.Objects;

/**
 * A goods tag of the home menu. Two tags are equal when their ids are, so a tag kept from an
 * earlier load is found again in a freshly loaded list.
 */
public class GoodsTagVo extends BaseBo implements IGoodsTagVo {

	private static final long serialVersionUID = 1L;

	private String name;
	private Integer sequence;
	private String desc;
	private String imgUrl;

	@Override
	public String getName() {
		return name;
	}
	@Override
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public Integer getSequence() {
		return sequence;
	}
	@Override
	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}
	@Override
	public String getDesc() {
		return desc;
	}
	@Override
	public void setDesc(String desc) {
		this.desc = desc;
	}
	@Override
	public String getImgUrl() {
		return imgUrl;
	}
	@Override
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof GoodsTagVo)) {
			return false;
		}
		return Objects.equals(getId(), ((GoodsTagVo) o).getId());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getId());
	}

}
