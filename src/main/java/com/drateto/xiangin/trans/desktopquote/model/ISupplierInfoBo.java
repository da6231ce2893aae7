package com.drateto.xiangin.trans.desktopquote.model;

import com.drateto.xiangin.trans.IBaseBo;

import java.util.Date;

/**
 * A supplier record. Ftpsite, website and webpwd together form one set of ftp access data, per
 * their own docs. Addressid is a string id kept apart from the free-text address and region.
 * Signed is an Integer status code and sequence an Integer order number. Both are boxed types, so
 * they may be null.
 */
public interface ISupplierInfoBo extends IBaseBo {

    /**
     * getCode: 编码 <br>
     */
    String getCode();

    /**
     * setCode: 编码 <br>
     */
    void setCode(String code);

    /**
     * getName: 名称 <br>
     */
    String getName();

    /**
     * setName: 名称 <br>
     */
    void setName(String name);

    /**
     * getLinkman: 联系人 <br>
     */
    String getLinkman();

    /**
     * setLinkman: 联系人 <br>
     */
    void setLinkman(String linkman);

    /**
     * getPhone: 手机 <br>
     */
    String getPhone();

    /**
     * setPhone: 手机 <br>
     */
    void setPhone(String phone);

    /**
     * getTel: 电话 <br>
     */
    String getTel();

    /**
     * setTel: 电话 <br>
     */
    void setTel(String tel);

    /**
     * getAddress: 地址 <br>
     */
    String getAddress();

    /**
     * setAddress: 地址 <br>
     */
    void setAddress(String address);

    /**
     * getRegion: 区域 <br>
     */
    String getRegion();

    /**
     * setRegion: 区域 <br>
     */
    void setRegion(String region);

    /**
     * getRegdate: 注册时间 <br>
     */
    Date getRegdate();

    /**
     * setRegdate: 注册时间 <br>
     */
    void setRegdate(Date regdate);

    /**
     * getAddressid: 地址id <br>
     */
    String getAddressid();

    /**
     * setAddressid: 地址id <br>
     */
    void setAddressid(String addressid);

    /**
     * getAllotcode: 调拨编码 <br>
     */
    String getAllotcode();

    /**
     * setAllotcode: 调拨编码 <br>
     */
    void setAllotcode(String allotcode);

    /**
     * getSequence: 顺序号 <br>
     */
    Integer getSequence();

    /**
     * setSequence: 顺序号 <br>
     */
    void setSequence(Integer sequence);

    /**
     * getFtpsite: 供应商ftp地址 <br>
     */
    String getFtpsite();

    /**
     * setFtpsite: 供应商ftp地址 <br>
     */
    void setFtpsite(String ftpsite);

    /**
     * getWebsite: ftp登录名 <br>
     */
    String getWebsite();

    /**
     * setWebsite: ftp登录名 <br>
     */
    void setWebsite(String website);

    /**
     * getWebpwd: ftp密码 <br>
     */
    String getWebpwd();

    /**
     * setWebpwd: ftp密码 <br>
     */
    void setWebpwd(String webpwd);

    /**
     * getBank: 开户行 <br>
     */
    String getBank();

    /**
     * setBank: 开户行 <br>
     */
    void setBank(String bank);

    /**
     * getBankAccount: 银行账号 <br>
     */
    String getBankAccount();

    /**
     * setBankAccount: 银行账号 <br>
     */
    void setBankAccount(String bankAccount);

    /**
     * getSigned: 状态 <br>
     */
    Integer getSigned();

    /**
     * setSigned: 状态 <br>
     */
    void setSigned(Integer signed);

    /**
     * getNotSupportedPay: 支付方式 <br>
     */
    String getNotSupportedPay();

    /**
     * setNotSupportedPay: 支付方式 <br>
     */
    void setNotSupportedPay(String notSupportedPay);
}
