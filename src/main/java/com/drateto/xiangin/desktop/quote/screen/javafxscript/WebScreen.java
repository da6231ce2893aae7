/*
 * Shows a page, built from a VMFilePath and optional params, in a WebView and ties it to a
 * JavaFxScript bridge. All wiring happens in onAttach, which takes the stage from the view's
 * scene, so the view must already sit in a shown window. A loading indicator stays up from each
 * load's start until it succeeds, fails or is cancelled. Popups never get a window; their URL goes
 * to the system browser.
 */
package com.drateto.xiangin.desktop.quote.screen.javafxscript;

import com.drateto.xiangin.desktop.quote.AppUtils;
import com.drateto.xiangin.desktop.quote.screen.cons.VMFilePath;
import com.drateto.xiangin.mvp.AbsAnchorPaneContentView;
import com.drateto.ymf.util.Tools;

import java.util.Map;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.fxml.FXML;
import javafx.scene.web.PopupFeatures;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import netscape.javascript.JSObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebScreen extends AbsAnchorPaneContentView<IWebScreenView,WebScreenPresenter> implements IWebScreenView{
	
	private static final Logger log=LoggerFactory.getLogger(WebScreen.class);
	
	@FXML
	private WebView webView;

	private final VMFilePath vmPath;
	private final Map<?,?> vmParams;
	private final JavaFxScript fxScript; 
	
	public WebScreen(VMFilePath path) {
		this(path,null,null);
	}
	
	public WebScreen(VMFilePath path,Map<?,?> params) {
		this(path,params,null);
	}
	
	public WebScreen(VMFilePath path,JavaFxScript fxScript) {
		this(path,null,fxScript);
	}
	
	public WebScreen(VMFilePath path,Map<?,?> params,JavaFxScript fxScript) {
		super("webScreen.fxml");
		this.vmPath=path;
		this.vmParams=params;
		// With no bridge given, a plain JavaFxScript is used; a subclass such as
		// RechargeJavaScript can be passed instead.
		this.fxScript=fxScript==null?new JavaFxScript():fxScript;
	}
	
	@Override
	public void onAttach() {
		presenter=new WebScreenPresenter();
		presenter.attachView(this);
		
		WebEngine webEngine=webView.getEngine();
		fxScript.setStage((Stage)getScene().getWindow());
		fxScript.setWebEngine(webEngine);
		String url=vmPath.getFullPath(true,vmParams);
		
		webEngine.load(url);

		showLoading();

		webEngine.getLoadWorker().stateProperty().addListener(
				(observable, oldState, newState) -> {
					if (newState == Worker.State.RUNNING) {
						log.debug("webView.正在加载:"+webEngine.getLocation());
						showLoading();
					} else if (newState == Worker.State.SUCCEEDED) {
						hideLoading();
						log.debug("webView.加载成功:"+webEngine.getLocation());
						// Expose the script bridge to the page under both names
						JSObject win = (JSObject) webEngine.executeScript("window");
						win.setMember("javafx", fxScript);
						// Both members are set again after every successful load, since each new
						// page brings a fresh window object.
						win.setMember("javafxScript", fxScript);
					} else if (newState == Worker.State.FAILED || newState == Worker.State.CANCELLED) {
						log.debug("webView.加载"+newState+" :"+webEngine.getLocation());
						hideLoading();
					}
				});
		
		// Every confirm() in the page is answered true. alert() text is only logged, and
		// showConfirm's result is ignored.
		webEngine.setConfirmHandler(message->true);

		webEngine.setOnAlert(event -> {
			showConfirm(event.getData());
		});
		
		// Popups load into a separate engine; their location is opened in the system browser instead
		WebEngine popupWebEngine=new WebEngine();
		popupWebEngine.locationProperty().addListener((observable,oldValue,newValue)->{
			if(Tools.string.isNotEmpty(newValue)) {
				Platform.runLater(()->{
					// Clearing the engine afterwards lets a later popup to the same URL change the
					// location again and reach this listener.
					popupWebEngine.loadContent("");
				});
				AppUtils.tryOpenXianginUrlInBrowser(newValue);
			}
		});
				
		// Every popup reuses the one hidden engine above.
		webEngine.setCreatePopupHandler((PopupFeatures p)-> popupWebEngine);
	}
	
	private boolean showConfirm(String param) {
		log.debug(param);
		return true;
	}

	@Override
	public String getTitle() {
		return "想印小助手";
	}

	@Override
	public boolean isResizable() {
		return false;
	}
}
