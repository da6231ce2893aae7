package com.drateto.xiangin.desktop.quote.screen.quote;

import com.drateto.xiangin.desktop.quote.Fx;
import com.drateto.xiangin.desktop.quote.model.AddressBo;
import com.drateto.xiangin.desktop.quote.model.goods.AbstractSpecValueBO;
import com.drateto.xiangin.desktop.quote.screen.main.MainScreen;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.web.WebView;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class QuoteScreenTest {

    /** Opens the goods from the tag's list on a fresh home screen and waits until its form is loaded. */
    static QuoteScreen open(MainScreen main, String tag, String goods) throws Exception {
        Fx.click(main, "报价");
        Fx.mouseClick(Fx.waitFor(() -> Fx.find(main, tag)));
        Fx.click(main, goods);
        return Fx.waitFor(() -> main.lookup(".quote-craft-item") != null && !main.lookup("#mainIndicatorPane").isVisible()
                ? (QuoteScreen) main.lookup("#mainContentPane > *") : null);
    }

    /** Selects the value shown as display in the choice box the selector finds (or the one inside it). */
    @SuppressWarnings("unchecked")
    static void choose(Parent root, String selector, String display) throws Exception {
        Fx.run(() -> {
            Node node = root.lookup(selector);
            ChoiceBox<Object> box = (ChoiceBox<Object>) (node instanceof ChoiceBox ? node : node.lookup("ChoiceBox"));
            box.setValue(box.getItems().stream().filter(item -> display.equals(box.getConverter().toString(item))).findFirst().get());
        });
    }

    /** The values offered by the choice box (call on the JavaFX thread). */
    private static List<String> items(Parent root, String selector) {
        return ((ChoiceBox<?>) root.lookup(selector)).getItems().stream()
                .map(item -> ((AbstractSpecValueBO) item).getDisplay()).collect(Collectors.toList());
    }

    @Test
    void formShowsSpecsCraftsAndDescriptionAppliesMutexesAndGoesBackToItsTag() throws Exception {
        MainScreen main = Fx.login();
        QuoteScreen quote = open(main, "名片", "标准名片");
        // tiles without the hidden value, the default active; a spec of hidden values only shows its custom value
        assertEquals(List.of("90x54mm", "90x50mm", "自定义 >>"), Fx.on(() -> quote.lookupAll("#spec_S0001 .button").stream()
                .map(node -> ((Labeled) node).getText()).collect(Collectors.toList())));
        assertEquals("90x54mm", Fx.on(() -> text(quote, "#spec_S0001 .active")));
        assertEquals(List.of("单面彩色", "双面彩色", "单面黑白"), Fx.on(() -> items(quote, "#spec_S0005 .choice-box")));
        assertEquals("100", Fx.on(() -> ((TextField) quote.lookup("#spec_S0006 .quote-spec-custom-value")).getText()));

        // a paper reloads its weights, keeping the custom weight; a paper without any gets "0g"
        choose(quote, "#spec_S0003", "哑粉纸");
        Fx.waitFor(() -> items(quote, "#spec_S0004").equals(List.of("300g", "350g", "自定义")));
        choose(quote, "#spec_S0003", "特种纸");
        Fx.waitFor(() -> items(quote, "#spec_S0004").equals(List.of("0g", "自定义")));
        // an emptied weight box takes the first weight of the next paper
        Fx.run(() -> ((ChoiceBox<?>) quote.lookup("#spec_S0004")).setValue(null));
        choose(quote, "#spec_S0003", "铜版纸");
        Fx.waitFor(() -> ((ChoiceBox<?>) quote.lookup("#spec_S0004")).getValue() == ((ChoiceBox<?>) quote.lookup("#spec_S0004")).getItems().get(0));

        // crafts of vtype 1 to 5; the plus sign adds a row of its craft after it
        Fx.run(() -> ((ButtonBase) quote.lookup(".quote-craft-multiply")).fire());
        assertEquals(List.of("C0001 Button", "C0002 MultiValueInput", "C0002 MultiValueInput", "C0003 MultiValueInput",
                "C0004 ChoiceBox", "C0005 InputChoiceBox"), Fx.on(() -> quote.lookupAll(".quote-craft-item").stream()
                .map(row -> row.getStyleClass().get(2).substring(11) + " " + row.lookup(".quote-craft-value").getClass().getSimpleName())
                .collect(Collectors.toList())));
        WebView description = Fx.on(() -> (WebView) quote.lookup(".quote-goods-desc"));
        Fx.waitFor(() -> "名片".equals(description.getEngine().executeScript("document.querySelector('#desc b') && document.querySelector('#desc b').textContent")));

        // a chosen size excludes a paper
        Fx.click(quote, "90x50mm");
        Fx.waitFor(() -> quote.lookup("#spec_S0003").getStyleClass().contains("unavailable"));

        // the address starts at the outlet's; a province change rebuilds the boxes below it
        String[] boxes = {"#quoteAddressProvince", "#quoteAddressCity", "#quoteAddressArea", "#quoteAddressTown"};
        assertEquals(List.of("广东省", "广州市", "天河区", "五山街道"), addresses(quote, boxes));
        choose(quote, boxes[0], "北京市");
        assertEquals(List.of("北京市", "北京市", "全市"), addresses(quote, boxes));

        Fx.click(quote, "< 返回");
        Fx.waitFor(() -> Fx.find(main, "窄版双面名片"));
        assertEquals("名片", Fx.on(() -> text(main, ".home-menu-item-selected")));
    }

    @Test
    void quoteChecksTheFormThenShowsEachSuppliersPriceAndLinks() throws Exception {
        MainScreen main = Fx.login();
        QuoteScreen quote = open(main, "名片", "标准名片");
        Fx.click(quote, "自定义 >>");
        Fx.click(quote, "立即报价");
        assertEquals("请填写正确的规格值！", Fx.answer("确定"));

        // the placeholder weight of a paper without weights is priced as its spec's
        choose(quote, "#spec_S0003", "特种纸");
        Fx.waitFor(() -> items(quote, "#spec_S0004").get(0).equals("0g"));
        Fx.click(quote, "90x54mm");
        Fx.click(quote, "立即报价");
        List<Parent> rows = Fx.waitFor(() -> {
            List<Node> list = ((Parent) quote.lookup("#quotePriceList")).getChildrenUnmodifiable();
            return list.size() == 4 ? list.stream().map(Parent.class::cast).collect(Collectors.toList()) : null;
        });
        assertEquals(List.of("优印品质工厂", "普通印刷厂", "天河快印店", "未签约印厂"), Fx.on(() -> rows.stream()
                .map(row -> text(row, "#itemName")).collect(Collectors.toList())));
        Parent best = rows.get(0), unsigned = rows.get(3);
        String price = Fx.on(() -> text(best, "#itemPrice"));
        assertTrue(price.matches("\\d+\\.\\d\\d元"), price);
        assertEquals("200001", Fx.on(() -> text(best, "#itemQQ")));
        assertEquals("暂无报价", Fx.on(() -> text(unsigned, "#itemPrice")));
        assertFalse(Fx.on(() -> unsigned.lookup("#itemShoppingCartAdder").isVisible() || unsigned.lookup("#itemOrderCreator").isVisible()));
        Fx.click(best, "详情");
        Fx.waitFor(() -> best.lookup("#itemExtInfoPane").isVisible() && "李工".equals(text(best, "#itemLinkman")));

        List<String> browsed = Fx.browsed();
        int opened = browsed.size();
        Fx.click(best, "200001");
        Fx.click(best, "优印品质工厂");
        Fx.waitFor(() -> browsed.size() == opened + 2);
        assertEquals("http://wpa.qq.com/msgrd?v=3&uin=200001&site=qq&menu=yes", browsed.get(opened));
        assertTrue(browsed.get(opened + 1).endsWith("&redirect=" + URLEncoder.encode("supplier/supplierInfo.ac?supplierid=F0001", StandardCharsets.UTF_8)));

        // two pieces cost twice one
        Fx.type(quote, ".quote-attr-quantity", "2");
        Fx.click(quote, "立即报价");
        String twice = new BigDecimal(price.replace("元", "")).multiply(BigDecimal.valueOf(2)) + "元";
        Fx.waitFor(() -> {
            Parent first = (Parent) ((Parent) quote.lookup("#quotePriceList")).getChildrenUnmodifiable().get(0);
            return first != best && twice.equals(text(first, "#itemPrice"));
        });

        // with no address chosen the quote goes without one: the local printer has no price row
        Fx.run(() -> Stream.of("#quoteAddressProvince", "#quoteAddressCity", "#quoteAddressArea", "#quoteAddressTown")
                .forEach(box -> ((ChoiceBox<?>) quote.lookup(box)).setValue(null)));
        Fx.click(quote, "立即报价");
        Fx.waitFor(() -> ((Parent) quote.lookup("#quotePriceList")).getChildrenUnmodifiable().size() == 3);
        Fx.click(main, "报价");
    }

    private static String text(Parent root, String selector) {
        return ((Labeled) root.lookup(selector)).getText();
    }

    /** The names chosen in the visible address boxes. */
    @SuppressWarnings("unchecked")
    private static List<String> addresses(Parent root, String... boxes) throws Exception {
        return Fx.on(() -> Stream.of(boxes).map(box -> (ChoiceBox<AddressBo>) root.lookup(box)).filter(Node::isVisible)
                .map(box -> box.getValue().getName()).collect(Collectors.toList()));
    }
}
