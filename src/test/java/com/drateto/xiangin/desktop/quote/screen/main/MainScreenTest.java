/*
 * Checks the main window's toolbar: the version and date labels, the balance and its refresh, and
 * minimizing. It also checks that a loading Indicator stops even after it is moved to another
 * parent. Last, where there is no system tray, closing the window while UploaderManager lists an
 * upload must ask first and, on cancel, leave the window showing. That upload is a dynamic proxy
 * of IUploader and is removed again at the end.
 */
package com.drateto.xiangin.desktop.quote.screen.main;

import com.drateto.xiangin.desktop.quote.Fx;
import com.drateto.xiangin.desktop.quote.control.indicator.Indicator;
import com.drateto.xiangin.desktop.quote.screen.uploadermanager.IUploader;
import com.drateto.xiangin.desktop.quote.screen.uploadermanager.UploaderManager;

import java.awt.SystemTray;
import java.io.File;
import java.lang.reflect.Proxy;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class MainScreenTest {

    /**
     * Reads a label's text on the FX thread; the selector must match a Label, or the cast fails.
     */
    private static String text(MainScreen main, String selector) throws Exception {
        return Fx.on(() -> ((Label) main.lookup(selector)).getText());
    }

    @Test
    void showsVersionAndBalanceRefreshesItMinimizesAndAsksBeforeClosingWithUploads() throws Exception {
        MainScreen main = Fx.login();
        Stage stage = Fx.app();
        assertEquals("v0.8b", text(main, "#mainAppVersion"));
        // Only the shape of four, two and two digits is checked, not a particular date.
        assertTrue(text(main, "#mainAppVersiondate").matches("\\d{4}-\\d{2}-\\d{2}"));
        assertEquals("1250.00", text(main, "#fxToolbarUserAmt"));

        // a stale balance is read again from the server
        Fx.run(() -> main.doRefreshAmt(null));
        // The refresh button is found by its ↻ glyph; the test then waits until 1250.00 is shown
        // again.
        Fx.mouseClick(Fx.find(main, "↻"));
        Fx.waitFor(() -> Fx.find(main, "1250.00"));
        // The second amount label is filled by the same refresh.
        assertEquals("30.00", text(main, "#fxToolbarUserReamt"));

        Fx.click(main, "—");
        Fx.waitFor(stage::isIconified);
        // Restored so that the window is not left minimized for the later steps.
        Fx.run(() -> stage.setIconified(false));

        // a loading indicator moved to another parent still stops
        Indicator indicator = Fx.on(Indicator::new);
        Fx.run(() -> {
            // Adding a node to a new Pane removes it from its old parent, so the second Pane moves
            // the indicator while it plays.
            new Pane(indicator);
            indicator.play();
            new Pane(indicator);
            indicator.stop();
        });
        double angle = Fx.on(indicator::getRotate);
        // After 300 ms a stopped indicator still has the same rotation, while a running animation
        // would have changed it.
        Thread.sleep(300);
        assertEquals(angle, Fx.on(indicator::getRotate));

        // with a tray the window would only hide; without one, closing asks while uploads are listed
        assumeFalse(SystemTray.isSupported());
        SimpleObjectProperty<Object> progress = new SimpleObjectProperty<>();
        IUploader upload = (IUploader) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IUploader.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "getUploadFile" -> new File("名片.pdf");
                    case "uploadProgressProperty" -> progress;
                    // equals compares by identity and hashCode is fixed, so the manager can find
                    // and remove this same proxy; every other method returns null.
                    case "equals" -> proxy == args[0];
                    case "hashCode" -> 1;
                    default -> null;
                });
        Fx.run(() -> UploaderManager.add(upload));
        Fx.click(main, "×");
        assertEquals("您有文件正在上传或已经上传完成!", Fx.answer("取消"));
        assertTrue(Fx.on(stage::isShowing));
        // Removed after the cancelled close, so the manager holds no upload afterwards.
        Fx.run(() -> UploaderManager.remove(upload, false));
    }
}
