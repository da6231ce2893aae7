package com.drateto.xiangin.desktop.quote.screen.javafxscript;

import com.drateto.xiangin.desktop.quote.AppUtils;
import com.drateto.xiangin.desktop.quote.api.ApiClient;
import com.drateto.xiangin.desktop.quote.api.JsonResultFlatFunc;
import com.drateto.ymf.util.Tools;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javafx.scene.control.Alert;

import rx.functions.Action1;
import rx.schedulers.JavaFxScheduler;
import rx.schedulers.Schedulers;

/**
 * Turns a GET url too long for the browser into a POST, either through a server relay or a local
 * auto-submitting form page.
 */
class Get2Post{
	private static final String  CRLF="\r\n";
	private static final String HTML_HEAD = "<!DOCTYPE HTML>"+CRLF+"<html>"+CRLF+"<head>"+CRLF+"<meta charset=\"utf-8\"> "+CRLF+"</head>"+CRLF+"<body>"+CRLF;
	private static final String HTML_FOOTER = "  <script type=\"text/javascript\">"+CRLF+"    document.forms[0].submit();"+CRLF+"  </script>"+CRLF+" </BODY>"+CRLF+"</HTML>"+CRLF;
	
	/**
	 * The server call runs on the io scheduler, and its data reaches ac on the JavaFX thread, so
	 * ac may touch the UI. A failed call is shown to the user instead.
	 */
	protected static void createJumpURL(String url,Action1<String> ac) throws IOException {
		String target=Tools.encode.utf8UrlEncode(url);
		// A success of false counts as a failure too, so no jump is opened without an id.
		ApiClient.get().get2PostScreen(target).flatMap(new JsonResultFlatFunc<String>()).subscribeOn(Schedulers.io())
			.observeOn(JavaFxScheduler.getInstance())
			.subscribe(ac, throwable -> AppUtils.showMessage(Alert.AlertType.ERROR, "访问出错了:" + throwable.getMessage()));
		
	}
	
	/**
	 * Fills params with the query pairs of url and returns the part before '?'. The url is expected
	 * to hold a '?' and an '=' in every pair. Values stay url-encoded, and a repeated name keeps
	 * its last value.
	 */
	private static String getAction(String url,Map<String,String> params) {
		int idx=url.indexOf('?');
		String target=url.substring(0,idx);
		String pars=url.substring(idx+1);
		String[] parval =pars.split("&");
		for(String pv:parval) {
			String[] pvs=pv.split("=");
			params.put(pvs[0], pvs[1]);
		}
		return target;
	}
	
	// Escapes text placed inside a double-quoted HTML attribute
	private static String escapeAttr(String s) {
		if(s==null) {
			return null;
		}
		// The '&' must be replaced first, or the entities added after it would be escaped a second
		// time.
		return s.replace("&","&amp;").replace("\"","&quot;").replace("<","&lt;").replace(">","&gt;");
	}
	
	/**
	 * Writes a page holding a single form, which the footer script submits on load. Each query
	 * pair becomes a hidden field, in HashMap order. The file is overwritten on every call, and
	 * its absolute path is returned.
	 */
	protected static String createJumpHtml(String url) throws IOException {
		Map<String,String> params=new HashMap<>();
		String action=getAction(url,params);
		StringBuilder body=new StringBuilder();
		body.append("<!-- saved from url=(0023)").append(action).append(" --> ").append(CRLF);
		body.append(HTML_HEAD);
		body.append("   <form method=\"post\" action=\"").append(escapeAttr(action)).append("\">").append(CRLF);
		Iterator<Entry<String, String>> it=params.entrySet().iterator();
		while(it.hasNext()) {
			Entry<String,String> pv=it.next();
			body.append("<input type=\"hidden\" name=\"")
			.append(escapeAttr(pv.getKey()))
			.append("\" value=\"")
			.append(escapeAttr(pv.getValue()))
			.append("\">")
			.append(CRLF);
		}
		body.append("</form>").append(CRLF);
		body.append(HTML_FOOTER);
		String html=body.toString();
		 File f=new File(Tools.env.getRootPath()+"temp", "fxjump.html");
		 if(!f.getParentFile().exists())
			 f.getParentFile().mkdirs();
		 String fs=f.getAbsolutePath();
		 Tools.file.fileWriteText(fs, html, "UTF-8");
		return fs;
	}
}
