/*
 * Checks that AppUtils builds server addresses from the configured server address and opens server
 * links through the redirect page. It logs in first so a session id exists, and reads the URLs
 * sent to the browser through Fx.browsed. It then clears the cached address by reflection to try
 * other address shapes, and restores the local address at the end.
 */
package com.drateto.xiangin.desktop.quote;

import com.drateto.ymf.util.Tools;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class AppUtilsTest {

    @Test
    void buildsServerUrlsAndOpensServerLinksThroughTheRedirectPage() throws Exception {
        Fx.login();
        // The suffix expected when the session flag is true: the current session id, then the
        // client version.
        String server = "http://127.0.0.1:8380/xiangin", session = "sessionid=" + Session.getSessionId() + "&clientver=v0.8b";
        assertEquals(server, AppUtils.getServerAddress());
        assertEquals(server + "/outlet/a.ac", AppUtils.getContextPathFull("outlet/a.ac", false));
        // The leading context path "/xiangin" is dropped before joining, and the session part
        // follows "&" because the path already has a "?".
        assertEquals(server + "/outlet/a.ac?id=1&" + session, AppUtils.getContextPathFull("/xiangin/outlet/a.ac?id=1", true));
        // With the third argument false, the context path in the given path is kept, so "/xiangin"
        // appears twice.
        assertEquals(server + "/xiangin/a.ac", AppUtils.getContextPathFull("/xiangin/a.ac", false, false));

        List<String> browsed = Fx.browsed();
        // Counts the URLs recorded before this test, so only the new ones are compared.
        int opened = browsed.size();
        Fx.run(() -> {
            AppUtils.tryOpenXianginUrlInBrowser(server + "/outlet/a.ac?id=1");
            AppUtils.tryOpenXianginUrlInBrowser("/xiangin/outlet/a.ac?id=1");
            AppUtils.tryOpenXianginUrlInBrowser("https://example.org/a");
        });
        // Both forms of the server link are expected to become this same redirect URL, with the
        // path after the context URL-encoded as the redirect parameter. The outside address opens
        // unchanged.
        String redirect = server + "/appproject/desktopquote/redirectScreen.ac?" + session + "&redirect=%2Foutlet%2Fa.ac%3Fid%3D1";
        assertEquals(List.of(redirect, redirect, "https://example.org/a"), browsed.subList(opened, browsed.size()));

        // an https address keeps its host, and an address without a context path has none
        Field cached = AppUtils.class.getDeclaredField("serverAddress");
        // serverAddress is a cached static, and setting it to null makes getServerAddress read the
        // config again.
        cached.setAccessible(true);
        try {
            cached.set(null, null);
            Tools.config.setValue("server.address", "https://quote.example/xiangin");
            assertEquals("https://quote.example/xiangin", AppUtils.getServerAddress());
            assertEquals("https://quote.example/xiangin/a.ac", AppUtils.getContextPathFull("/xiangin/a.ac", false));
            cached.set(null, null);
            Tools.config.setValue("server.address", "http://quote.example:8380");
            assertEquals("http://quote.example:8380", AppUtils.getServerAddress());
            assertEquals("http://quote.example:8380/outlet/a.ac", AppUtils.getContextPathFull("outlet/a.ac", false));
        } finally {
            // Restores the config and fills the cache again, so later tests in the same JVM see
            // the local server.
            cached.set(null, null);
            Tools.config.setValue("server.address", server);
            AppUtils.getServerAddress();
        }
    }
}
