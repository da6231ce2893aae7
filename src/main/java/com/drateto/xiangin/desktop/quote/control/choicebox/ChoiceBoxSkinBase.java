package com.drateto.xiangin.desktop.quote.control.choicebox;

import com.sun.javafx.scene.control.behavior.ChoiceBoxBehavior;
import com.sun.javafx.scene.control.skin.BehaviorSkinBase;

import javafx.collections.ObservableList;
import javafx.geometry.HPos;
import javafx.geometry.Side;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.StackPane;
import javafx.util.StringConverter;

/**
 * Base skin of the project's choice boxes: a display node for the selected item, an open button
 * with an arrow, and a popup menu listing the items. Subclasses choose the display node and how
 * the selected text is shown on it.
 *
 * The constructor builds nothing, so a subclass can store its own fields first; it must then call
 * {@link #initialize()}.
 */
public class ChoiceBoxSkinBase<T> extends BehaviorSkinBase<ChoiceBox<T>, ChoiceBoxBehavior<T>> {

    /**
     * Shows the selected item. Always one of the children while the skin is in use.
     */
    protected Node displayNode;

    private StackPane openButton;

    private ContextMenu popup;

    private ToggleGroup toggleGroup;

    private ObservableList<T> items;

    public ChoiceBoxSkinBase(ChoiceBox<T> control, ChoiceBoxBehavior<T> behavior) {
        super(control, behavior);
    }

    protected void initialize() {
        ChoiceBox<T> control = getSkinnable();

        displayNode = buildDisplayNode();
        openButton = new StackPane();
        openButton.getStyleClass().setAll("open-button");
        StackPane arrow = new StackPane();
        arrow.getStyleClass().setAll("arrow");
        openButton.getChildren().add(arrow);
        getChildren().setAll(displayNode, openButton);

        toggleGroup = new ToggleGroup();
        popup = new ContextMenu();
        // The popup also closes by itself (outside click, escape), so the control follows it.
        popup.setOnHidden(event -> control.hide());

        registerChangeListener(control.itemsProperty(), observable -> watchItems());
        registerChangeListener(control.converterProperty(), observable -> {
            updatePopupItems();
            updateSelection();
        });
        registerChangeListener(control.valueProperty(), observable -> updateSelection());
        // The behavior asks for the popup through the control's showing state.
        registerChangeListener(control.showingProperty(), observable -> {
            if (control.isShowing()) {
                popup.show(control, Side.BOTTOM, 0, 0);
            } else {
                popup.hide();
            }
        });

        watchItems();
        updateSelection();
    }

    private void watchItems() {
        if (items != null) {
            unregisterListChangeListeners(items);
        }
        items = getSkinnable().getItems();
        if (items != null) {
            registerListChangeListener(items, change -> {
                updatePopupItems();
                updateSelection();
            });
        }
        updatePopupItems();
    }

    private void updatePopupItems() {
        popup.getItems().clear();
        toggleGroup.getToggles().clear();
        if (items == null) {
            return;
        }
        for (int idx = 0; idx < items.size(); idx++) {
            final int index = idx;
            RadioMenuItem menuItem = new RadioMenuItem(getDisplayText(items.get(idx)));
            menuItem.setMnemonicParsing(false);
            menuItem.setToggleGroup(toggleGroup);
            menuItem.setOnAction(event -> getSkinnable().getSelectionModel().select(index));
            popup.getItems().add(menuItem);
        }
    }

    private void updateSelection() {
        ChoiceBox<T> control = getSkinnable();
        int index = control.getSelectionModel().getSelectedIndex();
        if (index >= 0 && index < popup.getItems().size()) {
            ((RadioMenuItem) popup.getItems().get(index)).setSelected(true);
        } else {
            toggleGroup.selectToggle(null);
        }
        updateDisplayNodeTextToSelectedText(getDisplayText(control.getValue()));
        control.requestLayout();
    }

    /**
     * Text of an item through the control's converter. A null item gives "" and never reaches the
     * converter.
     */
    private String getDisplayText(T item) {
        if (item == null) {
            return "";
        }
        StringConverter<T> converter = getSkinnable().getConverter();
        return converter == null ? item.toString() : converter.toString(item);
    }

    /**
     * Builds the node that shows the selected item: a Label by default.
     */
    protected Node buildDisplayNode() {
        Label label = new Label();
        label.setMnemonicParsing(false);
        return label;
    }

    /**
     * Called with the text of the selected item ("" when nothing is selected) whenever the
     * selection, the items or the converter change. Shows it as it is by default.
     */
    protected void updateDisplayNodeTextToSelectedText(String selectedText) {
        updateDisplayNodeText(selectedText);
    }

    /**
     * Puts the text on the display node.
     */
    protected void updateDisplayNodeText(String text) {
        if (displayNode instanceof Labeled) {
            ((Labeled) displayNode).setText(text);
        }
    }

    /**
     * Lays out the display node in the area left of the open button.
     */
    protected void layoutDisplayNode(double x, double y, double w, double h) {
        displayNode.resizeRelocate(x, y, w, h);
    }

    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        double openButtonWidth = snapSizeX(openButton.prefWidth(-1));
        layoutDisplayNode(x, y, w - openButtonWidth, h);
        openButton.resize(openButtonWidth, openButton.prefHeight(-1));
        positionInArea(openButton, x + w - openButtonWidth, y, openButtonWidth, h, 0, HPos.CENTER, VPos.CENTER);
    }

    /**
     * From the parts' own sizes, not from where the last layout put them, so the box can shrink
     * again after a wide display node is replaced.
     */
    @Override
    protected double computeMinWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        return leftInset + snapSizeX(displayNode.minWidth(-1)) + snapSizeX(openButton.prefWidth(-1)) + rightInset;
    }

    @Override
    protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        return leftInset + snapSizeX(displayNode.prefWidth(-1)) + snapSizeX(openButton.prefWidth(-1)) + rightInset;
    }

    @Override
    protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        double height = Math.max(displayNode.prefHeight(-1), openButton.prefHeight(-1));
        return topInset + snapSizeY(height) + bottomInset;
    }

    @Override
    protected double computeMaxWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        return getSkinnable().prefWidth(height);
    }

    @Override
    protected double computeMaxHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return getSkinnable().prefHeight(width);
    }

    @Override
    public void dispose() {
        if (popup != null) {
            popup.hide();
        }
        super.dispose();
    }
}
