/*
 * Runs the quote flow from the main screen: it quotes 标准名片, adds the first price row to the cart,
 * checks the header of the confirming message box, and asks the server's cart page whether the
 * item is listed.
 */
package com.drateto.xiangin.desktop.quote.control.quoteprice;

import com.drateto.xiangin.desktop.quote.Fx;
import com.drateto.xiangin.desktop.quote.screen.cons.VMFilePath;
import com.drateto.xiangin.desktop.quote.screen.main.MainScreen;
import com.drateto.ymf.util.Tools;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class QuotePriceTest {

    @Test
    void addToCartFromAPriceRowPutsTheQuotedItemInTheCart() throws Exception {
        MainScreen main = Fx.login();
        Fx.click(main, "报价");
        Fx.click(main, "标准名片");
        // Quoting waits until the craft options are shown and the busy indicator is hidden.
        Fx.waitFor(() -> main.lookup(".quote-craft-item") != null && !main.lookup("#mainIndicatorPane").isVisible());
        Fx.click(main, "立即报价");
        QuotePrice row = Fx.waitFor(() -> (QuotePrice) main.lookup("#quotePriceList > *"));
        Fx.click(row, "加入购物车");
        assertEquals("商品已加入购物车!", Fx.answer("确定"));
        // The add button is expected to be enabled again once the box is answered.
        assertFalse(Fx.on(() -> row.lookup("#itemShoppingCartAdder").isDisabled()));

        // The cart page is fetched with the session part (true), as HTML text.
        String cart = Tools.http.getForString(VMFilePath.ShopCart2Screen.getFullPath(true, null), null, false);
        assertTrue(cart.contains("优印品质工厂"), cart);
        // Leaves the main screen on the 报价 tab.
        Fx.click(main, "报价");
    }
}
