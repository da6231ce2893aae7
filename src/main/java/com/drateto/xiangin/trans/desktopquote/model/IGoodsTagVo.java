package com.drateto.xiangin.trans.desktopquote.model;

import com.drateto.xiangin.trans.IBaseBo;

/**
 * A tag definition. Sequence is a boxed Integer, so any ordering code must handle a null value.
 */
public interface IGoodsTagVo extends IBaseBo {

    /**
     * getName: 标签名称 <br>
     */
    String getName();

    /**
     * setName: 标签名称 <br>
     */
    void setName(String name);

    /**
     * getSequence: 顺序号 <br>
     */
    Integer getSequence();

    /**
     * setSequence: 顺序号 <br>
     */
    void setSequence(Integer sequence);

    /**
     * getDesc: 描述 <br>
     */
    String getDesc();

    /**
     * setDesc: 描述 <br>
     */
    void setDesc(String desc);

    /**
     * getImgUrl: 图片路径 <br>
     */
    String getImgUrl();

    /**
     * setImgUrl: 图片路径 <br>
     */
    void setImgUrl(String imgUrl);

}
