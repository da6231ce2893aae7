/*
 * Shows one goods item for pricing. onAttach creates a QuotePresenter and requests the goods
 * detail, the exclusion rules and the address tree. The presenter answers through the QuoteView
 * callbacks: the detail becomes an attribute grid built by QuoteUtil, the rules go to MutexUtil
 * along with the attribute pane, and the address tree fills up to four cascading choice boxes.
 * doQuote reads the chosen specs, crafts, quantity and deepest real address from those controls
 * and hands them to the presenter. onQuoteDone narrows the goods pane and fills the price list.
 * goodsDetail is set by the detail callback and is read by onQuoteDone.
 */
package com.drateto.xiangin.desktop.quote.screen.quote;

import com.drateto.xiangin.desktop.quote.AppUtils;
import com.drateto.xiangin.desktop.quote.Session;
import com.drateto.xiangin.desktop.quote.api.jsonconverter.JsonResult;
import com.drateto.xiangin.desktop.quote.control.quoteprice.QuotePrice;
import com.drateto.xiangin.desktop.quote.model.AddressBo;
import com.drateto.xiangin.desktop.quote.model.GoodsTagRefBO;
import com.drateto.xiangin.desktop.quote.model.GoodsTagVo;
import com.drateto.xiangin.desktop.quote.model.goods.BaseCraftVO;
import com.drateto.xiangin.desktop.quote.model.goods.BaseSpecVO;
import com.drateto.xiangin.desktop.quote.model.goods.CalculatePrice;
import com.drateto.xiangin.desktop.quote.model.goods.ExclusionVO;
import com.drateto.xiangin.desktop.quote.model.goods.GoodsDetail;
import com.drateto.xiangin.desktop.quote.screen.home.HomeScreen;
import com.drateto.xiangin.mvp.AbsAnchorPaneContentView;
import com.drateto.xiangin.mvp.View;
import com.drateto.ymf.util.Tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import rx.Observable;
import rx.observables.JavaFxObservable;

public class QuoteScreen extends AbsAnchorPaneContentView<QuoteView, QuotePresenter> implements QuoteView {
    @FXML
    private Label quoteGoodsName;
    @FXML
    private AnchorPane quoteGoodsPane;
    @FXML
    private ScrollPane quoteGoodsAttrPane;

    @FXML
    private Label quoteAddressLabel;
    @FXML
    private ChoiceBox<AddressBo> quoteAddressProvince;
    @FXML
    private ChoiceBox<AddressBo> quoteAddressCity;
    @FXML
    private ChoiceBox<AddressBo> quoteAddressArea;
    @FXML
    private ChoiceBox<AddressBo> quoteAddressTown;

    @FXML
    private ScrollPane quotePriceListPane;
    @FXML
    private VBox quotePriceList;

    /**
     * Supplies the goods id for both presenter loads and for doQuote. homeSelectedTag is used only
     * to rebuild the home screen on going back.
     */
    private final GoodsTagRefBO goodsTagRef;
    private final GoodsTagVo homeSelectedTag;

    /**
     * Null until onGoodsDetailLoaded runs. onQuoteDone passes it unchanged to every QuotePrice.
     */
    private GoodsDetail goodsDetail;

    public QuoteScreen(GoodsTagRefBO goodsTagRef, GoodsTagVo selectedTag) {
        super("quoteScreen.fxml");
        this.goodsTagRef = goodsTagRef;
        this.homeSelectedTag = selectedTag;
    }

    @Override
    public void onAttach() {
        // A new presenter is created on each attach and bound to this view before the loads start,
        // so every callback has a view to reach.
        presenter = new QuotePresenter();
        presenter.attachView(this);

        presenter.loadGoodsDetail(goodsTagRef);
        presenter.loadGoodsMutexes(goodsTagRef.getGoodsid());
        presenter.loadAddress();
    }

    @Override
    public void onDetach() {
        // After the base detach, the exclusion state is released and each QuotePrice node added by
        // onQuoteDone gets its own onDetach.
        super.onDetach();
        MutexUtil.release();
        detachQuotePriceList();
    }

    @Override
    public void onError(Throwable e) {
        AppUtils.showError(e);
    }

    @Override
    public void onGoodsDetailLoaded(GoodsDetail goodsDetail) {
        this.goodsDetail = goodsDetail;

        quoteGoodsName.setText(goodsDetail.getGoods().getName());

        // The grid takes the scroll pane's preferred width so its growing second column fills the
        // pane. onQuoteDone later sets both to 505.
        Region detailNode = QuoteUtil.renderDetail(goodsDetail);
        detailNode.setPrefWidth(quoteGoodsAttrPane.getPrefWidth());
        quoteGoodsAttrPane.setContent(detailNode);
    }

    @Override
    public void onGoodsMutexesLoaded(Map<String, List<ExclusionVO>> mutexes) {
        MutexUtil.init(quoteGoodsAttrPane, mutexes);
    }

    @Override
    public void onAddressLoaded(List<AddressBo> addressList) {
        // An empty or null list leaves all four boxes as the FXML built them and attaches no
        // action handlers.
        if (Tools.collection.isEmpty(addressList)) {
            return;
        }

        // The outlet's address id drives preselection: at each level, the first item whose id is a
        // prefix of it is chosen.
        String addressId = Session.getOutletInfo().getAddressid();

        // The order is the depth: index 0 is the province and index 3 is the town.
        // initAddressItems adds an "all" entry only at depths 2 and 3.
        ChoiceBox<AddressBo>[] quoteAddressChoiceBoxes = new ChoiceBox[] {
                quoteAddressProvince,
                quoteAddressCity,
                quoteAddressArea,
                quoteAddressTown
        };

        // Filling starts at depth 0. Each call fills one box and recurses into the chosen item's
        // children.
        initAddressChoiceBox(quoteAddressChoiceBoxes, 0, addressList, addressId);
        initAddressAction(quoteAddressChoiceBoxes);
    }

    /**
     * 初始化地址选择框
     * @param addressChoiceBoxes 地址选择框
     * @param index 索引
     * @param addressList 地址列表
     * @param addressId 当前所在地址ID
     */
    private void initAddressChoiceBox(ChoiceBox<AddressBo>[] addressChoiceBoxes, int index, List<AddressBo> addressList, String addressId) {
        // The recursion stops once it passes the town box, at index 4.
        if (index >= addressChoiceBoxes.length) {
            return;
        }

        ChoiceBox<AddressBo> choiceBox = addressChoiceBoxes[index];
        // A missing level is hidden and unmanaged so the layout closes the gap. Passing null
        // onward hides every deeper box too.
        if (Tools.collection.isEmpty(addressList)) {
            choiceBox.setVisible(false);
            choiceBox.setManaged(false);
            initAddressChoiceBox(addressChoiceBoxes, index + 1, null, addressId);
        } else {
            choiceBox.setVisible(true);
            choiceBox.setManaged(true);

            // 初始化地址项
            List<AddressBo> addressItems = initAddressItems(addressList, index);

            // 设置所有的地址
            choiceBox.setItems(FXCollections.observableList(addressItems));

            // 设置地址转换器
            choiceBox.setConverter(new AddressStringConverter(addressItems));

            // 初始值: 当前地址, 或第一项
            AddressBo outletAddress = addressItems.stream()
                    .filter(address -> addressId.startsWith(address.getId()))
                    .findFirst().orElse(addressItems.get(0));
            // addressId must be non-null here. For example, with addressId "440305" and items "44"
            // and "45", item "44" is chosen. If nothing matches, the first item is used, which at
            // depths 2 and 3 is the "-1" entry.
            choiceBox.setValue(outletAddress);
            // The chosen item's children become the next box's list, so each box always reflects
            // the selection above it.
            initAddressChoiceBox(addressChoiceBoxes, index + 1, outletAddress.getChildren(), addressId);
        }
    }

    /**
     * Depths 0 and 1 return the given list as is. Depths 2 and 3 get a new list, sized one larger,
     * with a synthetic id "-1" entry first. findSelectedAddress skips that entry.
     */
    private List<AddressBo> initAddressItems(List<AddressBo> addressList, int index) {
        if (index < 2) {
            return addressList;
        }

        ArrayList<AddressBo> addressItems = new ArrayList<>(addressList.size() + 1);

        // 插入 全市/全区
        AddressBo all = new AddressBo();
        all.setId("-1");
        if (index == 2) {
            all.setName("全市");
        } else if (index == 3) {
            all.setName("全区");
        }
        addressItems.add(all);

        addressItems.addAll(addressList);

        return addressItems;
    }

    /**
     * 初始化地址选择框事件
     * @param quoteAddressChoiceBoxes 地址选择框
     */
    private void initAddressAction(ChoiceBox<AddressBo>[] quoteAddressChoiceBoxes) {
        // One action subscription is made per box. When a box changes, only the boxes below it are
        // rebuilt; for the town box idx + 1 is 4 and nothing happens. The picked item's id becomes
        // the prefix for the deeper preselection. A child whose id is not a prefix of it falls
        // back to the first item, so a newly picked province shows its first city and then the
        // "-1" entry.
        Observable.range(0, quoteAddressChoiceBoxes.length)
                .subscribe(idx -> {
                    ChoiceBox<AddressBo> choiceBox = quoteAddressChoiceBoxes[idx];
                    JavaFxObservable.fromActionEvents(choiceBox)
                            .subscribe(actionEvent -> {
                                AddressBo address = choiceBox.getValue();
                                if (address != null) {
                                    initAddressChoiceBox(quoteAddressChoiceBoxes, idx + 1, address.getChildren(), address.getId());
                                }
                            });
                });
    }

    @FXML
    private void doGoBack() {
        // Replaces this screen with a new HomeScreen that restores the tag chosen there.
        getContentHolder().changeContentTo(new HomeScreen(homeSelectedTag));
    }

    @FXML
    private void doQuote() {
        // The spec check runs first and shows its own message. The quantity check follows, where
        // -1 is QuoteUtil.getQuantity's marker for blank or unparsable text.
        JsonResult<Collection<BaseSpecVO>> result = SpecUtil.getActiveSpecValues(quoteGoodsAttrPane);
        if (!result.isSuccess()) {
            AppUtils.showMessage(result.getMessage());
            return;
        }
        Collection<BaseSpecVO> specValues = result.getData();
        Collection<BaseCraftVO> craftValues = CraftUtil.getActiveCraftValues(quoteGoodsAttrPane);
        int quantity = QuoteUtil.getQuantity(quoteGoodsAttrPane);
        if (quantity == -1) {
            AppUtils.showMessage("请输入正确的款数值!");
            return;
        }

        AddressBo selectedAddress = findSelectedAddress();

        // With no address chosen (none loaded yet, or an empty list) the quote goes without one.
        presenter.doQuote(goodsTagRef.getGoodsid(), specValues, craftValues, quantity, selectedAddress == null ? null : selectedAddress.getId());
    }

    /**
     * 找到当前所选的地址
     * @return 地址
     */
    private AddressBo findSelectedAddress() {
        // Searches from the deepest box up, skipping hidden and empty boxes and "-1" entries.
        // Picking 全市 in the area box therefore quotes for the selected city; null when no box
        // holds a value.
        return Observable.just(quoteAddressTown,
                quoteAddressArea,
                quoteAddressCity,
                quoteAddressProvince)
                .filter(Node::isVisible)
                .filter(node -> node.getValue() != null && !"-1".equals(node.getValue().getId()))
                .map(ChoiceBox::getValue)
                .toBlocking().firstOrDefault(null);
    }

    @Override
    public void onQuoteDone(List<CalculatePrice> priceList, Collection<BaseSpecVO> specValues, Collection<BaseCraftVO> craftValues, int quantity) {
        // The address prompt label is hidden and unmanaged once a result arrives, and stays that
        // way for later quotes.
        quoteAddressLabel.setVisible(false);
        quoteAddressLabel.setManaged(false);

        double totalWidth = 955 + 20;
        double goodsPaneWidth = 505;
        quoteGoodsPane.setPrefWidth(goodsPaneWidth);
        quoteGoodsAttrPane.setPrefWidth(goodsPaneWidth);
        ((Region)quoteGoodsAttrPane.getContent()).setPrefWidth(goodsPaneWidth);
        // The right anchor is 975 - 505 = 470, which leaves that much width beside the goods pane
        // for the price list pane shown below.
        AnchorPane.setRightAnchor(quoteGoodsPane, totalWidth - goodsPaneWidth);
        quotePriceListPane.setVisible(true);
        quotePriceListPane.setManaged(true);

        ObservableList<Node> children = quotePriceList.getChildren();
        // The old price rows must be detached before clear(), since afterwards they are no longer
        // reachable from the VBox.
        detachQuotePriceList();
        children.clear();

        // One QuotePrice is made per price entry, in list order, and each gets the same goods
        // detail, specs, crafts and quantity.
        priceList.stream()
                .map(price -> new QuotePrice(price, goodsDetail, specValues, craftValues, quantity))
                .forEach(children::add);
    }

    /**
     * Only children that implement View receive onDetach. Nodes are not removed here; the caller
     * clears them when needed.
     */
    private void detachQuotePriceList() {
        quotePriceList.getChildren().forEach(node -> {
            if (node instanceof View) {
                ((View) node).onDetach();
            }
        });
    }
}
