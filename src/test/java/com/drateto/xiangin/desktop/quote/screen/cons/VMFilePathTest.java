/*
 * Checks how getFullPath joins the server address, the page path, the optional session part and
 * the parameters.
 */
package com.drateto.xiangin.desktop.quote.screen.cons;

import com.drateto.xiangin.desktop.quote.Fx;
import com.drateto.xiangin.desktop.quote.Session;

import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class VMFilePathTest {

    @Test
    void fullPathJoinsServerSessionAndParameters() throws Exception {
        Fx.login();
        String page = "http://127.0.0.1:8380/xiangin/appproject/desktopquote/goodsPayingScreen.ac";
        // An empty map gives no "?".
        assertEquals(page, VMFilePath.GoodsPayingScreen.getFullPath(false, Map.of()));
        assertEquals(page + "?detailsIds=D1", VMFilePath.GoodsPayingScreen.getFullPath(false, Map.of("detailsIds", "D1")));
        // Values are URL-encoded as UTF-8, with a space as "+", so "/", "?" and "&" become %2F,
        // %3F and %26.
        assertEquals(page + "?redirect=%2Fa.ac%3Fid%3D1%26b%3D%E5%90%8D+%E7%89%87",
                VMFilePath.GoodsPayingScreen.getFullPath(false, Map.of("redirect", "/a.ac?id=1&b=名 片")));
        // The session part comes before the caller's parameters.
        assertEquals(page + "?sessionid=" + Session.getSessionId() + "&clientver=v0.8b&detailsIds=D1",
                VMFilePath.GoodsPayingScreen.getFullPath(true, Map.of("detailsIds", "D1")));
    }
}
