/*
 * Bridge object that page JavaScript calls into. WebScreen gives it the window's stage and web
 * engine in onAttach, and after each successful load sets it on the page's window. It opens URLs
 * in the system browser, and a too-long GET URL first becomes a server-side jump. It also shows an
 * uploader dialog whose result goes back into the page, closes the window and shows the owner's
 * order list. updateMedia and closeWindow need setWebEngine and setStage called first.
 */
package com.drateto.xiangin.desktop.quote.screen.javafxscript;

import com.drateto.xiangin.desktop.quote.AppUtils;
import com.drateto.xiangin.desktop.quote.screen.cons.VMFilePath;
import com.drateto.xiangin.desktop.quote.screen.main.MainScreen;
import com.drateto.xiangin.desktop.quote.screen.uploaderdialog.UploaderDialogEvent;
import com.drateto.xiangin.desktop.quote.screen.uploaderdialog.UploaderDialogScreen;
import com.drateto.ymf.util.Tools;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.web.WebEngine;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaFxScript {
	
	private static final Logger log=LoggerFactory.getLogger(JavaFxScript.class);
	private Stage stage;
	private WebEngine webEngine;
	
	void setStage(Stage stage) {
		this.stage=stage;
	}
	
	protected Stage getStage() {
		return this.stage;
	}
	
	void setWebEngine(WebEngine webEngine) {
		this.webEngine=webEngine;
	}
	
	protected WebEngine getWebEngine() {
		return this.webEngine;
	}
	
	public String getRuntime() {
		return "javafx";
	}
	
	/**
	 * 
	 * @param pars Query形式的参数串 即"abc=123&did=456"
	 */
	public void openWindow(String uri,String pars) {
		try {
			String originURL=uri;
			String decodeURL=uri;
			if(Tools.string.isNotEmpty(pars)) {
				int idx=uri.indexOf('?');
				// Pars join with '&' when uri has a '?' past its first character, else with '?':
				// "x" plus "a=1" gives "x?a=1", and "x?b=2" plus "a=1" gives "x?b=2&a=1".
				originURL=uri+(idx>0?"&":"?")+pars;
				
				decodeURL=originURL;
				// Pars are decoded only when a '%' sits after their first character. decodeURL is
				// used only on the long path, where createJumpURL url-encodes its argument itself.
				if(pars.indexOf('%')>0) {	
					decodeURL=uri+(idx>0?"&":"?")+Tools.encode.utf8UrlDecode(pars);
				}
			}
			
			if(!originURL.startsWith("http://") && !originURL.startsWith("https://") && !originURL.startsWith("www.")) {
				originURL=AppUtils.getContextPathFull(originURL,true);
				decodeURL=AppUtils.getContextPathFull(decodeURL,true);
			}
			
			if(originURL.length()>2048) {
				log.info("Get请求URL超2048,使用缓存2次请求:"+originURL);
				// Runs on the JavaFX thread once the server returns a jump id, and opens the
				// Get2PostScreen page carrying that id instead of the long URL.
				Get2Post.createJumpURL(decodeURL, (jumpId)->{
					Map<Object,Object> params=Tools.map.createMap("jumpid", jumpId);
					String jump=VMFilePath.Get2PostScreen.getFullPath(true,params);
					AppUtils.openUrlInBrowser(jump);
					log.debug("访问跳转:"+jump);
				});
				
			}else {
				AppUtils.openUrlInBrowser(originURL);
				log.debug("访问:"+originURL);
			}
			
		} catch (IOException e) {
			log.error("访问出错了:",e);
			AppUtils.showMessage(Alert.AlertType.ERROR, "访问出错了:"+e.getMessage());
		}
	}
	
	// Escapes text placed inside a single-quoted JavaScript string literal
	private static String escapeJs(String s) {
		if(s==null) {
			return null;
		}
		// Backslashes are doubled first, so the ones added before quotes are not doubled again:
		// a'b becomes a\'b.
		return s.replace("\\","\\\\").replace("'","\\'").replace("\r","\\r").replace("\n","\\n");
	}
	
	public void updateMedia(Object pars) {
		log.debug(pars==null?"null":pars.toString());
		UploaderDialogScreen uploaderScreen = new UploaderDialogScreen();
		uploaderScreen.setOnOk(dialogEvent -> {
			UploaderDialogEvent event = (UploaderDialogEvent) dialogEvent;
			String uploadedFileKey = event.getUploadedFileKey();
			File file=event.getUploadFile();
			// pars is only logged. On OK, the page's window.uploadCallback gets the uploaded key
			// and the file's name.
			String script = String.format("window.uploadCallback('%s', '%s')", escapeJs(uploadedFileKey),escapeJs(file.getName()));
			webEngine.executeScript(script);
		});
		
		AppUtils.showDialog(uploaderScreen, "上传印刷文件");
	}

	public void closeWindow() {
		Window parent=AppUtils.getParentStage(stage);
		if(parent!=null) {
			// A close-request event is fired only when the stage has a parent window.
			stage.fireEvent(new WindowEvent(stage,WindowEvent.WINDOW_CLOSE_REQUEST));
		}
	}
	
	public void showOrderList() {
		MainScreen mainScreen=getMainScreen();
		if(mainScreen==null) {
			return ;
		}
		mainScreen.doShowOrderListPane();
	}
	
	/**
	 * Uses the owner's scene if there is one, else the stage's own, and returns the root only when
	 * it is a MainScreen.
	 */
	private MainScreen getMainScreen() {
		Window owner=AppUtils.getParentStage(stage);
		Scene scene;
		if(owner!=null) {
			scene=owner.getScene();
		}else {
			scene=stage.getScene();
		}
		
		Parent root=scene.getRoot();
		if(root instanceof MainScreen) {
			return (MainScreen)root;
		}else {
			return null;
		}
	}
	
}
