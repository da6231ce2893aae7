/*
 * Builds the home screen: a left menu of goods tags, a banner slider and a pane of goods buttons
 * for the selected tag. On attach it creates a HomePresenter and requests tags and banners. When
 * tags arrive, a synthetic hot-recommendation tag goes first, a label is built per tag and one is
 * selected, which requests that tag's goods. Clicking a goods button replaces the content with a
 * QuoteScreen, and detaching clears the click and action handlers.
 */
package com.drateto.xiangin.desktop.quote.screen.home;

import com.drateto.xiangin.desktop.quote.AppUtils;
import com.drateto.xiangin.desktop.quote.control.ImageSlider;
import com.drateto.xiangin.desktop.quote.model.GoodsTagRefBO;
import com.drateto.xiangin.desktop.quote.model.GoodsTagVo;
import com.drateto.xiangin.desktop.quote.model.Size;
import com.drateto.xiangin.desktop.quote.model.SlideVo;
import com.drateto.xiangin.desktop.quote.screen.quote.QuoteScreen;
import com.drateto.xiangin.mvp.AbsAnchorPaneContentView;

import java.util.List;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HomeScreen extends AbsAnchorPaneContentView<HomeView, HomePresenter> implements HomeView {
	private static final Logger log = LoggerFactory.getLogger(HomeScreen.class);
	private static final String CLASS_HOME_MENU_ITEM_SELECTED = "home-menu-item-selected";
	private static final String HOT_GOODS_TAG_ID = "_goodsTagHot";

	@FXML private VBox homeMenuPane;
	@FXML private AnchorPane homeBannerPane;
	@FXML private FlowPane homeGoodsPane;

	/**
	 * Tag to select when the menu loads, or null for the hot entry; afterwards it holds whichever
	 * tag the user picks and is handed on to QuoteScreen.
	 */
	private GoodsTagVo selectedTag;

	public HomeScreen() {
		this(null);
	}

	/**
	 * tag允许为null
	 * @param tag
	 */
	public HomeScreen(GoodsTagVo tag) {
		super("homeScreen.fxml");
		this.selectedTag = tag;
	}

	@Override
	public void onAttach() {
		this.presenter = new HomePresenter();
		this.presenter.attachView(this);
		this.presenter.loadGoodsTagList();
		this.presenter.loadBannerImageList();
	}

	/**
	 * 释放资源
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		detachGoodsTagList();
		detachGoodsTagRefList();
	}

	@Override
	public String getTitle() {
		return "想印小助手";
	}

	/**
	 * 错误信息
	 */
	@Override
	public void onError(Throwable e) {
		log.error("初始化出错:", e);
		AppUtils.showMessage(Alert.AlertType.ERROR, "初始化出错:" + e.getMessage());
	}

	/**
	 * 产品类型
	 */
	@Override
	public void onGoodsTagListLoaded(List<GoodsTagVo> goodsTagList) {
		final List<Node> children = this.homeMenuPane.getChildren();
		final double parentWidth = this.homeMenuPane.getWidth();
		final GoodsTagVo hotGoodsTag = new GoodsTagVo();
		hotGoodsTag.setId(HOT_GOODS_TAG_ID);
		hotGoodsTag.setName("热门推荐");
		// Inserts into the list received from the presenter, so that list must accept add; the hot
		// entry shifts every real tag up by one index.
		goodsTagList.add(0, hotGoodsTag);//热门推荐项

		final EventHandler<MouseEvent> menuClickedHandler = mouseEvent -> {
			// Only one label should carry the selected style class, so it is removed from the
			// current holder before the clicked label is styled.
			final Node currentSelected = this.homeMenuPane.lookup("." + CLASS_HOME_MENU_ITEM_SELECTED);
			if (currentSelected != null) {
				currentSelected.getStyleClass().remove(CLASS_HOME_MENU_ITEM_SELECTED);
			}
			final Label source = (Label) mouseEvent.getSource();
			onGoodsTagSelected(source, hotGoodsTag);
		};

		goodsTagList.stream().map(t -> {
			final Label tag = new Label(t.getName());
			tag.setCursor(Cursor.HAND);
			tag.setUserData(t);
			tag.getStyleClass().add("home-menu-item");
			tag.setMaxWidth(parentWidth);
			tag.setOnMouseClicked(menuClickedHandler);
			return tag;
		}).forEach(children::add);

		final int selectedTagIndex = findSelectedTagIndex(goodsTagList);
		// Reading children by list index works only because the menu pane held no other children
		// before these labels were added, keeping label i paired with tag i.
		final Label goodsTag = (Label) children.get(selectedTagIndex);
		onGoodsTagSelected(goodsTag, hotGoodsTag);
	}

	/**
	 * 查询传入进来的选中的产品索引小标
	 * @param goodsTagList
	 * @return 出错时返回0,表示热门推荐
	 */
	private int findSelectedTagIndex(List<GoodsTagVo> goodsTagList) {
		if (this.selectedTag == null) {
			return 0;
		}
		// indexOf compares with equals and returns -1 when the tag is absent, which Math.max turns
		// into 0, the hot entry.
		final int selectedTagIndex = goodsTagList.indexOf(this.selectedTag);

		//失败时设置为0
		return Math.max(0, selectedTagIndex);
	}

	private void onGoodsTagSelected(Label goodsTag, GoodsTagVo hotGoodsTag) {
		goodsTag.getStyleClass().add(CLASS_HOME_MENU_ITEM_SELECTED);
		this.selectedTag = (GoodsTagVo) goodsTag.getUserData();
		// Hot is detected by identity with the synthetic instance, so only that entry uses the hot
		// endpoint; every other tag sends its own id.
		this.presenter.loadGoodsTagRefList(this.selectedTag, this.selectedTag == hotGoodsTag);
	}

	private void detachGoodsTagList() {
		final ObservableList<Node> children = this.homeMenuPane.getChildren();
		children.forEach((l) -> l.setOnMouseClicked(null));
	}

	/**
	 * 产品子项
	 */
	@Override
	public void onGoodsTagRefListLoaded(List<GoodsTagRefBO> goodsTagRefList) {
		// Sizes the goods pane to the scene width less 230; a 1000-wide scene gives 770.
		this.homeGoodsPane.setPrefWidth(getScene().getWidth() - 230);

		// Old buttons lose their handlers before removal, so they can no longer open a screen.
		detachGoodsTagRefList();
		final List<Node> children = this.homeGoodsPane.getChildren();
		children.clear();

		EventHandler<ActionEvent> goodsActionHandler = event -> {
			Node source = (Node) event.getSource();
			GoodsTagRefBO tagRef = (GoodsTagRefBO) source.getUserData();
			// Takes the goods entry from the clicked button's user data and passes the current tag
			// along with it.
			QuoteScreen quoteScreen = new QuoteScreen(tagRef, this.selectedTag);
			getContentHolder().changeContentTo(quoteScreen);
		};
		goodsTagRefList.stream().map(tagRef -> {
			Button item = new Button(tagRef.getTagname());
			item.setUserData(tagRef);
			item.getStyleClass().add("home-goods-button");
			item.setOnAction(goodsActionHandler);
			return item;
		}).forEach(children::add);
	}

	private void detachGoodsTagRefList() {
		final ObservableList<Node> children = this.homeGoodsPane.getChildren();

		children.forEach((l) -> {
			if (l instanceof Button) {
				((Button) l).setOnAction(null);
			}
		});
	}

	@Override
	public void onBannerImageListLoaded(List<SlideVo> images) {
		try {
			ImageSlider imageSlider = new ImageSlider(new Size(780, 225), new Size(579, 204), images);

			// Zero anchors on all four sides stretch the slider to fill the banner pane.
			AnchorPane.setTopAnchor(imageSlider, 0d);
			AnchorPane.setRightAnchor(imageSlider, 0d);
			AnchorPane.setBottomAnchor(imageSlider, 0d);
			AnchorPane.setLeftAnchor(imageSlider, 0d);

			this.homeBannerPane.getChildren().add(imageSlider);
		} catch (Exception e) {
			// Slider construction failures are logged and shown in an error alert instead of
			// propagating.
			log.error("", e);
			AppUtils.showMessage(Alert.AlertType.ERROR, "初始化出错: " + e.getMessage());
		}
	}

}
