/*
 * Static helpers shared by the desktop client's JavaFX screens: blocking message and confirm boxes
 * built on MsgBox, URL building against a server address read once from configuration, and setup
 * of undecorated dialog stages. getServerAddress caches the address and web context in static
 * fields, and getContextPathFull and the browser-opening methods read those fields, so it must run
 * before them. openUrlInBrowser likewise needs setApplication to have been called first. Stage
 * setup combines mouse dragging, app icons, View attach and detach on show and hide, and on
 * Windows a native style change. Per-stage state lives in each stage's properties map.
 */
package com.drateto.xiangin.desktop.quote;

import com.google.gson.stream.MalformedJsonException;
import com.sun.javafx.PlatformUtil;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinUser;
import com.drateto.xiangin.desktop.quote.control.dialog.DialogScreen;
import com.drateto.xiangin.desktop.quote.control.msgbox.MsgBox;
import com.drateto.xiangin.desktop.quote.control.msgbox.MsgBoxButtonType;
import com.drateto.xiangin.desktop.quote.control.msgbox.MsgBoxContentType;
import com.drateto.xiangin.desktop.quote.control.msgbox.MsgBoxGraphicType;
import com.drateto.xiangin.desktop.quote.model.Size;
import com.drateto.xiangin.desktop.quote.screen.cons.VMFilePath;
import com.drateto.xiangin.desktop.quote.screen.update.Version;
import com.drateto.xiangin.mvp.FrameView;
import com.drateto.xiangin.mvp.View;
import com.drateto.ymf.YMException;
import com.drateto.ymf.util.Tools;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Application;
import javafx.application.HostServices;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.HttpException;

import rx.observables.JavaFxObservable;

public class AppUtils {

    private final static Logger LOGGER = LoggerFactory.getLogger(AppUtils.class);

    private final static String KEY_SERVER_ADDRESS = "server.address";
    //向Stage添加Property时使用的Key, 用于设定此Stage的父Stage,
    // 用于获取父级以获得父亲上下文(通过获取父Stage的Owner来确定父亲上下文)
    private final static String PROP_PARENT_STAGE = "PROP_PARENT_STAGE";
    //向Stage添加Property时使用的Key, 用于保存Stage是否初始化了切换工具栏显示的事件
    private final static Object PROP_TOOLBAR_TOGGLE = "PROP_TOOLBAR_TOGGLE";
    // Set XianGin Icon for the Application
    private final static String[] APP_ICONS = new String[]{
        "16.png", "24.png", "32.png", "48.png", "64.png",
        "96.png", "128.png", "192.png", "256.png", "384.png"
    };

    /**
     * Win32 minimize-box window style bit, OR-ed into the native window style in
     * initStageToolbarToggle.
     */
    private static final int WS_MINIMIZEBOX = 0x20000;

    /**
     * Filled together with serverContext by the first successful getServerAddress call and reused
     * afterwards; both stay null until then.
     */
    private static String serverAddress;
    private static String serverContext;
    /**
     * Set lazily by getRootPath on first use and never refreshed.
     */
    private static String rootPath;
    /**
     * Set by setApplication at startup; openUrlInBrowser dereferences it.
     */
    private static Application application;

    /**
     * ERROR gets the error graphic and WARNING and INFORMATION share the alert graphic. Any other
     * type leaves the graphic at MsgBox's default. The message goes into the header text, not the
     * content.
     */
    public static void showMessage(String title, Alert.AlertType type, String string) {
        MsgBox msgBox = new MsgBox(MsgBoxContentType.NORMAL);
        switch (type) {
            case ERROR: msgBox.setGraphicType(MsgBoxGraphicType.ERROR);
            break;
            case WARNING:
            case INFORMATION: msgBox.setGraphicType(MsgBoxGraphicType.ALERT);
            break;
        }
        msgBox.setTitle(title);
        msgBox.setHeaderText(string);
        ObservableList<Button> buttons = msgBox.getButtons();
        Button okButton = new Button("确定");
        okButton.setDefaultButton(true);
        // Being both the default and the cancel button, Enter and Escape both close the box.
        okButton.setCancelButton(true);
        okButton.getStyleClass().add(MsgBoxButtonType.GREEN.getStyle());
        okButton.setOnAction(event -> {
            msgBox.close();
        });
        buttons.add(okButton);
        // Blocks the caller until the box is closed.
        msgBox.showAndWait();
    }

    public static void showMessage(Alert.AlertType type, String string) {
        showMessage("温馨提示", type, string);
    }
    public static void showMessage(String string) {
        showMessage("温馨提示", Alert.AlertType.WARNING, string);
    }

    public static void showError(Throwable e) {
        String msg = buildErrorMsg(e);
        showMessage(msg);
    }

    /**
     * Known network, HTTP, JSON and null-pointer exception types map to fixed user-facing text. A
     * YMException with a cause is unwrapped recursively so the cause's type decides; a YMException
     * wrapping a SocketTimeoutException yields the timeout text. Anything else falls back to the
     * exception's own message.
     */
    private static String buildErrorMsg(Throwable e) {
        if (e == null) return "未知错误";
        if (e instanceof UnknownHostException) return "找不到服务器, 请检查网络是否正确";
        if (e instanceof ConnectException) return "服务器连接不上";
        if (e instanceof SocketTimeoutException) return "连接超时";
        if (e instanceof HttpException) return "服务器出现错误";
        if (e instanceof MalformedJsonException) return "服务器出现错误, 数据解析失败";
        if (e instanceof NullPointerException) return "空指针错误";
        if (e instanceof YMException) {
            if (e.getCause() != null) return buildErrorMsg(e.getCause());
        }
        return e.getMessage();
    }

    /**
     * Returns true only when the confirm button was pressed.
     */
    public static boolean showConfirm(MsgBoxGraphicType graphicType,
                                      String headerText, String contentText) {
        MsgBox msgBox = new MsgBox(MsgBoxContentType.NORMAL);
        msgBox.setGraphicType(graphicType);
        msgBox.setHeaderText(headerText);
        msgBox.setContentText(contentText);
        ObservableList<Button> buttons = msgBox.getButtons();

        // Starts false, so closing the box any way other than the confirm button yields false.
        BooleanProperty result = new SimpleBooleanProperty();

        Button okButton = new Button("确定");
        okButton.setDefaultButton(true);
        okButton.getStyleClass().add(MsgBoxButtonType.GREEN.getStyle());
        okButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                result.set(true);
                msgBox.close();
            }
        });
        buttons.add(okButton);

        Button cancelButton = new Button("取消");
        cancelButton.setCancelButton(true);
        cancelButton.getStyleClass().add(MsgBoxButtonType.WHITE.getStyle());
        cancelButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                result.set(false);
                msgBox.close();
            }
        });
        buttons.add(cancelButton);
        msgBox.showAndWait();
        return result.get();
    }

    public static boolean showConfirm(String msg, String subMsg) {
        return showConfirm(MsgBoxGraphicType.ALERT, msg, subMsg);
    }

    public static boolean showConfirm(String msg) {
        return showConfirm(msg, null);
    }

    /**
     * One DropShadow instance is shared by both handlers: it is applied to the event source on
     * mouse enter and cleared on exit.
     */
    public static void setShadow(Node node) {
        DropShadow shadow = new DropShadow();
        node.addEventHandler(MouseEvent.MOUSE_ENTERED, (e) ->
                ((Node) e.getSource()).setEffect(shadow));
        node.addEventHandler(MouseEvent.MOUSE_EXITED, (e) ->
                ((Node) e.getSource()).setEffect(null));
    }


    public static String getServerAddress() {
        // Cached path: once serverAddress is set, configuration is not read again.
        if (Tools.string.isNotEmpty(serverAddress)) {
            return serverAddress + serverContext;
        }
        String ads = Tools.config.getValue(KEY_SERVER_ADDRESS);
        if (Tools.string.isEmpty(ads)) {
            throw new YMException("没有配置服务器地址:" + KEY_SERVER_ADDRESS);
        }
        if(ads.endsWith("/")){
            ads = ads.substring(0, ads.length()-1);
        }
        // The context starts at the first '/' after the scheme's "://", so http and https both
        // work; an address with no path there has an empty context.
        final String SCHEME = "://";
        int idx = ads.indexOf('/', ads.indexOf(SCHEME) + SCHEME.length());
        if (idx > 0) {
            serverAddress = ads.substring(0, idx);
            serverContext = ads.substring(idx);
        } else {
            serverAddress = ads;
            serverContext = "";
        }
        return serverAddress + serverContext;
    }

    /**
     * 获取路径的全地址
     *
     * @param path  路径
     * @param appSessionId 是否需要带上sessionId
     * @param removeContext 是否去掉路径中的基础路径(web-context)
     */
    public static String getContextPathFull(String path, boolean appSessionId, boolean removeContext) {
        StringBuilder rs = new StringBuilder(serverAddress);
        if(path.charAt(0) != '/') {
            path = "/" + path;
        }
        if(removeContext && path.startsWith(serverContext)){
            rs.append(path);
        }else {
            rs.append(serverContext).append(path);
        }
        if (!appSessionId) return rs.toString();
        // Uses '&' when the path already has a query so that the session id and client version
        // extend it: "/a?x=1" gets '&' and "/a" gets '?'.
        rs.append(path.indexOf('?') > 0 ? '&' : '?');
        rs.append(Session.KEY_SESSIONID).append('=').append(Session.getSessionId());
        rs.append('&').append(Session.KEY_CLIENTVER).append('=').append(Version.VERSION);
        return rs.toString();
    }

    /**
     * 获取路径的全地址
     *
     * @param path  路径
     * @param appSessionId 是否需要带上sessionId
     */
    public static String getContextPathFull(String path, boolean appSessionId) {
        return getContextPathFull(path, appSessionId, true);
    }

    /**
     * 获取运行时vm目录
     * @param file 此路径是vm目录下的子目录或文件
     */
    public static String getRootPath(String file) {
        // The root path is resolved and URL-decoded once, then cached.
        if(rootPath == null){
            rootPath = Tools.encode.utf8UrlDecode(Tools.env.getRootPath(false, AppUtils.class)) ;
        }
        String rs ;
        // An empty or null file returns the root itself. A leading '/' is dropped, so "/cfg" and
        // "cfg" give the same result.
        if(Tools.string.isEmpty(file)) rs = rootPath;
        else if(file.charAt(0) == '/')
            rs = rootPath + file.substring(1);
        else rs = rootPath + file;
        return rs;
    }

    public static Application getApplication() {
        return AppUtils.application;
    }

    public static void setApplication(Application application) {
        AppUtils.application = application;
    }

    /**
     * Needs setApplication to have been called; the host services hand the URL to the system
     * browser.
     */
    public static void openUrlInBrowser(String url) {
        HostServices hostServices = application.getHostServices();
        hostServices.showDocument(url);
    }

    /**
     * Strips any server prefix from the link and sends the rest as the "redirect" parameter of the
     * redirect screen's full URL. The browser therefore opens the page through that screen.
     */
    public static void openXianginUrlInBrowser(String xianginUrl) {
        Map<String, String> params = new HashMap<>(1);
        String redirectXianginUrl = parseXianginUrl(xianginUrl);
        params.put("redirect", redirectXianginUrl);
        String url = VMFilePath.RedirectScreen.getFullPath(true, params);
        openUrlInBrowser(url);
    }
    /**
     * @return 去掉服务器地址和基础路径(web-context)后的地址
     */
    private static String parseXianginUrl(String xianginUrl) {
        if(xianginUrl.startsWith(serverAddress + serverContext)) {
            return xianginUrl.substring((serverAddress + serverContext).length());
        }
        else if (xianginUrl.startsWith(serverContext)) {
            return xianginUrl.substring(serverContext.length());
        }
        return xianginUrl;
    }

    /**
     * 使用浏览器打开Url, 尝试自动识别可能的项晶外网
     * @param maybeXianginUrl url地址, 可能是项晶外网地址
     */
    public static void tryOpenXianginUrlInBrowser(String maybeXianginUrl) {
        String url = parseXianginUrl(maybeXianginUrl);
        // After stripping, an address that still has a scheme points at another host and is opened
        // directly; relative paths go through the redirect screen.
        if(url.startsWith("http://") || url.startsWith("https://")) {
            openUrlInBrowser(url);
        }
        else {
            openXianginUrlInBrowser(url);
        }
    }

    public static Stage showDialog(Window parent, Pane content, String title) {
        DialogScreen dialogScreen = new DialogScreen(content, title);
        return showDialog(parent, dialogScreen);
    }

    public static Stage showDialog(Pane content, String title) {
        return showDialog(null, content, title);
    }

    /**
     * Shows without waiting, so the stage is returned while it is still open.
     */
    public static Stage showDialog(Window parent, Parent content) {
        Stage stage = createDialogStage(parent, content);
        stage.show();
        return stage;
    }

    public static Stage showDialog(Parent content) {
        return showDialog(null, content);
    }

    /**
     * The parent window is kept in the stage properties for getParentStage. A FrameView with a
     * size gives the stage that size, and non-resizable content pins min and max to it before
     * centering. A View supplies its title when that is not empty, and its onAttach and onDetach
     * follow the stage being shown and hidden.
     */
    public static Stage createDialogStage(Window parent, Parent content) {
        Stage stage = new Stage(StageStyle.UNDECORATED);
        addAppIcon(stage);
        if (parent != null) {
            stage.getProperties().put(PROP_PARENT_STAGE, parent);
        }
        Scene scene = new Scene(content);
        stage.setScene(scene);
        stage.setResizable(content.isResizable());
        initStageDragToMove(stage, scene);
        initStageToolbarToggle(stage);
        if (content instanceof FrameView) {
            FrameView view = (FrameView) content;
            Size size = view.getSize();
            if(size != null) {
                stage.setWidth(size.getWidth());
                stage.setHeight(size.getHeight());
            }
            if (!content.isResizable()) {
                stage.setMaxWidth(stage.getWidth());
                stage.setMaxHeight(stage.getHeight());
                stage.setMinWidth(stage.getWidth());
                stage.setMinHeight(stage.getHeight());
            }
            stage.centerOnScreen();
        }
        if (content instanceof View) {
            View view = (View) content;
            if(Tools.string.isNotEmpty(view.getTitle())) {
                stage.setTitle(view.getTitle());
            }
            stage.setOnShowing(event -> {
                view.onAttach();
            });
            stage.setOnHidden(event -> {
                view.onDetach();
            });
        }
        return stage;
    }

    public static Stage createDialogStage(Parent content) {
        return createDialogStage(null, content);
    }

    /**
     * A press stores the offset from the pointer to the stage corner, and each drag reapplies it.
     * Trace: a stage at x 100 pressed at screen x 150 gives an offset of -50, and dragging to 200
     * moves the stage to 150. This takes the scene's single pressed and dragged handler slots,
     * replacing any handlers set there before.
     */
    public static void initStageDragToMove(Stage stage, Scene scene) {
        Delta delta = new Delta();
        scene.setOnMousePressed(event -> {
            delta.x = stage.getX() - event.getScreenX();
            delta.y = stage.getY() - event.getScreenY();
        });
        scene.setOnMouseDragged(event -> {
            stage.setX(event.getScreenX() + delta.x);
            stage.setY(event.getScreenY() + delta.y);
        });
    }

    public static void addAppIcon(Stage stage) {
        ObservableList<Image> icons = stage.getIcons();
        // Icons are looked up relative to this class's package, and missing sizes are skipped
        // instead of failing.
        Arrays.stream(APP_ICONS)
                .map(icon -> AppUtils.class.getResource("res/xiangin/" + icon))
                .filter(url -> url != null)
                .map(url -> new Image(url.toExternalForm()))
                .forEach(icons::add);
    }

    /**
     * 场景根节点切换时更新Stage的标题、可调整大小属性和位置
     */
    public static void initSceneRootChange(Stage stage, Scene scene) {
        // Only changes after subscription are seen, so this must be called before the first
        // setRoot for that root to be attached. The old root view is detached before the new one
        // is attached.
        JavaFxObservable.fromObservableValueChanges(scene.rootProperty())
                .subscribe(rootChange -> {
                    Parent oldRoot = rootChange.getOldVal();
                    if (oldRoot instanceof View) {
                        ((View)oldRoot).onDetach();
                    }
                    Parent newRoot = rootChange.getNewVal();

                    if (newRoot instanceof View) {
                        View newRootView = (View)newRoot;
                        newRootView.onAttach();
                        stage.setTitle(newRootView.getTitle());
                    }

                    stage.setResizable(newRoot.isResizable());
                    tryCenterStage(stage, newRoot);
                });
    }

    /**
     * A FrameView with a size is placed from the primary screen's visual bounds, slightly above
     * center. With 1920 by 1040 bounds and an 800 by 600 view, x is 560 and the center y is 220,
     * so y is 220 minus 44, which is 176. Other roots, and views without a size, use
     * centerOnScreen.
     */
    private static void tryCenterStage(Stage stage, Parent root) {
        if(root instanceof FrameView) {
            // Center the new scene
            FrameView rootView = (FrameView) root;
            Size size = rootView.getSize();
            if (size == null) {
                stage.centerOnScreen();
                return;
            }
            Rectangle2D primScreenBounds = Screen.getPrimary().getVisualBounds();
            double centerX = (primScreenBounds.getWidth() - size.getWidth()) / 2;
            double centerY = (primScreenBounds.getHeight() - size.getHeight()) / 2;
            double y = centerY - (centerY / 5);// 居中略坐上
            stage.setX(centerX);
            stage.setY(y);
        }
        else {
            stage.centerOnScreen();
        }
    }

    public static Stage getParentStage(Window window) {
        // Returns null for windows that createDialogStage did not give a parent.
        return (Stage)window.getProperties().get(PROP_PARENT_STAGE);
    }

    /**
     * Mutable holder, because the drag lambdas cannot reassign captured locals.
     */
    private static class Delta {
        private double x, y;
    }

    /**
     * 初始化Stage后台显示的时候显示工具栏(任务栏)
     */
    public static void initStageToolbarToggle(Stage stage) {
        // 只有windows有标题栏的概念
        if(!PlatformUtil.isWindows()) {
            return;
        }
        // 已初始化过
        Object isInitialized = stage.getProperties().get(PROP_TOOLBAR_TOGGLE);
        // The property marks stages already handled, so repeat calls return early. setOnShown
        // replaces any earlier onShown handler.
        if(isInitialized != null) {
            return;
        }

        stage.setOnShown((event) -> {
            User32 user32 = User32.INSTANCE;
            // The handle is whichever window is in the foreground when onShown fires. The
            // minimize-box bit is OR-ed into its existing style, so the other style bits stay as
            // they are.
            WinDef.HWND hwnd = user32.GetForegroundWindow();
            int oldStyle = user32.GetWindowLong(hwnd, WinUser.GWL_STYLE);
            int newStyle = oldStyle | WS_MINIMIZEBOX;

            LOGGER.info(hwnd + ": " + oldStyle + ", " + Integer.toBinaryString(oldStyle));
            LOGGER.info(hwnd + ": " + newStyle + ", " + Integer.toBinaryString(newStyle));

            user32.SetWindowLong(hwnd, WinUser.GWL_STYLE, newStyle);
        });
        stage.getProperties().put(PROP_TOOLBAR_TOGGLE, true);
    }

}
