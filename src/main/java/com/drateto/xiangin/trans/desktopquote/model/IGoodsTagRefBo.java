package com.drateto.xiangin.trans.desktopquote.model;

import com.drateto.xiangin.trans.IBaseBo;

/**
 * Links a goods document to a tag through goodsid and tagid. The tag name is stored alongside the
 * id, so it is not looked up from it. The tag value is held as a raw string in specjson.
 */
public interface IGoodsTagRefBo extends IBaseBo {
    /**
     * getGoodsid: 商品文档id <br>
     */
    String getGoodsid();

    /**
     * setGoodsid: 商品文档id <br>
     */
    void setGoodsid(String goodsid);

    /**
     * getTagid: 标签id <br>
     */
    String getTagid();

    /**
     * setTagid: 标签id <br>
     */
    void setTagid(String tagid);

    /**
     * getTagname: 标签名称 <br>
     */
    String getTagname();

    /**
     * setTagname: 标签名称 <br>
     */
    void setTagname(String tagname);

    /**
     * getSpecjson: 标签值 <br>
     */
    String getSpecjson();

    /**
     * setSpecjson: 标签值 <br>
     */
    void setSpecjson(String specjson);

    /**
     * getSequence: 顺序号 <br>
     */
    Integer getSequence();

    /**
     * setSequence: 顺序号 <br>
     */
    void setSequence(Integer sequence);

    /**
     * getHeadurl: 标签头像 <br>
     */
    String getHeadurl();

    /**
     * setHeadurl: 标签头像 <br>
     */
    void setHeadurl(String headurl);
}
