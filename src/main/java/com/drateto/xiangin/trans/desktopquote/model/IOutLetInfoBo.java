package com.drateto.xiangin.trans.desktopquote.model;

import com.drateto.xiangin.trans.IBaseBo;

import java.util.Date;

/**
 * An outlet record. Customer, officer and pioneer are each held twice, as a display name and as a
 * string id, and nothing here keeps each pair in step. The balance in amtCache is a String, unlike
 * the Integer amounts of IPayAccountBo, so it must be parsed before any arithmetic. Latitude and
 * longitude share one string whose format is not fixed here. Review is a boxed Integer status code
 * and may be null. Roadcode is a separate field from code.
 */
public interface IOutLetInfoBo extends IBaseBo {
    String getRoadcode();

    void setRoadcode(String roadcode);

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
     * getEmail: 电子邮箱 <br>
     */
    String getEmail();

    /**
     * setEmail: 电子邮箱 <br>
     */
    void setEmail(String email);

    /**
     * getCustomer: 业务关系人单位 <br>
     */
    String getCustomer();

    /**
     * setCustomer: 业务关系人单位 <br>
     */
    void setCustomer(String customer);

    /**
     * getQq: QQ号码 <br>
     */
    String getQq();

    /**
     * setQq: QQ号码 <br>
     */
    void setQq(String qq);

    /**
     * getReview: 审核状态 <br>
     */
    Integer getReview();

    /**
     * setReview: 审核状态 <br>
     */
    void setReview(Integer review);

    /**
     * getAddressid: 地址id <br>
     */
    String getAddressid();

    /**
     * setAddressid: 地址id <br>
     */
    void setAddressid(String addressid);

    /**
     * getCustomerid: 业务关系人单位id <br>
     */
    String getCustomerid();

    /**
     * setCustomerid: 业务关系人单位id <br>
     */
    void setCustomerid(String customerid);

    /**
     * getOfficerid: 业务操作人账号id <br>
     */
    String getOfficerid();

    /**
     * setOfficerid: 业务操作人账号id <br>
     */
    void setOfficerid(String officerid);

    /**
     * getOfficername: 业务操作人姓名 <br>
     */
    String getOfficername();

    /**
     * setOfficername: 业务操作人姓名 <br>
     */
    void setOfficername(String officername);

    /**
     * getRegdate: 注册时间 <br>
     */
    Date getRegdate();

    /**
     * setRegdate: 注册时间 <br>
     */
    void setRegdate(Date regdate);

    /**
     * getLatitlongi: 经纬度 <br>
     */
    String getLatitlongi();

    /**
     * setLatitlongi: 经纬度 <br>
     */
    void setLatitlongi(String latitlongi);

    /**
     * getAmtCache: 余额 <br>
     */
    String getAmtCache();

    /**
     * setAmtCache: 余额 <br>
     */
    void setAmtCache(String amtCache);

    /**
     * getDescribeName: 水单描述 <br>
     */
    String getDescribeName();

    /**
     * setDescribeName: 水单描述 <br>
     */
    void setDescribeName(String describeName);

    /**
     * getRemark: 备注 <br>
     */
    String getRemark();

    /**
     * setRemark: 备注 <br>
     */
    void setRemark(String remark);

    /**
     * getPioneername: 开发人员名字 <br>
     */
    String getPioneername();

    /**
     * setPioneername: 开发人员名字 <br>
     */
    void setPioneername(String pioneername);

    /**
     * getPioneerid: 开发人员id <br>
     */
    String getPioneerid();

    /**
     * setPioneerid: 开发人员id <br>
     */
    void setPioneerid(String pioneerid);

    /**
     * getNotSupportedPay: 支付方式 <br>
     */
    String getNotSupportedPay();

    /**
     * setNotSupportedPay: 支付方式 <br>
     */
    void setNotSupportedPay(String notSupportedPay);
}
