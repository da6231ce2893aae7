/*
 * Stores an outlet record as plain properties: each getter returns its field and each setter
 * stores its argument, with no checks, conversion or defaults, so a field absent from the source
 * stays null. Every accessor implements IOutLetInfoBo, so callers can work through that interface.
 */
package com.drateto.xiangin.desktop.quote.model;

import com.drateto.xiangin.trans.desktopquote.model.IOutLetInfoBo;
import com.drateto.ymf.orm.core.BaseBo;

import java.util.Date;

/**
 * The outlet of the logged-in user, from the login answer. The main window shows its name, and
 * addressid picks the starting address of the quote form.
 */
public class OutLetInfoBo extends BaseBo implements IOutLetInfoBo {

	/**
	 * Set explicitly so Java serialization does not derive a version from the class's members,
	 * which would change with any added field and reject instances written before.
	 */
	private static final long serialVersionUID = 1L;

	private String roadcode;
	private String code;
	private String name;
	private String linkman;
	private String phone;
	private String tel;
	private String email;
	private String customer;
	private String qq;
	/**
	 * Boxed, so a record without a review value leaves it null rather than 0; unboxing it without
	 * a check throws a NullPointerException.
	 */
	private Integer review;
	private String addressid;
	private String customerid;
	private String officerid;
	private String officername;
	/**
	 * When read with DateTypeAdapter, this accepts epoch milliseconds or a date text, and an empty
	 * string leaves it null.
	 */
	private Date regdate;
	private String latitlongi;
	private String amtCache;
	private String describeName;
	private String remark;
	private String pioneername;
	private String pioneerid;
	private String notSupportedPay;

	@Override
	public String getRoadcode() {
		return roadcode;
	}
	@Override
	public void setRoadcode(String roadcode) {
		this.roadcode = roadcode;
	}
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
	public String getEmail() {
		return email;
	}
	@Override
	public void setEmail(String email) {
		this.email = email;
	}
	@Override
	public String getCustomer() {
		return customer;
	}
	@Override
	public void setCustomer(String customer) {
		this.customer = customer;
	}
	@Override
	public String getQq() {
		return qq;
	}
	@Override
	public void setQq(String qq) {
		this.qq = qq;
	}
	/**
	 * Returns null when unset; callers comparing it with a number must test for null first.
	 */
	@Override
	public Integer getReview() {
		return review;
	}
	@Override
	public void setReview(Integer review) {
		this.review = review;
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
	public String getCustomerid() {
		return customerid;
	}
	@Override
	public void setCustomerid(String customerid) {
		this.customerid = customerid;
	}
	@Override
	public String getOfficerid() {
		return officerid;
	}
	@Override
	public void setOfficerid(String officerid) {
		this.officerid = officerid;
	}
	@Override
	public String getOfficername() {
		return officername;
	}
	@Override
	public void setOfficername(String officername) {
		this.officername = officername;
	}
	/**
	 * Returns the stored Date object itself, so changing it through setTime changes this record
	 * too.
	 */
	@Override
	public Date getRegdate() {
		return regdate;
	}
	/**
	 * Keeps the caller's Date object, not a copy, so later changes the caller makes to it show
	 * here.
	 */
	@Override
	public void setRegdate(Date regdate) {
		this.regdate = regdate;
	}
	@Override
	public String getLatitlongi() {
		return latitlongi;
	}
	@Override
	public void setLatitlongi(String latitlongi) {
		this.latitlongi = latitlongi;
	}
	@Override
	public String getAmtCache() {
		return amtCache;
	}
	@Override
	public void setAmtCache(String amtCache) {
		this.amtCache = amtCache;
	}
	@Override
	public String getDescribeName() {
		return describeName;
	}
	@Override
	public void setDescribeName(String describeName) {
		this.describeName = describeName;
	}
	@Override
	public String getRemark() {
		return remark;
	}
	@Override
	public void setRemark(String remark) {
		this.remark = remark;
	}
	@Override
	public String getPioneername() {
		return pioneername;
	}
	@Override
	public void setPioneername(String pioneername) {
		this.pioneername = pioneername;
	}
	@Override
	public String getPioneerid() {
		return pioneerid;
	}
	@Override
	public void setPioneerid(String pioneerid) {
		this.pioneerid = pioneerid;
	}
	@Override
	public String getNotSupportedPay() {
		return notSupportedPay;
	}
	@Override
	public void setNotSupportedPay(String notSupportedPay) {
		this.notSupportedPay = notSupportedPay;
	}

}
