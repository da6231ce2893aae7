/*
 * Stores a supplier record as plain properties; each getter returns its field and each setter
 * stores its argument with no checks, so absent values stay null. The accessors from code through
 * notSupportedPay carry @Override for ISupplierInfoBo, while the later ones, from headurl on,
 * carry none. The category list is the only nested value and is held as given.
 */
package com.drateto.xiangin.desktop.quote.model;

import com.drateto.xiangin.desktop.quote.model.goods.GoodsCategoryBO;
import com.drateto.xiangin.trans.desktopquote.model.ISupplierInfoBo;
import com.drateto.ymf.orm.core.BaseBo;

import java.util.Date;
import java.util.List;

/**
 * The supplier a price was quoted by, as a price row shows it. signed is a {@link SignedType}
 * code.
 */
public class SupplierInfoVo extends BaseBo implements ISupplierInfoBo {

	/**
	 * Explicit serial version, so Java serialization does not derive one from the members and
	 * reject instances stored before a compatible change.
	 */
	private static final long serialVersionUID = 1L;

	private String code;
	private String name;
	private String linkman;
	private String phone;
	private String tel;
	private String address;
	private String region;
	/**
	 * The same Date object is kept and returned, never copied, so a change made through either
	 * reference shows in the record.
	 */
	private Date regdate;
	private String addressid;
	private String allotcode;
	/**
	 * Boxed, so an unset sequence is null; sorting by it must handle null first.
	 */
	private Integer sequence;
	private String ftpsite;
	private String website;
	private String webpwd;
	private String bank;
	private String bankAccount;
	/**
	 * Null when no code was given, so compare it with a SignedType code only after a null check,
	 * since unboxing null throws.
	 */
	private Integer signed;
	private String notSupportedPay;
	private String headurl; // 头像
	private String qq;
	/**
	 * Boxed like ordercount below, so a supplier without a score or count has null here, not 0.
	 */
	private Integer server; // 服务评分
	private Integer ordercount; // 成交次数
	private String remark;
	private List<GoodsCategoryBO> supportCategorys; // 支持的产品类目

	@Override
	public String getCode() {
		return code;
	}
	@Override
	public void setCode(String code) {
		this.code = code;
	}
	@Override
	public String getName() {
		return name;
	}
	@Override
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public String getLinkman() {
		return linkman;
	}
	@Override
	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}
	@Override
	public String getPhone() {
		return phone;
	}
	@Override
	public void setPhone(String phone) {
		this.phone = phone;
	}
	@Override
	public String getTel() {
		return tel;
	}
	@Override
	public void setTel(String tel) {
		this.tel = tel;
	}
	@Override
	public String getAddress() {
		return address;
	}
	@Override
	public void setAddress(String address) {
		this.address = address;
	}
	@Override
	public String getRegion() {
		return region;
	}
	@Override
	public void setRegion(String region) {
		this.region = region;
	}
	@Override
	public Date getRegdate() {
		return regdate;
	}
	@Override
	public void setRegdate(Date regdate) {
		this.regdate = regdate;
	}
	@Override
	public String getAddressid() {
		return addressid;
	}
	@Override
	public void setAddressid(String addressid) {
		this.addressid = addressid;
	}
	@Override
	public String getAllotcode() {
		return allotcode;
	}
	@Override
	public void setAllotcode(String allotcode) {
		this.allotcode = allotcode;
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
	public String getFtpsite() {
		return ftpsite;
	}
	@Override
	public void setFtpsite(String ftpsite) {
		this.ftpsite = ftpsite;
	}
	@Override
	public String getWebsite() {
		return website;
	}
	@Override
	public void setWebsite(String website) {
		this.website = website;
	}
	@Override
	public String getWebpwd() {
		return webpwd;
	}
	@Override
	public void setWebpwd(String webpwd) {
		this.webpwd = webpwd;
	}
	@Override
	public String getBank() {
		return bank;
	}
	@Override
	public void setBank(String bank) {
		this.bank = bank;
	}
	@Override
	public String getBankAccount() {
		return bankAccount;
	}
	@Override
	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}
	@Override
	public Integer getSigned() {
		return signed;
	}
	@Override
	public void setSigned(Integer signed) {
		this.signed = signed;
	}
	@Override
	public String getNotSupportedPay() {
		return notSupportedPay;
	}
	@Override
	public void setNotSupportedPay(String notSupportedPay) {
		this.notSupportedPay = notSupportedPay;
	}
	public String getHeadurl() {
		return headurl;
	}
	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}
	public String getQq() {
		return qq;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	public Integer getServer() {
		return server;
	}
	public void setServer(Integer server) {
		this.server = server;
	}
	public Integer getOrdercount() {
		return ordercount;
	}
	public void setOrdercount(Integer ordercount) {
		this.ordercount = ordercount;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	/**
	 * Returns the held list itself, so adding or removing through it changes this supplier; it is
	 * null unless a list was set.
	 */
	public List<GoodsCategoryBO> getSupportCategorys() {
		return supportCategorys;
	}
	public void setSupportCategorys(List<GoodsCategoryBO> supportCategorys) {
		this.supportCategorys = supportCategorys;
	}

}
