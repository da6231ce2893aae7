/*
 * Carries one slide's fields as plain properties; each accessor overrides ISlideVo and only
 * returns or stores its field, without checks or defaults.
 */
package com.drateto.xiangin.desktop.quote.model;

import com.drateto.xiangin.trans.desktopquote.model.ISlideVo;
import com.drateto.ymf.orm.core.BaseBo;

/**
 * A slide: the login background or a home banner. The client loads fullimageurl and opens
 * linkurl on a click.
 */
public class SlideVo extends BaseBo implements ISlideVo {

	/**
	 * Explicit serial version, so Java serialization keeps accepting stored slides while the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String imageurl;
	private String linkurl;
	private String title;
	private String style;
	/**
	 * Boxed, so an unset sequence is null, and any sort by it must handle null before comparing.
	 */
	private Integer sequence;
	private String fullimageurl;

	@Override
	public String getImageurl() {
		return imageurl;
	}
	@Override
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	@Override
	public String getLinkurl() {
		return linkurl;
	}
	@Override
	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}
	@Override
	public String getTitle() {
		return title;
	}
	@Override
	public void setTitle(String title) {
		this.title = title;
	}
	@Override
	public String getStyle() {
		return style;
	}
	@Override
	public void setStyle(String style) {
		this.style = style;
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
	public String getFullimageurl() {
		return fullimageurl;
	}
	@Override
	public void setFullimageurl(String fullimageurl) {
		this.fullimageurl = fullimageurl;
	}

}
