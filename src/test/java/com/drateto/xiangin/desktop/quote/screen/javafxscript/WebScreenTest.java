/*
 * Checks that three toolbar entries load their pages inside the main window, while the
 * account-info entry sends a redirect address to the external browser. Each row of screens holds
 * the button text, the page address, the expected title, and a text the page body must contain.
 */
package com.drateto.xiangin.desktop.quote.screen.javafxscript;

import com.drateto.xiangin.desktop.quote.Fx;
import com.drateto.xiangin.desktop.quote.Session;
import com.drateto.xiangin.desktop.quote.screen.main.MainScreen;
import com.drateto.ymf.util.Tools;

import java.util.List;

import javafx.scene.web.WebView;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class WebScreenTest {

    @Test
    void rechargeOrdersAndCartShowInTheMainWindowAndUserInfoInTheBrowser() throws Exception {
        MainScreen main = Fx.login();
        String[][] screens = {{"充值", "rechargeScreen.ac", "账户充值", "可用余额: 1250.00 元"},
                {"我的订单", "allOrderScreen.ac", "我下的订单", "订单"}, {"购物车", "shopCart2Screen.ac", "购物车", "购物车"}};
        for (String[] screen : screens) {
            Fx.click(main, screen[0]);
            WebView page = Fx.page(main, screen[1] + "?sessionid=" + Session.getSessionId());
            assertEquals(screen[2], Fx.on(page.getEngine()::getTitle));
            assertTrue(Fx.on(() -> page.getEngine().executeScript("document.body.innerText").toString().contains(screen[3])));
        }

        List<String> browsed = Fx.browsed();
        Fx.click(main, "账户信息");
        // Takes the newest entry at browsed.size() - 1, because the shared list is not cleared
        // here and may still hold addresses from earlier tests.
        String url = Fx.waitFor(() -> browsed.isEmpty() ? null : browsed.remove(browsed.size() - 1));
        assertEquals("http://127.0.0.1:8380/xiangin/appproject/desktopquote/redirectScreen.ac?sessionid=" + Session.getSessionId()
                + "&clientver=v0.8b&redirect=outlet%2Foutlet%2FoutletInfo.ac", url);
        // Fetching the redirect address must end on the outlet's info page, which contains the
        // outlet's name.
        assertTrue(Tools.http.getForString(url, null, false).contains("天河快印门店"));
        Fx.click(main, "报价");
    }
}
