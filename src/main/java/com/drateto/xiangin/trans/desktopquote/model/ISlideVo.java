package com.drateto.xiangin.trans.desktopquote.model;

import com.drateto.xiangin.trans.IBaseBo;

/**
 * A slide entry. Imageurl and fullimageurl are stored separately, so the full path is not derived
 * from the image url here. Sequence is a boxed Integer and may be null when slides are ordered.
 */
public interface ISlideVo extends IBaseBo {
    /**
     * getImageurl: 图片地址 <br>
     */
    String getImageurl();

    /**
     * setImageurl: 图片地址 <br>
     */
    void setImageurl(String imageurl);

    /**
     * getLinkurl: 链接地址 <br>
     */
    String getLinkurl();

    /**
     * setLinkurl: 链接地址 <br>
     */
    void setLinkurl(String linkurl);

    /**
     * getTitle: 名称/标题 <br>
     */
    String getTitle();

    /**
     * setTitle: 名称/标题 <br>
     */
    void setTitle(String title);

    /**
     * getStyle: 样式 <br>
     */
    String getStyle();

    /**
     * setStyle: 样式 <br>
     */
    void setStyle(String style);

    /**
     * getSequence: 顺序号 <br>
     */
    Integer getSequence();

    /**
     * setSequence: 顺序号 <br>
     */
    void setSequence(Integer sequence);

    /**
     * getFullimageurl: 全路径图片地址 <br>
     */
    String getFullimageurl();

    /**
     * setFullimageurl: 全路径图片地址 <br>
     */
    void setFullimageurl(String fullimageurl);
}
