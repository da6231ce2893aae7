/*
 * Builds the JavaFX controls for choosing a product spec's values on the quote screen, and later
 * reads the chosen values back. renderSpec turns a spec with no children into a FlowPane of tile
 * buttons or a pulldown, optionally followed by a "自定义 >>" link and a group of text fields for a
 * custom value. A spec with children instead becomes one customizable choice box per child, and
 * the weight box is reloaded from the server whenever the paper box changes. Selection state lives
 * only in node style classes, with user data carrying the SpecValueBO or DisplaySpecVo behind each
 * node. getActiveSpecValues looks those classes up again, so rendering and reading must agree on
 * them; each selection change is also reported to MutexUtil as pairs of ids.
 */
package com.drateto.xiangin.desktop.quote.screen.quote;

import com.drateto.xiangin.desktop.quote.api.ApiClient;
import com.drateto.xiangin.desktop.quote.api.JsonResultFlatFunc;
import com.drateto.xiangin.desktop.quote.api.jsonconverter.JsonResult;
import com.drateto.xiangin.desktop.quote.control.customizablechoicebox.CustomizableChoiceBox;
import com.drateto.xiangin.desktop.quote.model.goods.BaseSpecVO;
import com.drateto.xiangin.desktop.quote.model.goods.BaseValueVO;
import com.drateto.xiangin.desktop.quote.model.goods.CraftDefaultValue;
import com.drateto.xiangin.desktop.quote.model.goods.DisplaySpecVo;
import com.drateto.xiangin.desktop.quote.model.goods.SpecDisplay;
import com.drateto.xiangin.desktop.quote.model.goods.SpecValueBO;
import com.drateto.ymf.util.Tools;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.observables.JavaFxObservable;
import rx.schedulers.JavaFxScheduler;
import rx.schedulers.Schedulers;

final class SpecUtil {
    private static final Logger log = LoggerFactory.getLogger(SpecUtil.class);
    /**
     * Marks the one selected node within a spec; handleAction moves it, and getActiveSpecValues
     * treats a spec without it as having nothing selected.
     */
    private static final String CLASS_QUOTE_ITEM_ACTIVE = "active";
    /**
     * Put on one node per spec, either the FlowPane of a plain spec or each child choice box;
     * getActiveSpecValues counts these nodes to know how many selections it needs.
     */
    private static final String CLASS_QUOTE_SPEC_ITEM = "quote-spec-item";
    /**
     * Put on every node that can hold a selection; a node carrying both this and the spec-item
     * class counts as its own selected value.
     */
    private static final String CLASS_QUOTE_SPEC_VALUE = "quote-spec-value";
    private static final String CLASS_QUOTE_SPEC_CUSTOM_DESC = "quote-spec-custom-desc";
    private static final String CLASS_QUOTE_SPEC_CUSTOM_GROUP = "quote-spec-custom-group";
    private static final String CLASS_QUOTE_SPEC_CUSTOM_VALUE_LABEL = "quote-spec-custom-value-label";
    private static final String CLASS_QUOTE_SPEC_CUSTOM_VALUE = "quote-spec-custom-value";
    private static final String CLASS_QUOTE_SPEC_CUSTOM_SINGLEVALUE = "quote-spec-custom-singlevalue";
    private static final String CLASS_QUOTE_SPEC_CUSTOM_XVALUE = "quote-spec-custom-xvalue";
    private static final String CLASS_QUOTE_SPEC_CUSTOM_YVALUE = "quote-spec-custom-yvalue";
    private static final String CLASS_QUOTE_SPEC_CUSTOM_ZVALUE = "quote-spec-custom-zvalue";
    private static final int CUSTOMIZABLE_ENABLED = 1;
    /**
     * Id and value of the synthetic "自定义" entry added to child choice boxes; a selected value with
     * this id means the numbers come from the box's inputs.
     */
    private static final String CHILD_SPEC_CUSTOM_VALUE = "-1";
    /**
     * Joined with a child spec's bizType, so bizType 3 gives the class quote_biz_type_3, which
     * handlePaperWeight looks up.
     */
    private static final String CLASS_QUOTE_BIZ_TYPE = "quote_biz_type_";
    /**
     * The two child bizTypes that handlePaperWeight pairs, the paper box driving the weight box.
     */
    private static final int BIZ_TYPE_PAPER = 3;
    private static final int BIZ_TYPE_WEIGHT = 7;

    /**
     * Returns the node for one spec. A spec with no children goes to renderSpecValues; otherwise
     * every child becomes a choice box in a shared FlowPane that has no spec-item class of its
     * own, so each child is counted as a separate spec when values are read back.
     */
    static Parent renderSpec(DisplaySpecVo spec) {
        if (Tools.collection.isEmpty(spec.getChildren())) {
            return renderSpecValues(spec);
        }

        FlowPane flowPane = new FlowPane();
        flowPane.setHgap(5);
        flowPane.setVgap(5);
        ObservableList<Node> children = flowPane.getChildren();

        spec.getChildren()
                .stream()
                .map(SpecUtil::renderChildSpecValues)
                .forEach(children::add);

        // Runs after all children are added, because it finds the paper and weight boxes by
        // style-class lookup inside this pane.
        handlePaperWeight(flowPane);

        return flowPane;
    }


    private static Parent renderSpecValues(DisplaySpecVo spec) {
        FlowPane flowPane = new FlowPane();
        flowPane.setId("spec_" + spec.getId());
        flowPane.getStyleClass().add(CLASS_QUOTE_SPEC_ITEM);
        flowPane.setHgap(5);
        flowPane.setVgap(5);
        ObservableList<Node> children = flowPane.getChildren();

        // Must run before renderCustomValue: it also puts an empty BaseValueVO on a spec with no
        // default, which renderCustomValue then reads without a null check.
        boolean isCustomValueActive = isCustomValueActive(spec);

        // Values whose isDefault equals HIDDEN are neither shown nor eligible as the preselected
        // value.
        List<SpecValueBO> validSpecValues = spec.getValues()
                .stream()
                .filter(value -> ! isHiddenValue(value))
                .collect(Collectors.toList());

        SpecValueBO activeSpecValue = getActiveSpecValue(validSpecValues);

        if (spec.getDisplay() == SpecDisplay.tile.getValue()) {
            validSpecValues
                    .stream()
                    .map(value -> {
                        Button button = new Button(value.getDisplay());
                        button.setUserData(value);
                        ObservableList<String> styleClass = button.getStyleClass();
                        styleClass.add(CLASS_QUOTE_SPEC_VALUE);

                        // Identity comparison against the object getActiveSpecValue picked, so at
                        // most one tile starts active, and none while the custom value is the
                        // default.
                        if (! isCustomValueActive && value == activeSpecValue) {
                            styleClass.add(CLASS_QUOTE_ITEM_ACTIVE);
                        }
                        return button;
                    })
                    .forEach(children::add);

        } else if (spec.getDisplay() == SpecDisplay.pulldown.getValue()) {
            ChoiceBox<SpecValueBO> choiceBox = renderPullDownSpecValues(validSpecValues, activeSpecValue);
            // As with the tiles, a custom default leaves the custom group the only active node.
            if (isCustomValueActive) {
                choiceBox.getStyleClass().remove(CLASS_QUOTE_ITEM_ACTIVE);
            }

            // ChoiceBox raises no ActionEvent on its own; firing one on click routes the pulldown
            // through handleAction, so it becomes active and a shown custom group is hidden.
            choiceBox.setOnMouseClicked(event -> choiceBox.fireEvent(new ActionEvent()));

            children.add(choiceBox);
        }

        // The custom group is always built for a customizable spec but only shown, and marked
        // active, when the custom value is the default.
        if (isCustomizable(spec)) {
            HBox customValue = renderCustomValue(spec);
            customValue.setVisible(isCustomValueActive);
            if (isCustomValueActive) {
                customValue.getStyleClass().add(CLASS_QUOTE_ITEM_ACTIVE);
            }

            // When every value is hidden the custom group is the only choice and stays visible, so
            // no link to reveal it is added.
            boolean allValueHidden = isAllValueHidden(spec);
            if (! allValueHidden) {
                Button customText = new Button("自定义 >>");
                customText.getStyleClass().add(CLASS_QUOTE_SPEC_CUSTOM_DESC);
                children.add(customText);

                // Binding managed to visible makes the hidden link give up its space in the
                // FlowPane instead of leaving a gap; renderCustomValue does the same for the
                // group.
                customText.managedProperty().bind(customText.visibleProperty());
            }

            children.add(customValue);
        }

        // Subscribes to action events of the nodes present at this moment: tiles, the pulldown,
        // the link and the custom group. Nodes added to the pane later are not covered.
        Observable.from(children)
                .flatMap(JavaFxObservable::fromActionEvents)
                .subscribe(actionEvent -> handleAction(actionEvent, flowPane, spec));


        return flowPane;
    }

    /**
     * Builds the pulldown over the visible values with the active one preselected; it always
     * starts with the active class, which renderSpecValues removes when the custom value is the
     * default.
     */
    private static ChoiceBox<SpecValueBO> renderPullDownSpecValues(List<SpecValueBO> specValues, SpecValueBO activeSpecValue) {
        ChoiceBox<SpecValueBO> choiceBox = new ChoiceBox<>(FXCollections.observableList(specValues));

        choiceBox.setConverter(new AttrValueStringConverter<>(specValues));

        choiceBox.setValue(activeSpecValue);

        choiceBox.getStyleClass().addAll(CLASS_QUOTE_SPEC_VALUE, CLASS_QUOTE_ITEM_ACTIVE);

        choiceBox
                .valueProperty()
                .addListener((observable, oldValue, newValue) -> {
                    // Reads the new value directly, so this listener expects the pulldown
                    // value never to be set to null.
                    MutexUtil.handle(newValue.getSpecCode(), newValue.getSpecCode());

                    String oldValueId = oldValue == null ? null : oldValue.getId();
                    MutexUtil.handle(newValue.getId(), oldValueId);
                });

        return choiceBox;
    }

    /**
     * Moves the active class to the clicked node within one spec's FlowPane. Clicking the link
     * swaps it for the custom group; clicking anything else while the group is active hides the
     * group and shows the link again. Each change reports the spec id twice, then the new and old
     * ids, to MutexUtil; ids come from getTileSpecValue, so the pulldown and custom group are
     * reported as null.
     */
    private static void handleAction(ActionEvent actionEvent, FlowPane flowPane, DisplaySpecVo spec) {
        Node node = (Node) actionEvent.getSource();
        ObservableList<String> nodeStyleClass = node.getStyleClass();

        // if the clicked node is already selected, do nothing.
        if (nodeStyleClass.contains(CLASS_QUOTE_ITEM_ACTIVE)) {
            return;
        }

        // currently selected spec-value node.
        Node currentActiveNode = flowPane.lookup("." + CLASS_QUOTE_ITEM_ACTIVE);
        if (currentActiveNode != null) {
            currentActiveNode.getStyleClass().remove(CLASS_QUOTE_ITEM_ACTIVE);
        }

        // customValue group, may be null if it's not customizable spec.
        Node customGroup = flowPane.lookup("." + CLASS_QUOTE_SPEC_CUSTOM_GROUP);

        // if click link("自定义 >>"), show the customValue group and hide the link node.
        if (nodeStyleClass.contains(CLASS_QUOTE_SPEC_CUSTOM_DESC)) {
            node.setVisible(false);

            // The link exists only for customizable specs, which always also get the custom group,
            // so customGroup is not null here.
            customGroup.setVisible(true);
            customGroup.getStyleClass().add(CLASS_QUOTE_ITEM_ACTIVE);

            MutexUtil.handle(spec.getId(), spec.getId());

            // The custom value has no value id, so null is reported as new, in place of the tile
            // that was active before.
            MutexUtil.handle(null, getTileSpecValue(currentActiveNode));

            return;
        }

        // if customValue group is display then hide it.
        if (customGroup != null && currentActiveNode == customGroup) {
            // tryHideCustomGroup also shows the link again, so the user can return to the custom
            // value later.
            tryHideCustomGroup(flowPane);
        }

        // mark the clicked node as selected.
        nodeStyleClass.add(CLASS_QUOTE_ITEM_ACTIVE);

        MutexUtil.handle(spec.getId(), spec.getId());

        // Example: moving from tile A to tile B reports B's id and A's id; moving from the custom
        // group to tile B reports B's id and null.
        MutexUtil.handle(getTileSpecValue(node), getTileSpecValue(currentActiveNode));
    }

    /**
     * Returns the id of the SpecValueBO a tile button carries; null for no node, the pulldown, or
     * the custom group, whose user data is a DisplaySpecVo rather than a value.
     */
    private static String getTileSpecValue(Node node) {
        if (node == null ||
                node instanceof ChoiceBox ||
                    node.getStyleClass().contains(CLASS_QUOTE_SPEC_CUSTOM_GROUP)) {
            return null;
        }

        SpecValueBO specValue = (SpecValueBO) node.getUserData();
        return specValue.getId();
    }

    private static void tryHideCustomGroup(Parent parent) {
        Node customGroup = parent.lookup("." + CLASS_QUOTE_SPEC_CUSTOM_GROUP);
        if (customGroup != null) {
            customGroup.setVisible(false);
            customGroup.getStyleClass().remove(CLASS_QUOTE_ITEM_ACTIVE);
        }

        Node customText = parent.lookup("." + CLASS_QUOTE_SPEC_CUSTOM_DESC);
        if (customText != null) {
            customText.setVisible(true);
        }
    }

    /**
     * Builds one child spec's CustomizableChoiceBox. For a customizable child the synthetic custom
     * entry is inserted at index 0 of the spec's own values list, changing it in place; hidden
     * values are not filtered here. Because getActiveSpecValue takes the first default, a custom
     * entry marked default wins, and with no default at all the custom entry, being first, is
     * chosen.
     */
    private static Parent renderChildSpecValues(DisplaySpecVo spec) {
        List<SpecValueBO> specValues = spec.getValues();
        if (isCustomizable(spec)) {
            SpecValueBO customItem = buildCustomSpecValue(spec);
            specValues.add(0, customItem);
        }

        SpecValueBO activeSpecValue = getActiveSpecValue(specValues);

        ChoiceBox<SpecValueBO> choiceBox = renderChildSpecNode(spec, specValues);
        choiceBox.setId("spec_" + spec.getId());

        // The DisplaySpecVo is kept so handlePaperWeight, replaceWeightItems and
        // getBaseSpecFromNode can read the spec's id, unit and customizable flag back from the
        // node.
        choiceBox.setUserData(spec);

        choiceBox.setConverter(new AttrValueStringConverter<>(specValues));
        choiceBox.setValue(activeSpecValue);
        ObservableList<String> styleClass = choiceBox.getStyleClass();
        // Carrying both spec-item and spec-value makes getActiveSpecNodes return the box itself,
        // so a child spec always counts as selected; the biz-type class lets handlePaperWeight
        // find it.
        styleClass.addAll(CLASS_QUOTE_SPEC_ITEM, CLASS_QUOTE_SPEC_VALUE, CLASS_QUOTE_ITEM_ACTIVE, CLASS_QUOTE_BIZ_TYPE + spec.getBizType());

        choiceBox
                .valueProperty()
                .addListener((observable, oldValue, newValue) -> {
                    // Unlike the pulldown listener, a null new or old value is tolerated here.
                    MutexUtil.handle(spec.getId(), spec.getId());

                    String newValueId = newValue == null ? null : newValue.getId();
                    String oldValueId = oldValue == null ? null : oldValue.getId();
                    MutexUtil.handle(newValueId, oldValueId);
                });

        return choiceBox;
    }

    /**
     * Builds the synthetic entry whose id and value are CHILD_SPEC_CUSTOM_VALUE and whose spec
     * code is the spec id; it is the default only when isCustomValueActive holds, e.g. when the
     * spec's default carries a single value or both x and y.
     */
    private static SpecValueBO buildCustomSpecValue(DisplaySpecVo spec) {
        SpecValueBO customItem = new SpecValueBO();
        customItem.setId(CHILD_SPEC_CUSTOM_VALUE);
        customItem.setSpecCode(spec.getId());
        customItem.setDisplay("自定义");
        customItem.setValue(CHILD_SPEC_CUSTOM_VALUE);
        customItem.setIsDefault(CraftDefaultValue.NORMAL.getValue());

        boolean isCustomValueActive = isCustomValueActive(spec);
        if (isCustomValueActive) {
            customItem.setIsDefault(CraftDefaultValue.DEFAULT.getValue());
        }
        return customItem;
    }

    private static ChoiceBox<SpecValueBO> renderChildSpecNode(DisplaySpecVo spec, List<SpecValueBO> specValues) {
        ObservableList<SpecValueBO> items = FXCollections.observableList(specValues);
        // The predicate compares against the same text buildCustomSpecValue uses as the entry's
        // display; the spec's vtype is passed as the input count.
        CustomizableChoiceBox<SpecValueBO> choiceBox = new CustomizableChoiceBox<>(items, value -> "自定义".equals(value));

        choiceBox.setInputCount(spec.getVtype());
        if (Tools.string.isNotEmpty(spec.getSpecUnit())) {
            choiceBox.setSuffix(spec.getSpecUnit());
        }

        return choiceBox;
    }

    // reload the weight values whenever the selected paper changes.
    private static void handlePaperWeight(FlowPane flowPane) {
        Node paperNode = flowPane.lookup("." + CLASS_QUOTE_BIZ_TYPE + BIZ_TYPE_PAPER);
        Node weightNode = flowPane.lookup("." + CLASS_QUOTE_BIZ_TYPE + BIZ_TYPE_WEIGHT);

        // Nothing is wired unless both a paper child and a weight child exist as choice boxes.
        if (paperNode == null || weightNode == null
                || !(paperNode instanceof ChoiceBox)
                || !(weightNode instanceof ChoiceBox)) {
            return;
        }

        @SuppressWarnings("unchecked")
        ChoiceBox<SpecValueBO> paperChoiceBox = (ChoiceBox<SpecValueBO>) paperNode;
        @SuppressWarnings("unchecked")
        ChoiceBox<SpecValueBO> weightChoiceBox = (ChoiceBox<SpecValueBO>) weightNode;

        // The weight spec id is read once here and sent with every request.
        DisplaySpecVo weightSpec = (DisplaySpecVo) weightChoiceBox.getUserData();
        String weightSpecId = weightSpec.getId();
        JavaFxObservable.fromObservableValue(paperChoiceBox.valueProperty())
                .subscribeOn(Schedulers.io())
                .flatMap(specValue -> {
                    // The paper's value field, not its id, is sent as the paper id.
                    String paperId = specValue.getValue();
                    // A failed load keeps the weights shown, and the next paper change loads again.
                    return ApiClient.get()
                            .findWeightValueList(paperId, weightSpecId)
                            .flatMap(new JsonResultFlatFunc<>())
                            .onErrorResumeNext(throwable -> {
                                log.error("加载克重出错", throwable);
                                return Observable.empty();
                            });
                })
                .observeOn(JavaFxScheduler.getInstance())
                .subscribe(specValues -> {
                    replaceWeightItems(weightChoiceBox, specValues);
                });
    }

    /**
     * Replaces the weight box's items with the loaded list, adding to that list in place, and
     * keeps the previous choice when an item with the same value string still exists. Example: old
     * value "157" with a new list holding "128" and "157" keeps "157"; if "157" is gone the first
     * item is chosen. A previous custom choice has value "-1", so it matches the re-added custom
     * entry.
     */
    private static void replaceWeightItems(ChoiceBox<SpecValueBO> weightChoiceBox, List<SpecValueBO> weightSpecValues) {
        SpecValueBO oldValue = weightChoiceBox.getValue();

        // An empty result gets a single placeholder with value "0" and display "0g", so the box is
        // never left empty and get(0) below cannot fail.
        if (weightSpecValues.size() == 0) {
            SpecValueBO noExistWeightSpecValue = new SpecValueBO();
            noExistWeightSpecValue.setId("");
            noExistWeightSpecValue.setValue("0");
            noExistWeightSpecValue.setDisplay("0g");
            noExistWeightSpecValue.setSpecCode(((DisplaySpecVo) weightChoiceBox.getUserData()).getId());

            weightSpecValues.add(noExistWeightSpecValue);
        }

        // The server's list lacks the "自定义" entry of a customizable weight, so it is added again.
        DisplaySpecVo weightSpec = (DisplaySpecVo) weightChoiceBox.getUserData();
        if (isCustomizable(weightSpec)) {
            // Appended at the end here, while renderChildSpecValues inserts it at index 0, so
            // after a reload the fallback choice is the first loaded weight, not the custom entry.
            weightSpecValues.add(buildCustomSpecValue(weightSpec));
        }

        weightChoiceBox.setItems(FXCollections.observableList(weightSpecValues));

        weightChoiceBox.setConverter(new AttrValueStringConverter<>(weightSpecValues));

        SpecValueBO selectedValue = weightSpecValues
                .stream()
                .filter(specValue -> oldValue != null && Tools.string.isEquals(oldValue.getValue(), specValue.getValue()))
                .findFirst()
                .orElse(weightSpecValues.get(0));

        weightChoiceBox.setValue(selectedValue);
    }

    /**
     * True when the spec's default already holds a custom value: a non-empty single value, or
     * non-empty x and y, with z not checked. A spec with no default gets an empty BaseValueVO as a
     * side effect and falls through. Otherwise the custom value is active only when every value is
     * hidden, which includes an empty value list.
     */
    private static boolean isCustomValueActive(DisplaySpecVo spec) {
        BaseValueVO defaultVo = spec.getDefaultVo();
        if (defaultVo != null) {
            if (Tools.string.isNotEmpty(defaultVo.getSingleValue())) {
                return true;
            }

            if (Tools.string.isNotEmpty(defaultVo.getXvalue()) && Tools.string.isNotEmpty(defaultVo.getYvalue())) {
                return true;
            }
        } else {
            spec.setDefaultVo(new BaseValueVO());
        }

        return isAllValueHidden(spec);
    }

    /**
     * Returns the first value marked default, else the first value, else null for an empty list.
     * Example: values A normal, B default, C default give B.
     */
    private static SpecValueBO getActiveSpecValue(List<SpecValueBO> specValues) {
        if (Tools.collection.isEmpty(specValues)) {
            return null;
        }

        return specValues
                .stream()
                .filter(SpecUtil::isDefaultValue)
                .findFirst()
                .orElse(specValues.get(0));
    }

    /**
     * Builds the HBox of text fields prefilled from the spec's default: vtype 1 gives one field,
     * vtype 3 gives x, y and z, and any other vtype gives x and y. Each field's class names its
     * role, and the spec is kept as user data, so getBaseSpecFromCustomValue can read them back.
     * Needs getDefaultVo to be non-null, which isCustomValueActive ensures.
     */
    private static HBox renderCustomValue(DisplaySpecVo spec) {
        HBox customValue = new HBox(5);
        customValue.managedProperty().bind(customValue.visibleProperty());

        customValue.setAlignment(Pos.CENTER);
        customValue.getStyleClass().addAll(CLASS_QUOTE_SPEC_VALUE, CLASS_QUOTE_SPEC_CUSTOM_GROUP);
        customValue.setUserData(spec);

        ObservableList<Node> children = customValue.getChildren();

        if (spec.getVtype() == 1) {
            String singleValue = spec.getDefaultVo().getSingleValue();
            TextField singleValueInput = renderCustomInput(singleValue);
            singleValueInput.getStyleClass().add(CLASS_QUOTE_SPEC_CUSTOM_SINGLEVALUE);
            children.add(singleValueInput);
        } else {
            String xValue = spec.getDefaultVo().getXvalue();
            TextField xValueInput = renderCustomInput(xValue);
            xValueInput.getStyleClass().add(CLASS_QUOTE_SPEC_CUSTOM_XVALUE);
            children.add(xValueInput);

            Label labelX = renderCustomLabel("x");
            children.add(labelX);

            String yValue = spec.getDefaultVo().getYvalue();
            TextField yValueInput = renderCustomInput(yValue);
            yValueInput.getStyleClass().add(CLASS_QUOTE_SPEC_CUSTOM_YVALUE);
            children.add(yValueInput);

            if (spec.getVtype() == 3) {
                Label labelY = renderCustomLabel("x");
                children.add(labelY);

                String zValue = spec.getDefaultVo().getZvalue();
                TextField zValueInput = renderCustomInput(zValue);
                zValueInput.getStyleClass().add(CLASS_QUOTE_SPEC_CUSTOM_ZVALUE);
                children.add(zValueInput);
            }
        }

        if (Tools.string.isNotEmpty(spec.getSpecUnit())) {
            Label specUnit = renderCustomLabel(spec.getSpecUnit());
            children.add(specUnit);

        }

        return customValue;
    }

    private static TextField renderCustomInput(String value) {
        TextField input = new TextField();

        input.getStyleClass().add(CLASS_QUOTE_SPEC_CUSTOM_VALUE);
        // A missing or empty default leaves the field blank.
        if (Tools.string.isNotEmpty(value)) {
            input.setText(value);
        }

        return input;
    }

    private static Label renderCustomLabel(String text) {
        Label label = new Label(text);
        label.getStyleClass().add(CLASS_QUOTE_SPEC_CUSTOM_VALUE_LABEL);

        return label;
    }

    /**
     * Also true for an empty value list, since anyMatch over no elements is false.
     */
    private static boolean isAllValueHidden(DisplaySpecVo spec) {
        boolean hasNotHiddenValue = spec.getValues()
                .stream()
                .anyMatch(value -> ! isHiddenValue(value));
        return ! hasNotHiddenValue;
    }

    private static boolean isDefaultValue(SpecValueBO value) {
        return value.getIsDefault() == CraftDefaultValue.DEFAULT.getValue();
    }

    private static boolean isHiddenValue(SpecValueBO value) {
        return value.getIsDefault() == CraftDefaultValue.HIDDEN.getValue();
    }

    private static boolean isCustomizable(DisplaySpecVo spec) {
        return Tools.number.nullIf(spec.getCustomizable(), 0) == CUSTOMIZABLE_ENABLED;
    }

    /**
     * Collects one BaseSpecVO per spec under the given pane, or a failed result with a message.
     * Checks run in order: every spec-item node must yield an active value node, then every active
     * custom group must hold only positive integers, then so must every child box set to the
     * custom entry. The returned list follows the set's order, not the screen's.
     */
    static JsonResult<Collection<BaseSpecVO>> getActiveSpecValues(Parent quoteGoodsAttrPane) {
        Set<Node> specNodes = quoteGoodsAttrPane.lookupAll("." + CLASS_QUOTE_SPEC_ITEM);
        Set<Node> activeSpecNodes = getActiveSpecNodes(specNodes);

        // Fewer active nodes than spec nodes means at least one spec has no active node.
        if (activeSpecNodes.size() < specNodes.size()) {
            JsonResult<Collection<BaseSpecVO>> result = new JsonResult<>();
            result.setSuccess(false);
            result.setMessage("请选择规格值！");
            return result;
        }

        if (isSomeCustomValueInvalid(activeSpecNodes)) {
            JsonResult<Collection<BaseSpecVO>> result = new JsonResult<>();
            result.setSuccess(false);
            result.setMessage("请填写正确的规格值！");
            return result;
        }

        if (isSomeChildSpecCustomValueInvalid(activeSpecNodes)) {
            JsonResult<Collection<BaseSpecVO>> result = new JsonResult<>();
            result.setSuccess(false);
            result.setMessage("请填写正确的规格值！");
            return result;
        }

        List<BaseSpecVO> activeSpecValues = activeSpecNodes
                .stream()
                .map(SpecUtil::getBaseSpecFromNode)
                .collect(Collectors.toList());

        JsonResult<Collection<BaseSpecVO>> result = new JsonResult<>();
        result.setSuccess(true);
        result.setData(activeSpecValues);

        return result;
    }

    /**
     * A node carrying the spec-value class is itself the value, as with child choice boxes;
     * otherwise the active value node inside it is looked up, and a spec with none is dropped for
     * the size check to catch.
     */
    private static Set<Node> getActiveSpecNodes(Set<Node> specNodes) {
        return specNodes
                .stream()
                .map(node -> {
                    if (node.getStyleClass().contains(CLASS_QUOTE_SPEC_VALUE)) {
                        return node;
                    }

                    return node.lookup("." + CLASS_QUOTE_SPEC_VALUE + "." + CLASS_QUOTE_ITEM_ACTIVE);
                })
                .filter(node -> node != null)
                .collect(Collectors.toSet());
    }

    private static boolean isSomeCustomValueInvalid(Set<Node> activeSpecNodes) {
        return activeSpecNodes
                .stream()
                .filter(node -> node.getStyleClass().contains(CLASS_QUOTE_SPEC_CUSTOM_GROUP))
                .anyMatch(SpecUtil::isCustomValueInvalid);
    }

    /**
     * Checks every custom text field of the group; one empty, non-integer or non-positive entry
     * fails the whole group.
     */
    private static boolean isCustomValueInvalid(Node activeSpecNode) {
        Set<Node> inputNodes = activeSpecNode.lookupAll("." + CLASS_QUOTE_SPEC_CUSTOM_VALUE);
        for (Node node : inputNodes) {
            if (node instanceof TextField) {
                String text = ((TextField) node).getText();
                if (! isValidCustomValue(text)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Example: "12" passes, "0" and "-3" fail the > 0 check, and "" or "abc" fail earlier; the
     * short-circuit means parseInt only sees text that isInteger accepted.
     */
    private static boolean isValidCustomValue(String text) {
        return Tools.string.isNotEmpty(Tools.string.trim(text))
                && Tools.number.isInteger(text)
                && Integer.parseInt(text) > 0;
    }

    /**
     * Only boxes currently set to the synthetic custom entry are checked; a box on an ordinary
     * value needs no input.
     */
    private static boolean isSomeChildSpecCustomValueInvalid(Set<Node> activeSpecNodes) {
        return activeSpecNodes
                .stream()
                .filter(node -> node instanceof CustomizableChoiceBox)
                .filter(node -> {
                    @SuppressWarnings("unchecked")
                    SpecValueBO value = ((CustomizableChoiceBox<SpecValueBO>) node).getValue();
                    return CHILD_SPEC_CUSTOM_VALUE.equals(value.getId());
                })
                .anyMatch(SpecUtil::isChildSpecCustomValueInvalid);
    }

    private static boolean isChildSpecCustomValueInvalid(Node node) {
        @SuppressWarnings("unchecked")
        CustomizableChoiceBox<SpecValueBO> choiceBox = (CustomizableChoiceBox<SpecValueBO>) node;
        String[] inputValue = choiceBox.getInputValue();

        return Arrays.stream(inputValue)
                .anyMatch(value -> ! isValidCustomValue(value));
    }

    /**
     * Chooses the reader by node type: a Button here is always a tile, since the link button never
     * gets the active class; a ChoiceBox is the pulldown or a child box; anything else is the
     * custom group HBox.
     */
    private static BaseSpecVO getBaseSpecFromNode(Node node) {
        if (node instanceof Button) {
            SpecValueBO value = (SpecValueBO) node.getUserData();
            return getBaseSpecFromSpecValue(value);
        } else if (node instanceof ChoiceBox) {
            @SuppressWarnings("unchecked")
            SpecValueBO value = ((ChoiceBox<SpecValueBO>) node).getValue();
            // A child box on the custom entry takes its numbers from its inputs; any other choice
            // is copied as an ordinary value.
            if (CHILD_SPEC_CUSTOM_VALUE.equals(value.getId()) && node instanceof CustomizableChoiceBox) {
                DisplaySpecVo spec = (DisplaySpecVo) node.getUserData();
                String[] inputValue = ((CustomizableChoiceBox) node).getInputValue();
                return getBaseSpecFromCustomValue(spec, value, inputValue);
            } else {
                return getBaseSpecFromSpecValue(value);
            }
        }

        return getBaseSpecFromCustomValue(node);
    }

    /**
     * Copies the spec code, plus the value id as value code together with its display text.
     */
    private static BaseSpecVO getBaseSpecFromSpecValue(SpecValueBO value) {
        BaseSpecVO baseSpecVO = new BaseSpecVO();
        baseSpecVO.setSpecCode(value.getSpecCode());

        BaseValueVO baseValueVO = new BaseValueVO();
        baseValueVO.setValueCode(value.getId());
        baseValueVO.setDisplay(value.getDisplay());

        baseSpecVO.setSpecValue(baseValueVO);
        return baseSpecVO;
    }

    /**
     * Reads the custom group's text fields by role class and builds the display from them plus the
     * unit, prefixed by a space when present. Example: x "210", y "297", unit "mm" give "210 x 297
     * mm"; a single value "5" with no unit gives "5".
     */
    private static BaseSpecVO getBaseSpecFromCustomValue(Node node) {
        BaseSpecVO baseSpecVO = new BaseSpecVO();

        DisplaySpecVo spec = (DisplaySpecVo) node.getUserData();
        baseSpecVO.setSpecCode(spec.getId());

        BaseValueVO baseValueVO = new BaseValueVO();

        Set<Node> inputNodes = node.lookupAll("." + CLASS_QUOTE_SPEC_CUSTOM_VALUE);
        inputNodes.stream()
                .filter(inputNode -> inputNode instanceof TextField)
                .forEach(inputNode -> {
                    TextField textField = (TextField) inputNode;
                    ObservableList<String> styleClass = inputNode.getStyleClass();
                    if (styleClass.contains(CLASS_QUOTE_SPEC_CUSTOM_SINGLEVALUE)) {
                        baseValueVO.setSingleValue(textField.getText());

                    } else if (styleClass.contains(CLASS_QUOTE_SPEC_CUSTOM_XVALUE)) {
                        baseValueVO.setXvalue(textField.getText());

                    } else if (styleClass.contains(CLASS_QUOTE_SPEC_CUSTOM_YVALUE)) {
                        baseValueVO.setYvalue(textField.getText());

                    } else if (styleClass.contains(CLASS_QUOTE_SPEC_CUSTOM_ZVALUE)) {
                        baseValueVO.setZvalue(textField.getText());
                    }
                });

        String specUnit = Tools.string.isEmpty(spec.getSpecUnit()) ? "" : " " + spec.getSpecUnit();
        // A vtype 1 group has only the single field, and validation has already rejected an empty
        // one, so a non-empty single value means single-value mode.
        if (Tools.string.isNotEmpty(baseValueVO.getSingleValue())) {
            baseValueVO.setDisplay(baseValueVO.getSingleValue() + specUnit);
        } else {
            if (Tools.string.isEmpty(baseValueVO.getZvalue())) {
                baseValueVO.setDisplay(baseValueVO.getXvalue() + " x " + baseValueVO.getYvalue() + specUnit);
            } else {
                baseValueVO.setDisplay(baseValueVO.getXvalue() + " x "+ baseValueVO.getYvalue() + " x " + baseValueVO.getZvalue() + specUnit);
            }
        }

        baseSpecVO.setSpecValue(baseValueVO);

        return baseSpecVO;
    }

    /**
     * Builds the value from a child box's inputs: one input is a single value, two or more fill x
     * and y, and exactly three also fill z; with more than three only x and y are used, and with
     * none the value stays empty. The spec code comes from the custom entry, which
     * buildCustomSpecValue set to the spec id.
     */
    private static BaseSpecVO getBaseSpecFromCustomValue(DisplaySpecVo spec, SpecValueBO value, String[] inputValue) {
        BaseSpecVO baseSpecVO = new BaseSpecVO();
        baseSpecVO.setSpecCode(value.getSpecCode());

        BaseValueVO baseValueVO =  new BaseValueVO();
        String specUnit = Tools.string.isEmpty(spec.getSpecUnit()) ? "" : " " + spec.getSpecUnit();
        if (inputValue.length == 1) {
            baseValueVO.setSingleValue(inputValue[0]);
            baseValueVO.setDisplay(inputValue[0] + specUnit);
        } else if (inputValue.length > 1) {
            baseValueVO.setXvalue(inputValue[0]);
            baseValueVO.setYvalue(inputValue[1]);
            baseValueVO.setDisplay(inputValue[0] + " x " + inputValue[1] + specUnit);
            if (inputValue.length == 3) {
                baseValueVO.setZvalue(inputValue[2]);
                baseValueVO.setDisplay(inputValue[0] + " x " + inputValue[1] + " x " + inputValue[2] + specUnit);
            }
        }

        baseSpecVO.setSpecValue(baseValueVO);
        return baseSpecVO;
    }


}
