/*
 * Drives the order-list web page inside the logged-in main window and checks what happens to each
 * kind of link. A short link reaches the browser with the session id and client version appended.
 * A link over 2048 characters becomes a jump address whose page posts the original form. An https
 * address passes unchanged, and a popup link goes through the redirect screen. Fx.browsed() is the
 * shared list of addresses handed to the browser: it is cleared first and each check removes the
 * oldest entry, so the checks depend on the order of the clicks.
 */
package com.drateto.xiangin.desktop.quote.screen.javafxscript;

import com.drateto.xiangin.desktop.quote.Fx;
import com.drateto.xiangin.desktop.quote.Session;
import com.drateto.xiangin.desktop.quote.control.dialog.DialogScreen;
import com.drateto.xiangin.desktop.quote.control.uploader.UploadState;
import com.drateto.xiangin.desktop.quote.control.uploader.Uploader;
import com.drateto.xiangin.desktop.quote.screen.main.MainScreen;
import com.drateto.ymf.util.Tools;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javafx.scene.web.WebView;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class JavaFxScriptTest {

    @Test
    void pageBridgeOpensWindowsUploadsAndShowsTheOrderList(@TempDir File dir) throws Exception {
        MainScreen main = Fx.login();
        // Every address handed out carries the session id and client version as query parameters;
        // session holds that suffix so each expected URL can be built from it.
        String base = "http://127.0.0.1:8380/xiangin/", session = "sessionid=" + Session.getSessionId() + "&clientver=v0.8b";
        List<String> browsed = Fx.browsed();
        // Cleared so that addresses left by earlier tests cannot be taken for this test's first
        // one, since every later check removes index 0.
        browsed.clear();
        Fx.click(main, "购物车");
        // The order list is reached through a link on the cart page, so the cart page has to be
        // loaded before that link is clicked.
        Fx.clickInPage(Fx.page(main, "shopCart2Screen.ac"), "我的订单");
        WebView page = Fx.page(main, "allOrderScreen.ac");

        Fx.clickInPage(page, "服务协议(短链接)");
        assertEquals(base + "outlet/help/infor.ac?id=01&code=00001&" + session, Fx.waitFor(() -> browsed.isEmpty() ? null : browsed.remove(0)));

        // over 2048 characters: the server keeps the address and the browser gets a jump to it
        Fx.clickInPage(page, "订单(长链接)");
        String jump = Fx.waitFor(() -> browsed.isEmpty() ? null : browsed.remove(0));
        assertTrue(jump.startsWith(base + "appproject/desktopquote/get2PostScreen.ac?" + session + "&jumpid="), jump);
        // Fetching the jump address must return a form that posts to the long link's target and
        // carries the 2100-character note as a field value, so the long value travels in the body
        // rather than in the address.
        String form = Tools.http.getForString(jump, null, false);
        assertTrue(form.contains("action='" + base + "appproject/desktopquote/allOrderScreen.ac'"), form);
        assertTrue(form.contains("name='note' value='" + "x".repeat(2100) + "'"), form);

        // an https address is opened as it is
        Fx.run(() -> new JavaFxScript().openWindow("https://example.org/a", ""));
        assertEquals("https://example.org/a", Fx.waitFor(() -> browsed.isEmpty() ? null : browsed.remove(0)));

        Fx.clickInPage(page, "供应商(弹出窗口)");
        // The popup's path is URL-encoded into the redirect parameter, so / becomes %2F, ? becomes
        // %3F and = becomes %3D.
        assertEquals(base + "appproject/desktopquote/redirectScreen.ac?" + session + "&redirect=%2Fsupplier%2FsupplierInfo.ac%3Fsupplierid%3DF0001",
                Fx.waitFor(() -> browsed.isEmpty() ? null : browsed.remove(0)));

        File file = new File(dir, "logo.png");
        // The file holds only four bytes; the test checks the name and key the page reports, not
        // the image.
        Files.write(file.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        Fx.clickInPage(page, "上传文件");
        DialogScreen dialog = Fx.window(DialogScreen.class);
        assertEquals("上传印刷文件", Fx.on(dialog::getTitle));
        Fx.drop(dialog, file, false);
        Uploader uploader = (Uploader) dialog.lookup("#orderUploader");
        // The dialog is confirmed only after the upload finishes, so the uploader has a key to
        // report.
        Fx.waitFor(() -> uploader.getUploadState() == UploadState.UPLOADED);
        Fx.click(dialog, "确定");
        Fx.waitFor(() -> !dialog.getScene().getWindow().isShowing());
        // The page's media element must show the file name with the same key the uploader got,
        // which shows that the dialog's result reached the page's script.
        assertEquals("已上传: logo.png (key: " + uploader.getUploadedFileKey() + ")",
                Fx.on(() -> page.getEngine().executeScript("document.getElementById('media').textContent")));
        Fx.click(main, "报价");
    }
}
