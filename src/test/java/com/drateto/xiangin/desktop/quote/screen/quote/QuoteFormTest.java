/*
 * Builds a goods item's attribute form the way the quote screen does, from goods details and
 * exclusion rules fetched through ApiClient. It checks three rules on that form.
 * SpecUtil.getActiveSpecValues succeeds only when every spec has a value and every custom value is
 * valid. QuoteUtil.getQuantity reads the quantity field. Exclusions mark their targets while their
 * source is chosen and lift the marks once it is left. MutexUtil.init ties the rules to the form,
 * and MutexUtil.release runs after each test. All reads and changes of nodes go through Fx.on or
 * Fx.run on the JavaFX thread.
 */
package com.drateto.xiangin.desktop.quote.screen.quote;

import com.drateto.xiangin.desktop.quote.Fx;
import com.drateto.xiangin.desktop.quote.api.ApiClient;
import com.drateto.xiangin.desktop.quote.api.JsonResultFlatFunc;
import com.drateto.xiangin.desktop.quote.api.jsonconverter.JsonResult;
import com.drateto.xiangin.desktop.quote.control.customizablechoicebox.CustomizableChoiceBox;
import com.drateto.xiangin.desktop.quote.model.goods.AbstractSpecValueBO;
import com.drateto.xiangin.desktop.quote.model.goods.BaseSpecVO;
import com.drateto.xiangin.desktop.quote.model.goods.ExclusionVO;
import com.drateto.xiangin.desktop.quote.model.goods.GoodsDetail;
import com.drateto.xiangin.desktop.quote.model.goods.SpecValueBO;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static com.drateto.xiangin.desktop.quote.screen.quote.MutexUtil.CLASS_MUTEX_COMPLETELY_UNAVAILABLE;
import static com.drateto.xiangin.desktop.quote.screen.quote.MutexUtil.CLASS_MUTEX_UNAVAILABLE;
import static org.junit.jupiter.api.Assertions.*;

/** The rules of the attribute form, on the form of a goods item as the quote screen builds it. */
class QuoteFormTest {

    /**
     * Logs in before calling the API. toBlocking().first() waits for the first item of each call,
     * JsonResultFlatFunc unwraps it, and only the mutex entry of the exclusions map is kept.
     */
    private static Parent form(String goodsId) throws Exception {
        Fx.login();
        GoodsDetail detail = ApiClient.get().findGoodsDetail(goodsId, null)
                .flatMap(new JsonResultFlatFunc<GoodsDetail>()).toBlocking().first();
        Map<String, List<ExclusionVO>> mutexes = ApiClient.get().findGoodsMutexes(goodsId)
                .flatMap(new JsonResultFlatFunc<Map<String, Map<String, List<ExclusionVO>>>>()).toBlocking().first().get("mutex");
        // init runs after renderDetail, so the rules are applied to the nodes that were just
        // built.
        return Fx.on(() -> {
            Parent form = QuoteUtil.renderDetail(detail);
            MutexUtil.init(form, mutexes);
            return form;
        });
    }

    @AfterEach
    void release() throws Exception {
        Fx.run(MutexUtil::release);
    }

    /**
     * Fx.find locates the node by its text; it must be a button, or the cast fails.
     */
    private static void fire(Parent form, String text) throws Exception {
        Fx.run(() -> ((ButtonBase) Fx.find(form, text)).fire());
    }

    /**
     * Null when every spec has a valid value; otherwise it is the message naming what is missing
     * or wrong.
     */
    private static String message(Parent form) throws Exception {
        return Fx.on(() -> SpecUtil.getActiveSpecValues(form).getMessage());
    }

    private static boolean has(Parent form, String selector, String styleClass) throws Exception {
        return Fx.on(() -> form.lookup(selector).getStyleClass().contains(styleClass));
    }

    @Test
    void activeSpecValuesNeedEverySpecChosenAndValidCustomValues() throws Exception {
        Parent form = form("G0001");
        JsonResult<Collection<BaseSpecVO>> all = Fx.on(() -> SpecUtil.getActiveSpecValues(form));
        assertTrue(all.isSuccess());
        // At the start every default is active, giving one value per spec, five in all; the list
        // is sorted so that the check does not depend on the collection's order.
        assertEquals(List.of("S0001 90x54mm", "S0003 铜版纸", "S0004 300g", "S0005 单面彩色", "S0006 100 张"), all.getData().stream()
                .map(spec -> spec.getSpecCode() + " " + spec.getSpecValue().getDisplay()).sorted().collect(Collectors.toList()));

        // the chosen size is excluded by a film chosen after it
        fire(form, "90x50mm");
        QuoteScreenTest.choose(form, ".craft_item_C0004", "覆亮膜");
        // The chosen size is now excluded, so S0001 has no usable value and the whole check fails
        // with 请选择规格值！
        assertEquals("请选择规格值！", message(form));

        // Switching to the custom tile gives S0001 a value again, and that value now depends on
        // its two text fields.
        fire(form, "自定义 >>");
        List<TextField> size = Fx.on(() -> form.lookupAll("#spec_S0001 .quote-spec-custom-value").stream()
                .map(TextField.class::cast).collect(Collectors.toList()));
        Fx.run(() -> size.get(0).setText("90"));
        // A zero dimension makes the custom value invalid and gives the second message; with 54,
        // message returns null.
        Fx.run(() -> size.get(1).setText("0"));
        assertEquals("请填写正确的规格值！", message(form));
        Fx.run(() -> size.get(1).setText("54"));
        assertNull(message(form));

        // a child spec's own value
        @SuppressWarnings("unchecked")
        CustomizableChoiceBox<SpecValueBO> weight = (CustomizableChoiceBox<SpecValueBO>) Fx.on(() -> form.lookup("#spec_S0004"));
        // Choosing 自定义 with nothing entered fails the same way as the zero size.
        QuoteScreenTest.choose(form, "#spec_S0004", "自定义");
        assertEquals("请填写正确的规格值！", message(form));
        // The input 200 is displayed as 200 g, with a space and the unit added.
        Fx.run(() -> weight.setInputValue(new String[] {"200"}));
        assertTrue(Fx.on(() -> SpecUtil.getActiveSpecValues(form)).getData().stream()
                .anyMatch(spec -> "S0004".equals(spec.getSpecCode()) && "200 g".equals(spec.getSpecValue().getDisplay())));

        // a pulldown spec whose default is a custom value gives that value, not the pulldown's
        Parent box = form("G0002");
        // S0009 reports 500 个 from its custom default rather than from the pulldown item.
        assertTrue(Fx.on(() -> SpecUtil.getActiveSpecValues(box)).getData().stream()
                .anyMatch(spec -> "S0009".equals(spec.getSpecCode()) && "500 个".equals(spec.getSpecValue().getDisplay())));
    }

    @Test
    void quantityIsTheFieldsNumberOrMinusOneAndOneWithoutAField() throws Exception {
        Parent form = form("G0001");
        TextField quantity = Fx.on(() -> (TextField) form.lookup(".quote-attr-quantity"));
        // 12 parses as given; 99999999999 is above int's maximum of 2147483647, so getQuantity
        // returns -1; G0002's form has no quantity field and gives 1.
        Fx.run(() -> quantity.setText("12"));
        assertEquals(12, Fx.on(() -> QuoteUtil.getQuantity(form)));
        Fx.run(() -> quantity.setText("99999999999"));
        assertEquals(-1, Fx.on(() -> QuoteUtil.getQuantity(form)));
        Parent box = form("G0002");
        assertEquals(1, Fx.on(() -> QuoteUtil.getQuantity(box)));
    }

    @Test
    void exclusionsApplyWhenTheirSourceIsChosenAndLiftWhenItIsLeft() throws Exception {
        Parent form = form("G0001");
        // destType 1 from a pulldown spec value: a craft
        QuoteScreenTest.choose(form, "#spec_S0005", "单面黑白");
        // Choosing 单面黑白 marks craft C0003 as completely unavailable, and choosing another value of
        // the same spec lifts the mark.
        assertTrue(has(form, ".craft_item_C0003", CLASS_MUTEX_COMPLETELY_UNAVAILABLE));
        QuoteScreenTest.choose(form, "#spec_S0005", "双面彩色");
        assertFalse(has(form, ".craft_item_C0003", CLASS_MUTEX_COMPLETELY_UNAVAILABLE));

        // destType 2 from a child spec value: a craft value
        ChoiceBox<?> film = Fx.on(() -> (ChoiceBox<?>) form.lookup(".craft_item_C0004 .choice-box"));
        // Lists the displays of the film items flagged as excluded; the items are read directly
        // because this kind of rule flags single values inside the craft's choice box.
        Callable<List<String>> excludedFilms = () -> film.getItems().stream().map(AbstractSpecValueBO.class::cast)
                .filter(AbstractSpecValueBO::isMutexed).map(AbstractSpecValueBO::getDisplay).collect(Collectors.toList());
        QuoteScreenTest.choose(form, "#spec_S0003", "哑粉纸");
        // The craft row gets only the lighter unavailable class while one of its values, 覆亮膜, is
        // flagged.
        assertTrue(has(form, ".craft_item_C0004", CLASS_MUTEX_UNAVAILABLE));
        assertEquals(List.of("覆亮膜"), Fx.on(excludedFilms));
        QuoteScreenTest.choose(form, "#spec_S0003", "铜版纸");
        assertFalse(has(form, ".craft_item_C0004", CLASS_MUTEX_UNAVAILABLE));
        assertEquals(List.of(), Fx.on(excludedFilms));

        // destType 3 from a ticked craft (it starts ticked, so untick and tick it): a spec
        Node roundCorner = Fx.on(() -> form.lookup(".craft_item_C0001 .quote-craft-selection"));
        // Two fires bring the box back to ticked, which applies the rule on S0006; the third fire
        // unticks it and lifts the mark.
        Fx.run(((ButtonBase) roundCorner)::fire);
        Fx.run(((ButtonBase) roundCorner)::fire);
        assertTrue(has(form, "#spec_S0006", CLASS_MUTEX_COMPLETELY_UNAVAILABLE));
        Fx.run(((ButtonBase) roundCorner)::fire);
        assertFalse(has(form, "#spec_S0006", CLASS_MUTEX_COMPLETELY_UNAVAILABLE));
    }
}
