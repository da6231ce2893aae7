/*
 * Holds one link between a goods id and a tag id, together with the tag name, the specjson string,
 * the headurl string and an ordering number. It extends BaseBo and fills IGoodsTagRefBo through
 * plain accessors, with no checks or conversion.
 */
package com.drateto.xiangin.desktop.quote.model;

import com.drateto.xiangin.trans.desktopquote.model.IGoodsTagRefBo;
import com.drateto.ymf.orm.core.BaseBo;

public class GoodsTagRefBO extends BaseBo implements IGoodsTagRefBo{

	private static final long serialVersionUID = -5359511387454497092L;
	private String goodsid;
	private String tagid;
	private String tagname;
	
	/**
	 * Kept as raw text; nothing in this class parses or validates it.
	 */
	private String specjson;
	/**
	 * Boxed, so an unset position reads null rather than 0.
	 */
	private Integer sequence;
	
	private String headurl;

	@Override
	public String getGoodsid() {
		return goodsid;
	}
	@Override
	public void setGoodsid(String goodsId) {
		this.goodsid = goodsId;
	}
	@Override
	public String getTagid() {
		return tagid;
	}
	@Override
	public void setTagid(String tagId) {
		this.tagid = tagId;
	}
	@Override
	public String getTagname() {
		return tagname;
	}
	@Override
	public void setTagname(String tagName) {
		this.tagname = tagName;
	}

	@Override
	public String getSpecjson() {
		return specjson;
	}
	@Override
	public void setSpecjson(String specJson) {
		this.specjson = specJson;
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
	public String getHeadurl() {
		return headurl;
	}
	@Override
	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}
	
}
