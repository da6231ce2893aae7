/*
 * Builds the goods attribute form as a two-column GridPane, with labels in column 0 and controls
 * in a growing column 1. Rows run in this order: one per spec (via SpecUtil), an optional quantity
 * field, a separator, an optional crafts row (via CraftUtil) and an optional HTML description in a
 * WebView. The quantity field carries a style class so getQuantity can later find it by lookup
 * from the pane QuoteScreen keeps.
 */
package com.drateto.xiangin.desktop.quote.screen.quote;

import com.github.davidmoten.rx.Transformers;
import com.drateto.xiangin.desktop.quote.model.goods.DisplaySpecVo;
import com.drateto.xiangin.desktop.quote.model.goods.GoodsDetail;
import com.drateto.ymf.util.Tools;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.collections.ObservableList;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import rx.Observable;
import rx.schedulers.JavaFxScheduler;
import rx.schedulers.Schedulers;

class QuoteUtil {

    private static final String CLASS_QUOTE_ATTR_NAME = "quote-attr-name";
    private static final String CLASS_QUOTE_ATTR_QUANTITY = "quote-attr-quantity";
    private static final String CLASS_GOODS_DESC = "quote-goods-desc";

    /**
     * Row indices are counted in sequence. For example, with 3 specs and a quantity row, specs sit
     * in rows 0-2, quantity in 3, the separator in 4, crafts in 5 and the description in 6.
     * Without crafts, the description moves to 5.
     */
    static Region renderDetail(GoodsDetail goodsDetail) {
        GridPane grid = new GridPane();
        grid.setPadding(new Insets(10, 10, 10, 10));
        grid.setHgap(5);
        grid.setVgap(5);

        ObservableList<ColumnConstraints> columnConstraints = grid.getColumnConstraints();
        ColumnConstraints nameColumn = new ColumnConstraints();
        ColumnConstraints itemColumn = new ColumnConstraints();
        itemColumn.setHgrow(Priority.ALWAYS);
        columnConstraints.addAll(nameColumn, itemColumn);

        //render specs
        renderSpecs(grid, goodsDetail);

        int specSize = goodsDetail.getSpecs().size();
        int craftIndex;
        // render quantity
        if (goodsDetail.getGoodsCategory().getHasQuantity() == 1) {
            renderQuantity(grid, specSize);
            craftIndex = specSize + 1;
        } else {
            craftIndex = specSize;
        }

        //render crafts
        Separator separator = new Separator();
        separator.setValignment(VPos.CENTER);
        GridPane.setColumnSpan(separator, 2);
        // The separator is always added, spanning both columns, even when no crafts follow.
        grid.add(separator, 0, craftIndex);

        int descriptionIndex;
        if (Tools.collection.isNotEmpty(goodsDetail.getCrafts())) {
            renderCrafts(grid, goodsDetail, craftIndex + 1);
            descriptionIndex = craftIndex + 2;
        } else {
            descriptionIndex = craftIndex + 1;
        }

        //render description
        if (Tools.string.isNotEmpty(goodsDetail.getGoods().getDisc())) {
            renderGoodsDescription(grid, goodsDetail.getGoods().getDisc(), descriptionIndex);
        }

        return grid;
    }

    /**
     * Appends ": " to the text and tags the label so every name label shares one style class.
     */
    private static Parent renderAttrName(String text) {
        Label label = new Label(text + ": ");
        label.getStyleClass().add(CLASS_QUOTE_ATTR_NAME);
        return label;
    }

    private static void renderSpecs(GridPane grid, GoodsDetail goodsDetail) {
        List<DisplaySpecVo> specs = goodsDetail.getSpecs();

        // mapWithIndex pairs each spec with its list position, which becomes its grid row, so
        // specs occupy rows 0 to n-1 in list order.
        Observable.from(specs)
                .compose(Transformers.mapWithIndex())
                .subscribe(indexedSpec -> {
                    int rowIndex = (int) indexedSpec.index();
                    DisplaySpecVo spec = indexedSpec.value();

                    Parent specName = renderAttrName(spec.getName());
                    GridPane.setHalignment(specName, HPos.RIGHT);
                    GridPane.setValignment(specName, VPos.TOP);

                    grid.add(specName, 0, rowIndex);

                    Parent specValues = SpecUtil.renderSpec(spec);
                    GridPane.setValignment(specValues, VPos.TOP);
                    grid.add(specValues, 1, rowIndex);
                });
    }

    private static void renderQuantity(GridPane grid, int quantityIndex) {
        Parent quantityLabelNode = renderAttrName("款数");
        GridPane.setHalignment(quantityLabelNode, HPos.RIGHT);
        GridPane.setValignment(quantityLabelNode, VPos.TOP);
        grid.add(quantityLabelNode, 0, quantityIndex);

        TextField quantityNode = new TextField();
        quantityNode.setText("1");
        // Empty text is reset to "1", and any non-digit characters are stripped, so "1a2" becomes
        // "12". That setText fires the listener again with text that then passes the digit check.
        // Whitespace alone, " ", is stripped to "", which then turns into "1".
        quantityNode.textProperty().addListener((observable, oldValue, newValue) -> {
            if (Tools.string.isEmpty(newValue)) {
                quantityNode.setText("1");
            } else if (!newValue.matches("\\d*")) {
                quantityNode.setText(newValue.replaceAll("[^\\d]", ""));
            }
        });
        quantityNode.getStyleClass().add(CLASS_QUOTE_ATTR_QUANTITY);
        GridPane.setValignment(quantityNode, VPos.TOP);
        grid.add(quantityNode, 1, quantityIndex);
    }

    private static void renderCrafts(GridPane grid, GoodsDetail goodsDetail, int craftIndex) {
        Parent specName = renderAttrName("工艺");
        GridPane.setHalignment(specName, HPos.RIGHT);
        GridPane.setValignment(specName, VPos.TOP);
        grid.add(specName, 0, craftIndex);

        Parent craftPane = CraftUtil.renderCrafts(goodsDetail.getCrafts());
        GridPane.setValignment(craftPane, VPos.TOP);
        grid.add(craftPane, 1, craftIndex);
    }

    private static void renderGoodsDescription(GridPane grid, String description, int descriptionIndex) {
        WebView webView = new WebView();
        webView.getStyleClass().add(CLASS_GOODS_DESC);
        webView.setMouseTransparent(true);

        // The wrapper's id "desc" is the element adjustHeight measures. The description text goes
        // in without any changes.
        String content = "<div id='desc' style='background: #f5f5f5; padding: 10px;'>" + description + "</div>";
        WebEngine webEngine = webView.getEngine();
        webEngine.loadContent(content);
        // Height is recomputed on every load-state change and width change, because the height of
        // wrapped text depends on the width.
        webEngine.getLoadWorker().stateProperty().addListener(observable -> adjustHeight(webView, webEngine));
        webView.widthProperty().addListener(observable -> adjustHeight(webView, webEngine));

        GridPane.setColumnSpan(webView, 2);
        grid.add(webView, 0, descriptionIndex);
    }

    private static void adjustHeight(WebView webView, WebEngine webEngine) {
        // Waits 50 ms off the FX thread, then queries the page on the FX thread, where the
        // WebEngine must be used. Preferred height is offsetHeight + 20, so 180 gives 200. Results
        // that are not Integer leave the height unchanged.
        Observable.timer(50, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(JavaFxScheduler.getInstance())
                .subscribe(index -> {
                    Object result = webEngine.executeScript("document.querySelector('#desc').offsetHeight");
                    if (result instanceof Integer) {
                        Integer offsetHeight = (Integer) result;
                        webView.setPrefHeight(offsetHeight + 20);
                    }
                });
    }

    /**
     * Returns 1 when there is no quantity field and -1 for blank or unparsable text. Since the
     * field keeps only digits, unparsable here means too large for an int, such as "99999999999".
     * "0" is returned as 0.
     */
    static int getQuantity(Parent quoteGoodsAttrPane) {
        Node quantityNode = quoteGoodsAttrPane.lookup("." + CLASS_QUOTE_ATTR_QUANTITY);
        if (quantityNode == null || !(quantityNode instanceof TextField)) {
            return 1;
        } else {
            String text = ((TextField) quantityNode).getText();
            if (Tools.string.isEmpty(Tools.string.trim(text))) {
                return -1;
            }
            try {
                return Integer.parseInt(text);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }
}
