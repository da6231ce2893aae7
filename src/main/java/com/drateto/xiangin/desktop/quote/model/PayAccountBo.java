/*
 * Carries one payment account record tied to a source id and source type, with its account
 * credentials, amount totals and a version number. It extends BaseBo and satisfies IPayAccountBo
 * with plain accessors that store and return values unchanged.
 */
package com.drateto.xiangin.desktop.quote.model;

import com.drateto.xiangin.trans.desktopquote.model.IPayAccountBo;
import com.drateto.ymf.orm.core.BaseBo;

public class PayAccountBo extends BaseBo implements IPayAccountBo {

	/**
	 * Fixed at 1L, so serialized instances stay readable only while this value and the field
	 * layout remain compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String sourceid; // 对应的来源ID
	private Integer sourcetype; // 来源类型
	private String account;
	private String password;
	/**
	 * All amounts are boxed Integers, so an unset amount reads null, and unboxing it for
	 * arithmetic throws NullPointerException.
	 */
	private Integer totalamt; // 总金额
	private Integer amt; // 实际金额
	private Integer reamt; // 退款金额
	private Integer totalreamt; // 总退款金额
	private Integer totalcoupon; // 总优惠额
	private Long accountversion; // 并发控制

	@Override
	public String getSourceid() {
		return sourceid;
	}
	@Override
	public void setSourceid(String sourceid) {
		this.sourceid = sourceid;
	}
	@Override
	public Integer getSourcetype() {
		return sourcetype;
	}
	@Override
	public void setSourcetype(Integer sourcetype) {
		this.sourcetype = sourcetype;
	}
	@Override
	public String getAccount() {
		return account;
	}
	@Override
	public void setAccount(String account) {
		this.account = account;
	}
	@Override
	public String getPassword() {
		return password;
	}
	@Override
	public void setPassword(String password) {
		this.password = password;
	}
	@Override
	public Integer getTotalamt() {
		return totalamt;
	}
	@Override
	public void setTotalamt(Integer totalamt) {
		this.totalamt = totalamt;
	}
	@Override
	public Integer getAmt() {
		return amt;
	}
	@Override
	public void setAmt(Integer amt) {
		this.amt = amt;
	}
	@Override
	public Integer getReamt() {
		return reamt;
	}
	@Override
	public Integer getTotalreamt() {
		return totalreamt;
	}
	@Override
	public void setTotalreamt(Integer totalreamt) {
		this.totalreamt = totalreamt;
	}
	@Override
	public Integer getTotalcoupon() {
		return totalcoupon;
	}
	@Override
	public void setTotalcoupon(Integer totalcoupon) {
		this.totalcoupon = totalcoupon;
	}
	/**
	 * Declared apart from getReamt, but reads and writes the same reamt field.
	 */
	@Override
	public void setReamt(Integer reamt) {
		this.reamt = reamt;
	}
	@Override
	public Long getAccountversion() {
		return accountversion;
	}
	@Override
	public void setAccountversion(Long accountversion) {
		this.accountversion = accountversion;
	}

}
