/*
 * Shows a window where the user uploads a print file and places an order for a quoted goods
 * configuration. The constructor takes the quoted price, goods detail, chosen specs and crafts,
 * and quantity, and shows them as label rows. Starting an upload registers the screen with
 * UploaderManager so the upload can continue after the window is minimised; meanwhile attach and
 * detach leave the existing state alone. Ordering needs the agreement ticked and an uploaded file
 * key, and hands the request to the presenter, whose callbacks either open the payment dialog or
 * restore the controls for a retry.
 */
package com.drateto.xiangin.desktop.quote.screen.ordercreation;

import com.drateto.xiangin.desktop.quote.AppUtils;
import com.drateto.xiangin.desktop.quote.OrderFileUtils;
import com.drateto.xiangin.desktop.quote.control.uploader.UploadState;
import com.drateto.xiangin.desktop.quote.control.uploader.Uploader;
import com.drateto.xiangin.desktop.quote.model.Size;
import com.drateto.xiangin.desktop.quote.model.UploadToken;
import com.drateto.xiangin.desktop.quote.model.goods.BaseCraftVO;
import com.drateto.xiangin.desktop.quote.model.goods.BaseSpecVO;
import com.drateto.xiangin.desktop.quote.model.goods.BaseValueVO;
import com.drateto.xiangin.desktop.quote.model.goods.CalculatePrice;
import com.drateto.xiangin.desktop.quote.model.goods.GoodsDetail;
import com.drateto.xiangin.desktop.quote.screen.cons.VMFilePath;
import com.drateto.xiangin.desktop.quote.screen.javafxscript.WebScreen;
import com.drateto.xiangin.desktop.quote.screen.uploadermanager.IUploader;
import com.drateto.xiangin.desktop.quote.screen.uploadermanager.UploaderManager;
import com.drateto.xiangin.desktop.quote.upload.ProgressInfo;
import com.drateto.xiangin.mvp.AbsAnchorPaneView;
import com.drateto.ymf.util.Tools;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.fxml.FXML;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

public class OrderCreationScreen extends AbsAnchorPaneView<OrderCreationView, OrderCreationPresenter>
        implements OrderCreationView, IUploader {

    private static final String CLASS_ORDER_ATTR_TITLE = "order-attr-title";
    private static final String DELIMITER_ATTR = " / ";

    @FXML
    private Button orderMinimumToBackground;

    @FXML
    private GridPane orderAttrPane;
    @FXML
    private Label orderGoodsName;
    @FXML
    private Uploader orderUploader;
    @FXML
    private CheckBox orderAgreement;
    @FXML
    private Button orderCreationBtn;

    /**
     * Guards showGoodsAttr. Without it, re-attaching the screen would append a second set of rows
     * to orderAttrPane.
     */
    private boolean isRenderedAttr = false;

    private final CalculatePrice price;
    private final GoodsDetail goodsDetail;
    private final Collection<BaseSpecVO> specs;
    private final Collection<BaseCraftVO> crafts;
    private final int quantity;

    public OrderCreationScreen(CalculatePrice price,
                               GoodsDetail goodsDetail, Collection<BaseSpecVO> specs, Collection<BaseCraftVO> crafts,
                               int quantity) {
        super("orderCreationScreen.fxml");

        this.price = price;
        this.goodsDetail = goodsDetail;
        this.specs = specs;
        this.crafts = crafts;
        this.quantity = quantity;
    }

    @Override
    public void onAttach() {
        // An upload in progress keeps the screen's existing state
        if (orderUploader.getUploadState() != UploadState.STANDBY) {
            return;
        }

        // A new presenter is created on each standby attach, because onDetach releases the
        // previous one through super.onDetach.
        presenter = new OrderCreationPresenter();
        presenter.attachView(this);

        // Binding managed to visible means the hidden button takes no layout space until an upload
        // starts.
        orderMinimumToBackground.managedProperty().bind(orderMinimumToBackground.visibleProperty());
        orderMinimumToBackground.setVisible(false);

        orderUploader.setFileChooseTitle("上传印刷文件");
        orderUploader.setExtensionTitle("图片;原文件;压缩文件");
        orderUploader.setExtensions(OrderFileUtils.EXTENSIONS);

        // The screen registers itself with UploaderManager when an upload starts and unregisters
        // when the upload is deleted, so the manager only tracks screens that have a live upload.
        orderUploader.setOnStartUpload(event -> {
            UploaderManager.add(this);
            orderMinimumToBackground.setVisible(true);
        });
        orderUploader.setOnDeleteUpload(event -> {
            UploaderManager.remove(this, false);
            orderMinimumToBackground.setVisible(false);
        });

        showGoodsAttr();

        super.onAttach();
    }

    @Override
    public void onDetach() {
        // Keep bindings alive while an upload is not in standby
        if (orderUploader.getUploadState() != UploadState.STANDBY) {
            return;
        }

        super.onDetach();

        orderMinimumToBackground.managedProperty().unbind();

        orderUploader.setOnStartUpload(null);
        orderUploader.setOnDeleteUpload(null);
    }

    private void showGoodsAttr() {
        if (isRenderedAttr) {
            return;
        }

        orderGoodsName.setText(goodsDetail.getGoods().getName());

        // Rows are added one after another starting at 1. With hasQuantity equal to 1 the rows are
        // spec, supplier, unit price, count and price (1 to 5); otherwise there are three rows (1
        // to 3).
        int rowIndex = 1;
        Label attrLabel = renderAttrTitle("规格: ");
        Label attr = new Label(resolveGoodsAttrTexts());
        attr.setWrapText(true);
        orderAttrPane.addRow(rowIndex++, attrLabel, attr);

        Label supplierLabel = renderAttrTitle("供应商: ");
        Label supplier = new Label(price.getQuoteInfoBo().getName());
        orderAttrPane.addRow(rowIndex++, supplierLabel, supplier);

        if (goodsDetail.getGoodsCategory().getHasQuantity() == 1) {
            Label unitPriceLabel = renderAttrTitle("单价: ");
            Label unitPrice = new Label(Tools.number.formatAmt(price.getPrice(), 100) + " 元");
            orderAttrPane.addRow(rowIndex++, unitPriceLabel, unitPrice);

            Label quantityLabel = renderAttrTitle("款数: ");
            Label quantity = new Label(this.quantity + " 款");
            orderAttrPane.addRow(rowIndex++, quantityLabel, quantity);
        }

        Label priceLabel = renderAttrTitle("价格: ");
        // The cast applies to getPrice before the multiplication, so the total is computed as a
        // long. For example, 1250 × 4 gives 5000, which is then formatted with formatAmt.
        Label price = new Label(Tools.number.formatAmt((long) this.price.getPrice() * this.quantity, 100) + " 元");
        orderAttrPane.addRow(rowIndex, priceLabel, price);

        isRenderedAttr = true;
    }

    private Label renderAttrTitle(String title) {
        Label attrTitle = new Label(title);
        attrTitle.getStyleClass().add(CLASS_ORDER_ATTR_TITLE);
        // A negative-infinity min width makes the title use its preferred width, so GridPane does
        // not squeeze it when the value label wraps.
        attrTitle.setMinWidth(Double.NEGATIVE_INFINITY);

        GridPane.setHalignment(attrTitle, HPos.RIGHT);
        GridPane.setValignment(attrTitle, VPos.TOP);

        return attrTitle;
    }

    private String resolveGoodsAttrTexts() {
        String specTexts = resolveGoodsSpecTexts();
        String craftTexts = resolveGoodsCraftTexts();
        // Empty parts are dropped so the separator never appears at the start or end. If there are
        // specs but no crafts, only the spec text is returned.
        return Arrays.stream(new String[]{specTexts, craftTexts})
                .filter(Tools.string::isNotEmpty)
                .collect(Collectors.joining(DELIMITER_ATTR));
    }

    private String resolveGoodsSpecTexts() {
        // Collectors.toMap throws IllegalStateException if two chosen specs share a spec code.
        Map<String, BaseSpecVO> specValueMap = specs.stream()
                .collect(Collectors.toMap(BaseSpecVO::getSpecCode, specValue -> specValue));

        // Walks the goods' spec tree in its own order, using a spec's children in place of the
        // spec when it has any. Each leaf's id looks up the chosen value, so the text follows the
        // goods definition rather than the order of the chosen specs.
        return goodsDetail.getSpecs().stream()
                .flatMap(spec -> {
                    if (Tools.collection.isEmpty(spec.getChildren())) {
                        return Stream.of(spec);
                    }
                    return spec.getChildren().stream();
                })
                .map(spec -> specValueMap.get(spec.getId()))
                .map(BaseSpecVO::getSpecValue)
                .map(BaseValueVO::getDisplay)
                .collect(Collectors.joining(DELIMITER_ATTR));
    }

    private String resolveGoodsCraftTexts() {
        Map<String, BaseCraftVO> craftValueMap = crafts.stream()
                .collect(Collectors.toMap(BaseCraftVO::getCraftCode, craftValue -> craftValue));

        // Crafts with no chosen value are skipped, and one craft may add several display values.
        // For example, a craft with two chosen values adds both, joined by " / ".
        return goodsDetail.getCrafts().stream()
                .filter(craft -> craftValueMap.containsKey(craft.getId()))
                .flatMap(craft -> {
                    BaseCraftVO baseCraft = craftValueMap.get(craft.getId());
                    return baseCraft.getCraftValue().stream();
                })
                .map(BaseValueVO::getDisplay)
                .collect(Collectors.joining(DELIMITER_ATTR));
    }

    @Override
    public Size getSize() {
        return new Size(615, 388);
    }

    @Override
    public boolean isResizable() {
        return false;
    }

    @Override
    public String getTitle() {
        return "立即下单";
    }

    @Override
    public void doShow() {
        Stage stage = (Stage) getScene().getWindow();

        stage.show();
        stage.toFront();
    }

    @FXML
    private void doClose() {
        String confirmMsg = buildConfirmMsg();
        // If buildConfirmMsg returns null, the window closes without asking. Otherwise closing
        // goes ahead only after the user confirms.
        boolean isClose = confirmMsg == null || AppUtils.showConfirm(confirmMsg, "确定要关闭?");
        if (isClose) {
            // The upload is stopped before it is deleted, and only then is the window close
            // requested.
            doStopUpload();
            doDeleteUpload();

            doMinimum();
        }
    }

    private String buildConfirmMsg() {
        UploadState uploadState = orderUploader.getUploadState();
        // UPLOADED is checked first because an uploaded state also has a file set, and that case
        // needs the delete warning rather than the cancel warning.
        if (uploadState == UploadState.UPLOADED) {
            return "您的文件已经上传完成, 关闭窗口将删除上传的文件!";
        }
        if (uploadState == UploadState.UPLOADING || orderUploader.getUploadFile() != null) {
            return "您的文件正在上传, 关闭窗口将取消上传!";
        }

        return null;
    }

    @FXML
    private void doMinimum() {
        Stage stage = (Stage) getScene().getWindow();
        // Raising WINDOW_CLOSE_REQUEST on the stage lets the stage's close handling run as if the
        // user had closed the window.
        stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST));
    }

    @Override
    public void onError(Throwable throwable) {
        AppUtils.showError(throwable);
        // The order failed: the button and the deleter disabled in doOrder come back for a retry.
        orderCreationBtn.setDisable(!orderAgreement.isSelected());
        orderUploader.setDeleterVisible(true);
    }

    @Override
    public void doToggleUpload() {
        orderUploader.doToggleUpload();
    }

    @Override
    public void doStartUpload() {
        orderUploader.doStartUpload();
    }

    @Override
    public void doStopUpload() {
        orderUploader.doStopUpload();
    }

    @Override
    public void tryCancelUpload() {
        orderUploader.tryCancelUpload();
    }

    @Override
    public void doDeleteUpload() {
        orderUploader.doDeleteUpload();

        // Unregisters from the manager after deleting, so the deleted upload is no longer tracked.
        UploaderManager.remove(this, false);
    }

    @Override
    public void tryDeleteUpload() {
        orderUploader.tryDeleteUpload();
    }

    @Override
    public UploadState getUploadState() {
        return orderUploader.getUploadState();
    }

    @FXML
    private void doToggleButtonState() {
        // The order button is enabled only while the agreement box is ticked.
        orderCreationBtn.setDisable(!orderAgreement.isSelected());
    }

    @FXML
    private void doOpenAgreementLink() {
        AppUtils.openXianginUrlInBrowser("outlet/help/infor.ac?id=01&code=00001");
    }

    @FXML
    private void doOrder() {
        // Repeats the agreement check in case the action is triggered while the box is unticked.
        if (!orderAgreement.isSelected()) {
            return;
        }

        String uploadedFileKey = orderUploader.getUploadedFileKey();
        if (Tools.string.isEmpty(uploadedFileKey)) {
            AppUtils.showMessage("请上传印刷文件！");
            return;
        }

        // The button and the file deleter stay disabled until onOrderCreated or onError runs, so
        // the uploaded file cannot be removed while the order request is pending.
        orderCreationBtn.setDisable(true);
        orderUploader.setDeleterVisible(false);

        // The price parameters sent with the order are the goods id, the chosen specs, the chosen
        // crafts and the quantity, serialised to JSON.
        Map<String, Object> priceParamMap = new HashMap<>();
        priceParamMap.put("goodsid", goodsDetail.getGoods().getId());
        priceParamMap.put("specs", specs);
        priceParamMap.put("crafts", crafts);
        priceParamMap.put("quantity", quantity);
        String priceParam = Tools.json.toJson(priceParamMap);

        UploadToken uploadToken = orderUploader.getUploadToken();
        // The same long product as the price row in showGoodsAttr, so the amount sent equals the
        // amount displayed.
        long totalPrice = (long) price.getPrice() * quantity;
        String supplierId = price.getQuoteInfoBo().getId();
        presenter.doOrder(uploadedFileKey, priceParam, totalPrice, supplierId, uploadToken.getSourceid());
    }

    @Override
    public void onOrderCreated(Map<String, String> order) {
        // The payment dialog receives the detailsIds returned by the order.
        Map<String, String> params = new HashMap<>();
        params.put("orderType", "direct_orders");
        params.put("detailsIds", order.get("detailsIds"));

        Stage stage = (Stage) getScene().getWindow();
        // The dialog is owned by this window's parent stage so that it stays open after this
        // window closes.
        Window owner = AppUtils.getParentStage(stage);
        WebScreen webScreen = new WebScreen(VMFilePath.GoodsPayingScreen, params);
        AppUtils.showDialog(owner, webScreen, "订单支付");

        // Resets the uploader to standby, so the next attach rebuilds the screen and the window
        // can be reused for another order.
        orderUploader.doPrepareUpload();
        orderCreationBtn.setDisable(false);

        UploaderManager.remove(this, false);

        doMinimum();
    }

    @Override
    public File getUploadFile() {
        return orderUploader.getUploadFile();
    }

    @Override
    public ProgressInfo getUploadProgress() {
        return orderUploader.uploadProgressProperty().get();
    }

    @Override
    public ReadOnlyObjectProperty<ProgressInfo> uploadProgressProperty() {
        return orderUploader.uploadProgressProperty();
    }

    @Override
    public Map<String, Object> getExtraData() {
        // Goods and supplier names that the upload manager can display for this upload.
        Map<String, Object> extraData = new HashMap<>(2);
        extraData.put("goodsName", goodsDetail.getGoods().getName());
        extraData.put("supplierName", price.getQuoteInfoBo().getName());
        return extraData;
    }
}
