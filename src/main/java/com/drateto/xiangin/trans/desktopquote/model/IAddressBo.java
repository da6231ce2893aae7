package com.drateto.xiangin.trans.desktopquote.model;

import com.drateto.xiangin.trans.IBaseBo;

/**
 * An address node in a tree. Level gives its depth, and code, name, full name and the short forms
 * are all separate fields. Nothing here derives one from another, so callers must set each one.
 */
public interface IAddressBo extends IBaseBo {
    /**
     * getName: 区域名称 <br>
     */
    String getName();

    /**
     * setName: 区域名称 <br>
     */
    void setName(String name);

    /**
     * getFullName: 完整名称 <br>
     */
    String getFullName();

    /**
     * setFullName: 完整名称 <br>
     */
    void setFullName(String fullName);

    /**
     * getLevel: 树层次 <br>
     */
    Integer getLevel();

    /**
     * setLevel: 树层次 <br>
     */
    void setLevel(Integer level);

    /**
     * getCode: 区域代码 <br>
     */
    String getCode();

    /**
     * setCode: 区域代码 <br>
     */
    void setCode(String code);

    /**
     * getShortName: 区域简称 <br>
     */
    String getShortName();

    /**
     * setShortName: 区域简称 <br>
     */
    void setShortName(String shortName);

    /**
     * getShortFullName: 简短的完整名称 <br>
     */
    String getShortFullName();

    /**
     * setShortFullName: 简短的完整名称 <br>
     */
    void setShortFullName(String shortFullName);
}
