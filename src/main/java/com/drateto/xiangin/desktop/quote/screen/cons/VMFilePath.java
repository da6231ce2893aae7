/*
 * Enumerates the web page paths the desktop client can open, each paired with a short description.
 * getFullPath turns an entry into a full URL through AppUtils and appends caller parameters as a
 * URL-encoded query, while getInstance maps a path string back to its constant.
 */
package com.drateto.xiangin.desktop.quote.screen.cons;

import com.drateto.xiangin.desktop.quote.AppUtils;
import com.drateto.ymf.util.Tools;

import java.util.Map;

public enum VMFilePath {
	RechargeScreen("/appproject/desktopquote/rechargeScreen.ac", "充值显示"),
	AllOrderScreen("/appproject/desktopquote/allOrderScreen.ac", "我下的订单"),
	Get2PostScreen("/appproject/desktopquote/get2PostScreen.ac", "get请求转为post"),
	IndexScreen("/appproject/desktopquote/IndexSreen.ac", "首页信息"),
	ShopCart2Screen("/appproject/desktopquote/shopCart2Screen.ac", "购物车"),
	GoodsPayingScreen("/appproject/desktopquote/goodsPayingScreen.ac", "订单支付"),
	RedirectScreen("/appproject/desktopquote/redirectScreen.ac", "页面跳转");

    private final String path;
    private final String text;

    private VMFilePath(final String path,final String text) {
        this.path = path;
        this.text = text;
    }


    public String getPath() {
		return path;
	}

	public String getText() {
		return text;
	}

	/**
	 * 将pars映射到该网页的查询中
	 * @param appSessionId
	 * @param pars
	 */
	public String getFullPath(boolean appSessionId, Map<?,?> pars){
		String url=AppUtils.getContextPathFull(this.getPath(), appSessionId);
		if(Tools.map.isEmpty(pars)){
			return url;
		}
		StringBuffer sb=new StringBuffer(url);
		// Uses '&' when the base URL already holds a query, so a base of "/x.ac?s=1" with {a=1}
		// yields "/x.ac?s=1&a=1".
		sb.append(url.indexOf('?')<0?'?':'&');
		for(Map.Entry<?, ?> e: pars.entrySet()){
			// Keys and values are appended url-encoded (UTF-8). Example: "/x.ac" with {a=1,
			// b=/y.ac?c=2} gives "/x.ac?a=1&b=%2Fy.ac%3Fc%3D2".
			sb.append(Tools.encode.utf8UrlEncode(String.valueOf(e.getKey()))).append('=')
				.append(Tools.encode.utf8UrlEncode(String.valueOf(e.getValue()))).append('&');
		}
		// Every pair ends with '&', and pars is non-empty here, so this drops exactly the trailing
		// one.
		sb.deleteCharAt(sb.length()-1);
		return sb.toString();
	}

	public static VMFilePath getInstance(String path) {
		if (Tools.string.isEmpty(path)) {
			return null;
		} else {
			VMFilePath[] paths = VMFilePath.values();
			for (VMFilePath p : paths) {
				// The match ignores case, so "/APPPROJECT/DESKTOPQUOTE/REDIRECTSCREEN.AC" returns
				// RedirectScreen; empty or unmatched input returns null.
				if (p.getPath().equalsIgnoreCase(path)) {
					return p;
				}
			}
		}
		return null;
	}
}
