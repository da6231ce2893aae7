/*
 * Renders one supplier's quote as a JavaFX grid cell. The constructor loads the FXML layout with
 * this object as both root and controller, stores the quote data, then fills the labels and
 * buttons from the supplier info in the CalculatePrice. FXML handlers open the supplier page or a
 * QQ chat, toggle an extra-info pane, open an order dialog, or send the quote to the cart through
 * QuotePricePresenter. The presenter reports back through onAddToCartSuccess or onAddToCartError
 * on the FX thread. onAttach creates the presenter and onDetach releases it, so cart callbacks
 * that arrive after detach are dropped.
 */
package com.drateto.xiangin.desktop.quote.control.quoteprice;

import com.drateto.xiangin.desktop.quote.AppUtils;
import com.drateto.xiangin.desktop.quote.model.SignedType;
import com.drateto.xiangin.desktop.quote.model.SupplierInfoVo;
import com.drateto.xiangin.desktop.quote.model.goods.BaseCraftVO;
import com.drateto.xiangin.desktop.quote.model.goods.BaseSpecVO;
import com.drateto.xiangin.desktop.quote.model.goods.CalculatePrice;
import com.drateto.xiangin.desktop.quote.model.goods.GoodsCategoryBO;
import com.drateto.xiangin.desktop.quote.model.goods.GoodsDetail;
import com.drateto.xiangin.desktop.quote.res.Res;
import com.drateto.xiangin.desktop.quote.screen.ordercreation.OrderCreationScreen;
import com.drateto.ymf.util.Tools;

import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.schedulers.JavaFxScheduler;
import rx.schedulers.Schedulers;

/**
 * 价格列表
 */
public class QuotePrice extends GridPane implements QuotePriceView {
    private static final Logger LOGGER = LoggerFactory.getLogger(QuotePrice.class);
    @FXML
    private ImageView itemImage;
    @FXML
    private Button itemName;
    @FXML
    private Button itemQQ;
    @FXML
    private Label itemPrice;
    @FXML
    private Button itemShoppingCartAdder;
    @FXML
    private Button itemOrderCreator;

    @FXML
    private Pane itemExtInfoPane;
    @FXML
    private Label itemLinkman;
    @FXML
    private Label itemTel;
    @FXML
    private Label itemServiceCount;
    @FXML
    private Label itemOrderCount;
    @FXML
    private Label itemRemark;
    @FXML
    private Label itemAddress;

    private QuotePricePresenter presenter;

    /**
     * Quote data is fixed at construction, and the order dialog and the cart request both reuse
     * these same values.
     */
    private final CalculatePrice price;
    private final GoodsDetail goodsDetail;
    private final Collection<BaseSpecVO> specs;
    private final Collection<BaseCraftVO> crafts;
    private final int quantity;

    /**
     * Created lazily by doOrder and kept so later clicks reuse the same dialog instead of opening
     * another one; it is cleared on detach.
     */
    private Stage creationDialog;

    public QuotePrice(CalculatePrice price, GoodsDetail goodsDetail, Collection<BaseSpecVO> specs, Collection<BaseCraftVO> crafts, int quantity) {
        try {
            URL resource = getClass().getResource("quotePrice.fxml");
            FXMLLoader fxmlLoader = new FXMLLoader(resource);
            // Setting this as both root and controller lets load() inject the @FXML fields above,
            // so they are non-null from here on.
            fxmlLoader.setRoot(this);
            fxmlLoader.setController(this);
            fxmlLoader.load();

            this.goodsDetail = goodsDetail;
            this.price = price;
            this.specs = specs;
            this.crafts = crafts;
            this.quantity = quantity;

            // Must run after the fields are assigned, because renderPrice reads price and
            // quantity.
            onAttach();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onAttach() {
        presenter = new QuotePricePresenter();
        presenter.attachView(this);

        // Binding managed to visible means the hidden extra-info pane takes no layout space, so
        // the cell shrinks when the pane is collapsed.
        itemExtInfoPane.managedProperty().bind(itemExtInfoPane.visibleProperty());

        renderPrice(price);
    }

    @Override
    public void onDetach() {
        QuotePriceView.super.onDetach();
        // The presenter is detached before it is dropped, so any cart response still in flight
        // finds no view and is ignored.
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
        creationDialog = null;

        itemExtInfoPane.managedProperty().unbind();
    }

    private void renderPrice(CalculatePrice price) {
        itemExtInfoPane.setVisible(false);

        SupplierInfoVo supplierInfo = price.getQuoteInfoBo();
        // Enum.valueOf needs the signed value to match a SignedType constant name exactly and
        // throws otherwise, which aborts the rest of the render.
        SignedType signedType = SignedType.valueOf(supplierInfo.getSigned());
        try {
            // With no head URL a bundled default icon is shown. Otherwise the remote image is
            // fetched off the FX thread and set back on it, and download errors go to
            // AppUtils.showError. The catch below sees only synchronous failures.
            if (Tools.string.isEmpty(supplierInfo.getHeadurl())) {
                // 手动在本地加载默认图片
                Image headerImage = new Image(Res.class.getResourceAsStream("quote/icon-supplier.png"));
                itemImage.setImage(headerImage);
            } else {
                // One fixed URL prefix is swapped for another and a fixed query suffix is appended
                // before the download.
                String url = Tools.string.nullif(supplierInfo.getHeadurl(), "")
                    .replace("http://res-test.quotes.example/", "http://uploadv2.quotes.example/") + "?/imageView2/1/w/40/h/40";
                Observable.just(url)
                    .subscribeOn(Schedulers.io())
                    .map(imageUrl -> Tools.http.getForInputStream(imageUrl, null, false))
                    .map(Image::new)
                    .observeOn(JavaFxScheduler.getInstance())
                    .subscribe(image -> itemImage.setImage(image), AppUtils::showError);
            }
        } catch (Exception e) {
            LOGGER.error("显示供应商图片出错: " + e.getMessage(), e);
        }

        itemName.setText(supplierInfo.getName());
        itemName.setTooltip(new Tooltip(supplierInfo.getName()));
        // The supplier name button stays clickable only for SignedFactory suppliers; any other
        // signed type disables it.
        if(signedType != SignedType.SignedFactory){
            itemName.setDisable(true);
        }

        if (Tools.string.isNotEmpty(supplierInfo.getLinkman())) {
            itemLinkman.setText(supplierInfo.getLinkman());
        } else {
            itemLinkman.setText("无");
        }

        if (Tools.string.isNotEmpty(supplierInfo.getQq())) {
            String qq = supplierInfo.getQq();
            // Only the first QQ entry is shown. For "12345-sales,67890", splitting on ',' gives
            // "12345-sales" and splitting on '-' gives "12345". doLaunchQQ later reads this value
            // back from the button text.
            String firstQq = qq.split(",")[0];
            String firstQqNumber = firstQq.split("-")[0];
            itemQQ.setText(firstQqNumber);

            // When a QQ number is present, only the disable type blocks the chat button; when none
            // is present, the button is always disabled.
            if (signedType == SignedType.disable) {
                itemQQ.setDisable(true);
            }
        } else {
            itemQQ.setText("无");
            itemQQ.setDisable(true);
        }
        // The telephone field falls back to the phone field, then to the placeholder.
        if (Tools.string.isNotEmpty(supplierInfo.getTel())) {
            itemTel.setText(supplierInfo.getTel());
        } else if (Tools.string.isNotEmpty(supplierInfo.getPhone())) {
            itemTel.setText(supplierInfo.getPhone());
        } else {
            itemTel.setText("无");
        }
        itemServiceCount.setText(Tools.number.nullIf(supplierInfo.getServer(), 0) + " 分");
        // The order count shown is never below 8: a null count becomes 0 and then shows as 8,
        // while 12 stays 12.
        itemOrderCount.setText(Math.max(8, Tools.number.nullIf(supplierInfo.getOrdercount(), 0)) + " 次");
        if (Tools.string.isNotEmpty(supplierInfo.getRemark())) {
            itemRemark.setText(supplierInfo.getRemark());
        } else if (Tools.collection.isNotEmpty(supplierInfo.getSupportCategorys())) {
            String categories = supplierInfo.getSupportCategorys().stream().map(GoodsCategoryBO::getName).collect(Collectors.joining(" "));
            itemRemark.setText(categories);
        } else {
            itemRemark.setText("无");
        }
        // Region and address are joined with " - " when both exist; otherwise whichever one is
        // present is shown alone.
        if (Tools.string.isNotEmpty(supplierInfo.getRegion()) && Tools.string.isNotEmpty(supplierInfo.getAddress())) {
            itemAddress.setText(supplierInfo.getRegion() + " - " + supplierInfo.getAddress());
        } else if (Tools.string.isNotEmpty(supplierInfo.getRegion())) {
            itemAddress.setText(supplierInfo.getRegion());
        } else if (Tools.string.isNotEmpty(supplierInfo.getAddress())) {
            itemAddress.setText(supplierInfo.getAddress());
        } else {
            itemAddress.setText("无");
        }

        // 计算价格
        int unitPrice = price.getPrice();
        // A disabled supplier or a zero price gets no quote text. Both action buttons are hidden
        // and unmanaged, so doAddToCart and doOrder cannot be reached for that supplier.
        if (signedType == SignedType.disable || unitPrice == 0) {
            itemPrice.setText("暂无报价");
            itemShoppingCartAdder.setVisible(false);
            itemShoppingCartAdder.setManaged(false);
            itemOrderCreator.setVisible(false);
            itemOrderCreator.setManaged(false);
        } else {
            // The total is computed as a long so large orders do not overflow int: for example,
            // 3,000,000 × 1,000 = 3,000,000,000, which exceeds Integer.MAX_VALUE. The total and
            // 100 are then passed to formatAmt.
            itemPrice.setText(Tools.number.formatAmt((long) unitPrice * quantity, 100) + "元");
        }
    }

    @FXML
    private void doShowShadow() {
        Color c = Color.color(46 / 255d, 166 / 255d, 97 / 255d, 0.6);
        // The shadow is applied to the whole cell, and doHideShadow removes it again.
        DropShadow shadow = new DropShadow(4, 2, 2, c);
        setEffect(shadow);
    }

    @FXML
    private void doHideShadow() {
        setEffect(null);
    }

    @FXML
    private void doShowSupplierInfo() {
        // Opens the supplier page using the supplier id taken from the quote.
        AppUtils.openXianginUrlInBrowser("supplier/supplierInfo.ac?supplierid=" + price.getQuoteInfoBo().getId());
    }

    @FXML
    private void doLaunchQQ() {
        // Builds the chat URL from the button text, which renderPrice set to the first QQ number.
        AppUtils.openUrlInBrowser("http://wpa.qq.com/msgrd?v=3&uin=" + itemQQ.getText() + "&site=qq&menu=yes");
    }

    @FXML
    private void doAddToCart() {
        // The button stays disabled until the presenter reports success or error, which blocks
        // duplicate cart submissions in the meantime.
        itemShoppingCartAdder.setDisable(true);
        // The request carries the goods id, specs, crafts and quantity as JSON, plus a total
        // computed the same way as in renderPrice.
        Map<String, Object> priceParamMap = new HashMap<>();
        priceParamMap.put("goodsid", goodsDetail.getGoods().getId());
        priceParamMap.put("specs", specs);
        priceParamMap.put("crafts", crafts);
        priceParamMap.put("quantity", quantity);
        String priceParam = Tools.json.toJson(priceParamMap);
        long totalPrice = (long) price.getPrice() * quantity;
        String supplierId = price.getQuoteInfoBo().getId();

        presenter.addToCart(priceParam, totalPrice, supplierId);
    }

    @Override
    public void onAddToCartError(Throwable throwable) {
        // Re-enables the button that doAddToCart disabled.
        itemShoppingCartAdder.setDisable(false);
        AppUtils.showMessage("提示", Alert.AlertType.ERROR, "添加商品失败!\n" + throwable.getMessage());
    }

    @Override
    public void onAddToCartSuccess(Map<String, Object> result) {
        // Re-enables the button that doAddToCart disabled.
        itemShoppingCartAdder.setDisable(false);
        AppUtils.showMessage("商品已加入购物车!");
    }

    @FXML
    private void doOrder() {
        // The first call builds the order screen and its dialog over this cell's window, so the
        // cell must already be in a scene. Later calls re-show and raise the same stage, and the
        // screen keeps its earlier state.
        if (creationDialog == null) {
            Parent creationScreen = new OrderCreationScreen(price, goodsDetail, specs, crafts, quantity);
            Window window = getScene().getWindow();
            creationDialog = AppUtils.showDialog(window, creationScreen);
        } else {
            creationDialog.show();
            creationDialog.toFront();
        }
    }

    @FXML
    private void doToggleExtInfo(ActionEvent event) {
        // The clicked node carries the "expanded" style class while the pane is shown, and the
        // managed binding from onAttach makes the layout grow or shrink with it.
        Node node = ((Node)event.getSource());
        ObservableList<String> styleClass = node.getStyleClass();
        if (itemExtInfoPane.isVisible()) {
            itemExtInfoPane.setVisible(false);
            styleClass.remove("expanded");
        } else {
            itemExtInfoPane.setVisible(true);
            styleClass.add("expanded");
        }
    }
}
