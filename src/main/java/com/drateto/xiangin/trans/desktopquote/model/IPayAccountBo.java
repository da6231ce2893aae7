package com.drateto.xiangin.trans.desktopquote.model;

import com.drateto.xiangin.trans.IBaseBo;

/**
 * An account tied to its owner through sourceid and sourcetype. All amounts are boxed Integers, so
 * they may be null and are limited to the int range. Accountversion holds the optimistic-lock
 * version, so a write must carry the value that was read with the record.
 */
public interface IPayAccountBo extends IBaseBo {
    /**
     * getSourceid: id <br>
     */
    String getSourceid();

    /**
     * setSourceid: id <br>
     */
    void setSourceid(String sourceid);

    /**
     * getSourcetype: 类型 <br>
     */
    Integer getSourcetype();

    /**
     * setSourcetype: 类型 <br>
     */
    void setSourcetype(Integer sourcetype);

    /**
     * getAccount: 账号 <br>
     */
    String getAccount();

    /**
     * setAccount: 账号 <br>
     */
    void setAccount(String account);

    /**
     * getPassword: 密码 <br>
     */
    String getPassword();

    /**
     * setPassword: 密码 <br>
     */
    void setPassword(String password);

    /**
     * getTotalamt: 总金额 <br>
     */
    Integer getTotalamt();

    /**
     * setTotalamt: 总金额 <br>
     */
    void setTotalamt(Integer totalamt);

    /**
     * getAmt: 可用金额 <br>
     */
    Integer getAmt();

    /**
     * setAmt: 可用金额 <br>
     */
    void setAmt(Integer amt);

    /**
     * getReamt: 冻结金额 <br>
     */
    Integer getReamt();

    /**
     * setReamt: 冻结金额 <br>
     */
    void setReamt(Integer ReAmt);

    /**
     * getAccountversion: 乐观锁 <br>
     */
    Long getAccountversion();

    /**
     * setAccountversion: 乐观锁 <br>
     */
    void setAccountversion(Long accountversion);

    /**
     * getTotalreamt: 累计金额 <br>
     */
    Integer getTotalreamt();

    /**
     * setTotalreamt: 累计金额 <br>
     */
    void setTotalreamt(Integer totalreamt);

    /**
     * getTotalcoupon: 累计积分 <br>
     */
    Integer getTotalcoupon();

    /**
     * setTotalcoupon: 累计积分 <br>
     */
    void setTotalcoupon(Integer totalcoupon);
}
