/*
 * Holds the outcome of a price calculation: sale and cost price as primitive ints, a text log of
 * the calculation, an optional design fee and the SupplierInfoVo quote behind it.
 */
package com.drateto.xiangin.desktop.quote.model.goods;

import com.drateto.xiangin.desktop.quote.model.SupplierInfoVo;

public class CalculatePrice {

	/**
	 * 销售价格
	 */
	private int price;
	/**
	 * 成本价格
	 */
	private int costprice;
	/**
	 * 计算过程
	 */
	private String logfile;
	
	private Integer designfee;
	/**
	 * 报价
	 */
	private SupplierInfoVo quoteInfoBo;
	
	/**
	 * Sets only the two prices. For example, new CalculatePrice(1200, 800) leaves logfile,
	 * designfee and quoteInfoBo null, while the no-argument constructor leaves both prices at 0.
	 */
	public CalculatePrice(int price, int costprice) {
		this.price = price;
		this.costprice = costprice;
	}
	
	public CalculatePrice() {
	}

	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public String getLogfile() {
		return logfile;
	}
	public void setLogfile(String logfile) {
		this.logfile = logfile;
	}

	public int getCostprice() {
		return costprice;
	}

	public SupplierInfoVo getQuoteInfoBo() {
		return quoteInfoBo;
	}

	public void setQuoteInfoBo(SupplierInfoVo quoteInfoBo) {
		this.quoteInfoBo = quoteInfoBo;
	}

	public void setCostprice(int costprice) {
		this.costprice = costprice;
	}

	public Integer getDesignfee() {
		return designfee;
	}

	public void setDesignfee(Integer designfee) {
		this.designfee = designfee;
	}

}
