package com.drateto.xiangin.desktop.quote.screen.login;

import com.drateto.xiangin.desktop.quote.Fx;
import com.drateto.xiangin.desktop.quote.Session;
import com.drateto.xiangin.desktop.quote.screen.main.MainScreen;

import javafx.scene.Parent;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class LoginTest {

    @Test
    void emptyFieldAndWrongPasswordAreShownThenLoginOpensMainScreen() throws Exception {
        Stage stage = Fx.app();
        Parent loginScreen = Fx.on(() -> stage.getScene().getRoot());
        assertInstanceOf(LoginScreen.class, loginScreen);

        Fx.type(loginScreen, "#loginUsername", "");
        Fx.click(loginScreen, "登录");
        assertEquals("账户及密码不能为空", Fx.answer("确定"));

        Fx.type(loginScreen, "#loginUsername", "test");
        Fx.type(loginScreen, "#loginPassword", "wrong");
        Fx.click(loginScreen, "登录");
        assertEquals("账户或密码错误", Fx.answer("确定"));

        MainScreen mainScreen = Fx.login();
        assertNotNull(mainScreen);
        assertEquals("test", Session.getOnlineUser().getAccount());
        assertNotNull(Session.getSessionId());
    }
}
