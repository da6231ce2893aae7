/*
 * JavaFX entry point: start registers the application with AppUtils, configures the API client and
 * the upload manager with cloned HTTP clients, and shows an undecorated login screen in the
 * primary stage. Exit behaviour depends on the system tray. With a tray, the app keeps running
 * when the window is hidden and is restored or quit from the tray menu. Without one, closing asks
 * for confirmation and hiding the window exits. Both exit paths go through isConfirmExit, which
 * warns when uploads are listed and removes them when the user agrees.
 */
package com.drateto.xiangin.desktop.quote;

import com.squareup.okhttp.OkHttpClient;
import com.drateto.xiangin.desktop.quote.api.ApiClient;
import com.drateto.xiangin.desktop.quote.res.Res;
import com.drateto.xiangin.desktop.quote.screen.login.LoginScreen;
import com.drateto.xiangin.desktop.quote.screen.uploadermanager.UploaderManager;
import com.drateto.xiangin.desktop.quote.upload.Configuration;
import com.drateto.xiangin.desktop.quote.upload.UploadManager;

import java.awt.AWTException;
import java.awt.Font;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.io.IOException;
import java.io.InputStream;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuoteApplication extends Application {

    private final static Logger LOGGER = LoggerFactory.getLogger(QuoteApplication.class);

    public static void main(String[] args) {
        launch(args);
    }

    @Override
    public void start(Stage primaryStage) {
        // Init Application
        AppUtils.setApplication(this);

        // Init Api Client
        OkHttpClient httpClient = new OkHttpClient();
        // An API setup failure, such as a missing server address, is only reported, and startup
        // goes on to the login screen.
        try {
            initApiClient(httpClient.clone());
        }
        catch (Exception e) {
            AppUtils.showError(e);
        }

        // Init Qiniu Upload Sdk
        initQiniuUpload(httpClient.clone());

        // A Scene needs a non-null root, so a placeholder Label is used until the root-change
        // listener is attached. Setting the login screen afterwards then triggers its onAttach,
        // title and centering.
        Scene scene = new Scene(new Label());
        AppUtils.initSceneRootChange(primaryStage, scene);
        LoginScreen loginScreen = new LoginScreen();
        scene.setRoot(loginScreen);
        primaryStage.setScene(scene);
        AppUtils.addAppIcon(primaryStage);

        // 去除系统标题样式
        primaryStage.initStyle(StageStyle.UNDECORATED);

        // 初始化可拖动效果
        AppUtils.initStageDragToMove(primaryStage, scene);

        // 初始化显示最小化到任务栏的效果
        AppUtils.initStageToolbarToggle(primaryStage);

        // With a tray, no close handler is set here, so closing the window only hides it and the
        // tray brings it back.
        if(SystemTray.isSupported()) {
            initTray(primaryStage);
        }
        else {
            // System tray not supported!
            // It will always call`Platform.exit()` when
            // the stage is hidden.
            primaryStage.setOnCloseRequest(event -> {
                // Consuming the request keeps the window open when the user declines.
                if(!isConfirmExit()) {
                    event.consume();
                }
            });
            primaryStage.setOnHidden(event -> {
                Platform.exit();
            });
        }

        primaryStage.show();
    }

    private boolean isConfirmExit() {
        // With no uploads listed, closing goes ahead without asking. When the user agrees, all
        // uploads are removed before returning true.
        if (UploaderManager.list().size() > 0) {
            boolean isConfirmExit = AppUtils.showConfirm("您有文件正在上传或已经上传完成!", "确定要关闭吗?");
            if (isConfirmExit) {
                UploaderManager.removeAll(true);
            }
            return isConfirmExit;
        }
        return true;
    }

    /**
     * Reads the server address from configuration, which also caches it for the URL helpers in
     * AppUtils.
     */
    private void initApiClient(OkHttpClient httpClient) {
        String serverAddress = AppUtils.getServerAddress();
        ApiClient.changeUrl(httpClient, serverAddress);
    }

    private void initQiniuUpload(OkHttpClient httpClient) {
        Configuration config = new Configuration.Builder()
                .httpClient(httpClient)
                .build();
        UploadManager.init(config);
    }

    private void initTray(Stage stage) {
        try {
            java.awt.Toolkit.getDefaultToolkit();
            // Implicit exit is off so that hiding the last JavaFX window does not end the app
            // while it lives in the tray.
            Platform.setImplicitExit(false);
            // Set the icon
            SystemTray tray = SystemTray.getSystemTray();

            Image image;
            try (InputStream is = Res.class.getResourceAsStream("xiangin/24.png")) {
                image = ImageIO.read(is);
            }
            TrayIcon trayIcon = new TrayIcon(image);
            trayIcon.setImageAutoSize(true);

            Runnable showStage = () -> {
                stage.show();
                stage.toFront();
            };
            // Tray callbacks run on the AWT event thread, so the stage work is handed to the FX
            // thread through runLater. The icon's action and the open item share showStage.
            trayIcon.addActionListener(event -> Platform.runLater(showStage));

            // Define the menu options
            MenuItem openItem = new MenuItem("打开想印助手");
            openItem.addActionListener(event -> Platform.runLater(showStage));

            // Use a bold font for the open item
            Font defaultFont = Font.decode(null);
            Font boldFont = defaultFont.deriveFont(Font.BOLD);
            openItem.setFont(boldFont);

            MenuItem exitItem = new MenuItem("退出");
            exitItem.addActionListener(event -> Platform.runLater(() -> {
                if (isConfirmExit()) {
                    // The tray icon is removed and the platform stopped only after exit is
                    // confirmed; declining leaves both as they are.
                    tray.remove(trayIcon);
                    Platform.exit();
                }
            }));

            final PopupMenu popup = new PopupMenu();
            popup.add(openItem);
            popup.addSeparator();
            popup.add(exitItem);
            trayIcon.setPopupMenu(popup);

            tray.add(trayIcon);
        } catch (AWTException |IOException e) {
            LOGGER.error("Unable to init system tray" + e.getMessage(), e);
            // With no tray icon, hiding the last window ends the application again.
            Platform.setImplicitExit(true);
        }
    }

}
