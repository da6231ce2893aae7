/*
 * Walks the login screen through an empty field, a wrong password, and a correct login with
 * remember-password ticked. It then checks that, with auto-login set, a fresh login screen reaches
 * the main screen by itself. The stored password and the auto-login flag live in Tools.config,
 * which every test in the JVM shares, so the finally block clears both and saves the config.
 */
package com.drateto.xiangin.desktop.quote.screen.login;

import com.drateto.xiangin.desktop.quote.Fx;
import com.drateto.xiangin.desktop.quote.Session;
import com.drateto.xiangin.desktop.quote.screen.main.MainScreen;
import com.drateto.ymf.util.Tools;

import java.io.File;

import javafx.scene.control.CheckBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class LoginTest {

    @Test
    void emptyFieldAndWrongPasswordAreShownThenLoginRemembersAndAutoLogs() throws Exception {
        Stage stage = Fx.app();
        // A fresh login screen as the root, as the program starts.
        LoginScreen loginScreen = Fx.on(() -> {
            LoginScreen screen = new LoginScreen();
            stage.getScene().setRoot(screen);
            return screen;
        });
        // The background is fetched and cached under <root>/conf/.
        Fx.waitFor(() -> new File(Tools.env.getRootPath() + "conf/login-background.png").isFile());

        Fx.type(loginScreen, "#loginUsername", "");
        Fx.click(loginScreen, "登录");
        assertEquals("账户及密码不能为空", Fx.answer("确定"));

        Fx.type(loginScreen, "#loginUsername", "test");
        Fx.type(loginScreen, "#loginPassword", "wrong");
        Fx.click(loginScreen, "登录");
        assertEquals("账户或密码错误", Fx.answer("确定"));

        // Only the password is retyped; the username typed in the previous step stays.
        Fx.type(loginScreen, "#loginPassword", "123456");
        Fx.run(() -> ((CheckBox) loginScreen.lookup("#loginRememberPassword")).setSelected(true));
        Fx.click(loginScreen, "登录");
        Fx.waitFor(() -> stage.getScene().getRoot() instanceof MainScreen);
        assertEquals("test", Session.getOnlineUser().getAccount());
        // With remember-password ticked, the typed password is stored as it is under
        // login_password.
        assertEquals("123456", Tools.config.getValue("login_password"));

        // With auto-login set, a new login screen logs in by itself.
        Tools.config.setValue("login_autologin", "1");
        try {
            // A new LoginScreen instance is made rather than the old one being reused; reaching
            // MainScreen without any click is the proof of auto-login.
            Fx.run(() -> stage.getScene().setRoot(new LoginScreen()));
            Fx.waitFor(() -> stage.getScene().getRoot() instanceof MainScreen);
        } finally {
            Tools.config.setValue("login_autologin", "0");
            Tools.config.setValue("login_password", "");
            Tools.config.save();
        }
    }
}
