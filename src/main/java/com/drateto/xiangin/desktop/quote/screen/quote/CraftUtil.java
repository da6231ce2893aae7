/*
 * Builds the JavaFX controls for a list of crafts and later reads the chosen values back from
 * them. renderCrafts lays out one item per craft in a FlowPane. Each item is either a tick item (a
 * button or number inputs plus a check box) or a pull-down item (a choice box), and action events
 * from the items go to handleAction. Style classes on each item hold its state and let lookups
 * find its parts again. Each change of the active state is reported to MutexUtil.handle, and
 * getActiveCraftValues collects the active items into one result per craft code.
 */
package com.drateto.xiangin.desktop.quote.screen.quote;

import com.drateto.xiangin.desktop.quote.control.choicebox.SpecialEmptyValueChoiceBoxSkin;
import com.drateto.xiangin.desktop.quote.control.inputchoicebox.InputChoiceBox;
import com.drateto.xiangin.desktop.quote.control.multivalueinput.MultiValueInput;
import com.drateto.xiangin.desktop.quote.model.goods.BaseCraftVO;
import com.drateto.xiangin.desktop.quote.model.goods.BaseValueVO;
import com.drateto.xiangin.desktop.quote.model.goods.CraftDefaultValue;
import com.drateto.xiangin.desktop.quote.model.goods.CraftValueBO;
import com.drateto.xiangin.desktop.quote.model.goods.DisplayCraftVo;
import com.drateto.ymf.util.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.util.StringConverter;

import rx.Observable;
import rx.observables.JavaFxObservable;

@SuppressWarnings("Duplicates")
class CraftUtil {
  /**
   * Codes compared with craft.getVtype(): 1 to 3 render tick items, 4 and 5 render pull-down
   * items, and any other code renders nothing.
   */
  private static final int VALUE_TYPE_TICK = 1;
  private static final int VALUE_TYPE_TICK_WITH_SINGLE_INPUT = 2;
  private static final int VALUE_TYPE_TICK_WITH_DOUBLE_INPUT = 3;
  private static final int VALUE_TYPE_TICK_WITH_PULL_DOWN = 4;
  private static final int VALUE_TYPE_TICK_STAMP = 5;

  /**
   * Compared with craft.getMultiple(); only this value adds the duplicate button to an item.
   */
  private static final int MULTIPLY_ENABLED = 1;

  /**
   * Value string of the option that leaves the craft unused. An item showing it is never active,
   * and it is skipped when picking defaults and tick values.
   */
  private static final String VALUE_FOR_NOT_USE_CRAFT = "-1";

  /**
   * Key in each item's node properties that holds its DisplayCraftVo, read back when collecting
   * values.
   */
  private static final String PROP_CRAFT = "craft";

  /**
   * These style classes serve as state flags and as lookup selectors, so renaming one changes
   * which nodes the lookups in this class find.
   */
  private static final String CLASS_QUOTE_ITEM_ACTIVE = "active";
  private static final String CLASS_QUOTE_CRAFT_ITEM = "quote-craft-item";
  private static final String CLASS_QUOTE_CRAFT_ITEM_TICK = "quote-craft-item-tick";
  private static final String CLASS_QUOTE_CRAFT_ITEM_PULL_DOWN = "quote-craft-value-pull-down";
  private static final String CLASS_QUOTE_CRAFT_VALUE = "quote-craft-value";
  private static final String CLASS_QUOTE_CRAFT_MULTIPLY = "quote-craft-multiply";
  private static final String CLASS_QUOTE_CRAFT_SELECTION = "quote-craft-selection";

  /**
   * Crafts whose vtype renders nothing are dropped, so the pane can have fewer children than there
   * are crafts.
   */
  static Parent renderCrafts(List<DisplayCraftVo> crafts) {
    FlowPane flowPane = new FlowPane();
    flowPane.setHgap(5);
    flowPane.setVgap(5);

    ObservableList<Node> children = flowPane.getChildren();
    crafts.stream()
        .map(CraftUtil::renderCraft)
        .filter(node -> node != null)
        .forEach(children::add);

    // ActionEvents from the buttons and check boxes inside an item bubble up to the item, so one
    // subscription per item is enough. It covers only the children present now, which is why
    // handleAction subscribes each clone it inserts.
    Observable.<Node>from(children)
        .flatMap(JavaFxObservable::fromActionEvents)
        .subscribe(actionEvent -> handleAction(flowPane, actionEvent));

    return flowPane;
  }

  /**
   * Fills in an empty default on the craft object itself, so later renders, including duplicates
   * made by handleAction, see a non-null getDefaultVo().
   */
  private static Parent renderCraft(DisplayCraftVo craft) {
    if (craft.getDefaultVo() == null) {
      craft.setDefaultVo(new BaseValueVO());
    }

    CraftValueBO activeCraftValue = getActiveCraftValue(craft);

    switch (craft.getVtype()) {
      case VALUE_TYPE_TICK:
      case VALUE_TYPE_TICK_WITH_SINGLE_INPUT:
      case VALUE_TYPE_TICK_WITH_DOUBLE_INPUT:
        return renderTickCraft(craft, activeCraftValue);

      case VALUE_TYPE_TICK_WITH_PULL_DOWN:
      case VALUE_TYPE_TICK_STAMP:
        return renderPullDownCraft(craft, activeCraftValue);

      default:
        return null;
    }
  }

  /**
   * Picks the first value that is neither hidden nor the unused option and is either the default's
   * valueCode or flagged as default. With no match it falls back to the first value, which may be
   * hidden or the unused option; the list must not be empty, since get(0) is evaluated on every
   * call.
   */
  private static CraftValueBO getActiveCraftValue(DisplayCraftVo craft) {
    List<CraftValueBO> values = craft.getValues();
    return values.stream()
        .filter(value -> !isHiddenValue(value))
        .filter(value -> {
          if (isValueForNotUseCraft(value)) {
            return false;
          }

          if (value.getId().equals(craft.getDefaultVo().getValueCode())) {
            return true;
          }

          return value.getIsDefault() == CraftDefaultValue.DEFAULT.getValue();
        })
        .findFirst()
        .orElse(values.get(0));
  }

  private static boolean isHiddenValue(CraftValueBO value) {
    return value.getIsDefault() == CraftDefaultValue.HIDDEN.getValue();
  }

  private static boolean isValueForNotUseCraft(CraftValueBO value) {
    return VALUE_FOR_NOT_USE_CRAFT.equals(value.getValue());
  }

  /**
   * Returns null when every value is the unused option, so the craft gets no item. Otherwise the
   * first other value is the one the item represents; hidden values are not skipped here.
   */
  private static Parent renderTickCraft(DisplayCraftVo craft, CraftValueBO activeCraftValue) {
    CraftValueBO validValue = craft.getValues().stream()
        .filter(value -> !isValueForNotUseCraft(value))
        .findFirst()
        .orElse(null);

    if (validValue == null) {
      return null;

    }
    HBox panel = new HBox(5);
    panel.setAlignment(Pos.CENTER_LEFT);
    ObservableList<Node> children = panel.getChildren();

    Parent valueNode = renderTickValueNode(craft, activeCraftValue, validValue);
    children.add(valueNode);

    // If the craft can be added multiply times, add an icon.
    if (craft.getMultiple() == MULTIPLY_ENABLED) {
      Node multiplyIcon = renderIconForDuplication(craft);
      children.add(multiplyIcon);
    }

    CheckBox checkbox = new CheckBox();
    checkbox.getStyleClass().add(CLASS_QUOTE_CRAFT_SELECTION);
    children.add(checkbox);

    // The represented value is kept in user data and the craft in properties, so tryActiveTickNode
    // and getTickCraftValue can recover both from the node alone.
    panel.setUserData(validValue);
    panel.getProperties().put(PROP_CRAFT, craft);

    ObservableList<String> styleClass = panel.getStyleClass();
    styleClass.addAll(CLASS_QUOTE_CRAFT_ITEM, CLASS_QUOTE_CRAFT_ITEM_TICK);

    // Add a css class with craft id.
    styleClass.add("craft_item_" + craft.getId());

    // Reference comparison: the item starts checked and active only if getActiveCraftValue
    // returned this very object. The class is set before any handler exists, so the initial state
    // makes no MutexUtil call.
    if (activeCraftValue == validValue) {
      checkbox.setSelected(true);
      styleClass.add(CLASS_QUOTE_ITEM_ACTIVE);
    }

    // Losing focus re-checks the item, because typing can make it valid or invalid without any
    // action event.
    if (valueNode instanceof MultiValueInput) {
      ((MultiValueInput) valueNode).setOnBlur(blurEvent -> tryActiveTickNode(panel, checkbox));
    }
    return panel;
  }

  /**
   * Only reached for vtypes 1 to 3; the default branch returns null.
   */
  private static Parent renderTickValueNode(
      DisplayCraftVo craft,
      CraftValueBO activeCraftValue,
      CraftValueBO validValue) {
    switch (craft.getVtype()) {
      case VALUE_TYPE_TICK:
        return renderTickWithoutInputCraft(validValue);

      case VALUE_TYPE_TICK_WITH_SINGLE_INPUT:
        return renderTickWithInputCraft(craft, validValue, activeCraftValue, 1);

      case VALUE_TYPE_TICK_WITH_DOUBLE_INPUT:
        return renderTickWithInputCraft(craft, validValue, activeCraftValue, 2);

      default:
        return null;
    }
  }

  private static Parent renderTickWithoutInputCraft(CraftValueBO value) {
    Button node = new Button(value.getDisplay());
    node.getStyleClass().add(CLASS_QUOTE_CRAFT_VALUE);
    return node;
  }

  private static Parent renderTickWithInputCraft(
      DisplayCraftVo craft,
      CraftValueBO value,
      CraftValueBO activeCraftValue,
      int inputCount) {
    // inputCount sets the number of fields, 1 or 2, which getBaseValueVO later maps to a single
    // value or to an x/y pair.
    MultiValueInput node = new MultiValueInput(inputCount);
    node.getStyleClass().add(CLASS_QUOTE_CRAFT_VALUE);
    node.setPrefix(value.getDisplay());

    if (Tools.string.isNotEmpty(craft.getCraftUnit())) {
      node.setSuffix(craft.getCraftUnit());
    }

    // Inputs are prefilled only when this value is the active one. Other items start with empty
    // fields, which isTickNodeActive treats as invalid.
    if (activeCraftValue == value) {
      BaseValueVO defaultVo = craft.getDefaultVo();

      // For a single input, the default single value falls back to the craft's default "xvalue".
      if (craft.getVtype() == VALUE_TYPE_TICK_WITH_SINGLE_INPUT) {
        String defaultSingleValue =
            Tools.string.nullif(defaultVo.getSingleValue(), craft.getDefaultXvalue());
        node.setInputValue(defaultSingleValue);
      } else {
        String defaultXValue = Tools.string.nullif(defaultVo.getXvalue(), craft.getDefaultXvalue());
        String defaultYValue = Tools.string.nullif(defaultVo.getYvalue(), craft.getDefaultYvalue());
        node.setInputValue(defaultXValue, defaultYValue);
      }
    }

    return node;
  }

  /**
   * Hidden values are left out of the choices, while the unused option stays so the user can
   * switch the craft off.
   */
  private static Parent renderPullDownCraft(DisplayCraftVo craft, CraftValueBO activeCraftValue) {
    List<CraftValueBO> validValues = craft.getValues().stream()
        .filter(value -> !isHiddenValue(value))
        .collect(Collectors.toList());

    ChoiceBox<CraftValueBO> valueNode;
    // vtype 4 gets a plain choice box, and vtype 5 gets an InputChoiceBox with two number fields.
    if (craft.getVtype() == VALUE_TYPE_TICK_WITH_PULL_DOWN) {
      valueNode = renderPullDownChoiceBox(craft, validValues);
    } else {
      valueNode = renderStampChoiceBox(craft, validValues);
    }

    // The value is set before the listener below is attached, so the initial selection triggers no
    // MutexUtil call.
    valueNode.setValue(activeCraftValue);
    valueNode.getStyleClass().add(CLASS_QUOTE_CRAFT_VALUE);

    HBox panel = new HBox(5);
    panel.setAlignment(Pos.CENTER_LEFT);
    // Unlike tick items, no value goes into user data; the current value is read from the choice
    // box each time.
    panel.getProperties().put(PROP_CRAFT, craft);
    ObservableList<Node> children = panel.getChildren();
    children.add(valueNode);

    // If the craft can be added multiply times, add an icon.
    if (craft.getMultiple() == MULTIPLY_ENABLED) {
      Node multiplyIcon = renderIconForDuplication(craft);
      children.add(multiplyIcon);
    }

    ObservableList<String> styleClass = panel.getStyleClass();
    styleClass.addAll(CLASS_QUOTE_CRAFT_ITEM, CLASS_QUOTE_CRAFT_ITEM_PULL_DOWN);

    // Add a css class with craft id.
    styleClass.add("craft_item_" + craft.getId());

    // Active from the start unless the preselected value is the unused option; the input fields of
    // a stamp item are not checked at this point.
    if (!isValueForNotUseCraft(activeCraftValue)) {
      styleClass.add(CLASS_QUOTE_ITEM_ACTIVE);
    }

    // Pull down options, have different values to select.
    ObjectProperty<CraftValueBO> valueProperty = valueNode.valueProperty();
    valueProperty.addListener((observable, oldValue, newValue) ->
        tryActivePullDownNode(panel, valueNode, oldValue, newValue));

    // On blur the same value is passed as both old and new. An already active item with valid
    // inputs therefore makes no MutexUtil call, an inactive one turns active once its inputs are
    // valid, and an active one turns inactive when they are not.
    if (valueNode instanceof InputChoiceBox) {
      ((InputChoiceBox) valueNode).setOnBlur(blurEvent -> {
        CraftValueBO value = valueNode.getValue();
        tryActivePullDownNode(panel, valueNode, value, value);
      });
    }

    return panel;
  }

  /**
   * The craft is stored in user data so that handleAction can render another item for it from the
   * clicked button alone.
   */
  private static Node renderIconForDuplication(DisplayCraftVo craft) {
    Button multiply = new Button(" ");
    multiply.getStyleClass().add(CLASS_QUOTE_CRAFT_MULTIPLY);
    multiply.setUserData(craft);
    return multiply;
  }

  private static ChoiceBox<CraftValueBO> renderPullDownChoiceBox(
      DisplayCraftVo craft,
      List<CraftValueBO> validValues) {
    ChoiceBox<CraftValueBO> node = new ChoiceBox<>(FXCollections.observableList(validValues));

    // The converter maps display text back to a value and falls back to the first visible value
    // for unknown text. The predicate given to the skin uses it to tell whether a text belongs to
    // the unused option.
    StringConverter<CraftValueBO> stringConverter = new AttrValueStringConverter<>(validValues);
    node.setSkin(new SpecialEmptyValueChoiceBoxSkin<>(node, craft.getName(),
        text -> {
          CraftValueBO value = stringConverter.fromString(text);
          return isValueForNotUseCraft(value);
        }
    ));
    node.setConverter(stringConverter);
    return node;
  }

  private static ChoiceBox<CraftValueBO> renderStampChoiceBox(
      DisplayCraftVo craft,
      List<CraftValueBO> validValues) {
    StringConverter<CraftValueBO> stringConverter = new AttrValueStringConverter<>(validValues);
    // Two input fields, with the same unused-option predicate as the plain pull-down.
    InputChoiceBox<CraftValueBO> node =
        new InputChoiceBox<>(FXCollections.observableList(validValues), 2, craft.getName(),
            text -> {
          CraftValueBO value = stringConverter.fromString(text);
          return isValueForNotUseCraft(value);
        });
    node.setConverter(stringConverter);

    if (Tools.string.isNotEmpty(craft.getCraftUnit())) {
      node.setSuffix(craft.getCraftUnit());
    }
    return node;
  }

  /**
   * The active class records the last known state, so MutexUtil is told only on a change. It gets
   * the craft code once when the item turns active, and the craft code and then the value id when
   * it turns inactive. Repeated calls in the same state only adjust classes.
   */
  private static void tryActiveTickNode(Node node, CheckBox checkbox) {
    CraftValueBO value = (CraftValueBO) node.getUserData();
    ObservableList<String> styleClass = node.getStyleClass();
    if (isTickNodeActive(node, checkbox)) {
      // Make sure the node is not unavailable any more
      styleClass.removeAll(MutexUtil.CLASS_MUTEX_UNAVAILABLE, MutexUtil.CLASS_MUTEX_COMPLETELY_UNAVAILABLE);

      // If active node is not added before, then need to handle the case.
      if (!styleClass.contains(CLASS_QUOTE_ITEM_ACTIVE)) {
        styleClass.add(CLASS_QUOTE_ITEM_ACTIVE);
        MutexUtil.handle(value.getCraftCode(), null);
      }
    } else {
      // Only handle case for inactive active node.
      if (styleClass.contains(CLASS_QUOTE_ITEM_ACTIVE)) {
        MutexUtil.handle(null, value.getCraftCode());
        MutexUtil.handle(null, value.getId());
      }
      styleClass.remove(CLASS_QUOTE_ITEM_ACTIVE);
    }
  }

  /**
   * Handles three changes. On an active item, a new valid value reports the new and old ids when
   * they differ. An inactive item gaining a valid value reports the new craft code with the old
   * one or null. An active item falling back to the unused option or to invalid inputs reports the
   * old craft code and then the old id. For example, switching an active item from value A to
   * value B calls handle(B id, A id).
   */
  private static void tryActivePullDownNode(
      Node node,
      ChoiceBox<CraftValueBO> choiceBox,
      CraftValueBO oldValue,
      CraftValueBO newValue) {
    ObservableList<String> styleClass = node.getStyleClass();
    if (isPullDownNodeActive(choiceBox)) {
      // Make sure the node is not unavailable any more
      styleClass.removeAll(MutexUtil.CLASS_MUTEX_UNAVAILABLE, MutexUtil.CLASS_MUTEX_COMPLETELY_UNAVAILABLE);

      // If the pull-down is currently active, that means the value has been changed, handle the
      // difference.
      if (styleClass.contains(CLASS_QUOTE_ITEM_ACTIVE)) {
        // Make sure not for same craft value.
        if (!Tools.string.isEquals(oldValue.getId(), newValue.getId())) {
          MutexUtil.handle(newValue.getId(), oldValue.getId());
        }
      } else {
        // If the pull-down is not active ,but actually there is a value been selected, means
        // this is the case for value changed from value-not-use to another value
        styleClass.add(CLASS_QUOTE_ITEM_ACTIVE);
        String craftCode = oldValue == null ? null : oldValue.getCraftCode();
        MutexUtil.handle(newValue.getCraftCode(), craftCode);
      }
    } else {
      // If PULL DOWN node is currently active, and selected value changed to not use value,
      // then deactivate this pull down node, and handle the mutex of its values.
      if (styleClass.contains(CLASS_QUOTE_ITEM_ACTIVE) && oldValue != null) {
        MutexUtil.handle(null, oldValue.getCraftCode());
        MutexUtil.handle(null, oldValue.getId());
      }
      styleClass.remove(CLASS_QUOTE_ITEM_ACTIVE);
    }
  }

  /**
   * Source is the item the handler is registered on, and target is the control that fired. A click
   * on the duplicate button is consumed and inserts a freshly rendered item for the same craft
   * right after the clicked one. The new item needs its own subscription, because renderCrafts
   * subscribed only the original children.
   */
  private static void handleAction(FlowPane flowPane, ActionEvent actionEvent) {
    Node node = ((Node) actionEvent.getSource());
    Node target = (Node) actionEvent.getTarget();
    ObservableList<String> styleClass = node.getStyleClass();
    ObservableList<String> targetStyleClass = target.getStyleClass();
    if (targetStyleClass.contains(CLASS_QUOTE_CRAFT_MULTIPLY)) {
      actionEvent.consume();

      DisplayCraftVo craft = (DisplayCraftVo) target.getUserData();
      Parent cloned = renderCraft(craft);
      JavaFxObservable.fromActionEvents(cloned)
          .subscribe(clonedNodeActionEvent -> handleAction(flowPane, clonedNodeActionEvent));

      ObservableList<Node> children = flowPane.getChildren();
      int index = children.indexOf(node);
      children.add(index + 1, cloned);
      return;
    }

    // A click on the value button or inputs toggles the check box. A click on the check box has
    // already toggled it, so it is left as is before the state is re-checked. Pull-down items
    // react through their value listener instead.
    if (styleClass.contains(CLASS_QUOTE_CRAFT_ITEM_TICK)) {
      CheckBox checkbox = (CheckBox) node.lookup("." + CLASS_QUOTE_CRAFT_SELECTION);
      if (target != checkbox) {
        checkbox.setSelected(!checkbox.isSelected());
      }
      tryActiveTickNode(node, checkbox);
    }
  }

  /**
   * A tick item is active only when it is checked and, for input items, every field holds a
   * positive integer; a checked item with an empty field stays inactive.
   */
  private static boolean isTickNodeActive(Node node, CheckBox checkbox) {
    if (!checkbox.isSelected()) {
      return false;
    }

    Node valueNode = node.lookup("." + CLASS_QUOTE_CRAFT_VALUE);
    if (valueNode instanceof MultiValueInput) {
      String[] inputValue = ((MultiValueInput) valueNode).getInputValue();
      boolean hasInvalidValue = Arrays.stream(inputValue).anyMatch(value -> !isValidInputValue(value));
      if (hasInvalidValue) {
        return false;
      }
    }

    return true;
  }

  /**
   * Accepts either an item pane, which is searched for its value control, or the control itself;
   * returns null when the result is not a choice box.
   */
  private static ChoiceBox<CraftValueBO> lookupPullDownChoiceBox(Node node) {
    Node valueNode;
    if (node instanceof Pane) {
      valueNode = node.lookup("." + CLASS_QUOTE_CRAFT_VALUE);
    } else {
      valueNode = node;
    }

    if (valueNode instanceof ChoiceBox) {
      return (ChoiceBox<CraftValueBO>) valueNode;
    }

    return null;
  }

  /**
   * Inactive when the unused option is selected or, for stamp items, when any field is not a
   * positive integer.
   */
  private static boolean isPullDownNodeActive(ChoiceBox<CraftValueBO> choiceBox) {
    CraftValueBO craftValue = choiceBox.getValue();

    // Ensure this value is selected, otherwise break out.
    if (isValueForNotUseCraft(craftValue)) {
      return false;
    }

    if (choiceBox instanceof InputChoiceBox) {
      // If not all values are valid input value, it is inactive.
      String[] inputValue = ((InputChoiceBox) choiceBox).getInputValue();
      boolean hasInvalidValue = Arrays.stream(inputValue).anyMatch(value -> !isValidInputValue(value));
      if (hasInvalidValue) {
        return false;
      }
    }
    return true;
  }

  /**
   * The checks short-circuit, so parseInt only sees text that passed isInteger; for example "3" is
   * valid, while "0" and "" are not.
   */
  private static boolean isValidInputValue(String value) {
    return Tools.string.isNotEmpty(value)
        && Tools.number.isInteger(value)
        && Integer.parseInt(value) > 0;
  }

  /**
   * Only nodes carrying both the item class and the active class are read. Results are keyed by
   * craft code, so duplicated items of one craft merge into one BaseCraftVO whose list holds one
   * value per item. The returned values come in HashMap order.
   */
  static Collection<BaseCraftVO> getActiveCraftValues(Parent quoteGoodsAttrPane) {
    Set<Node> activeCraftNodes = quoteGoodsAttrPane.lookupAll("." + CLASS_QUOTE_CRAFT_ITEM + "." + CLASS_QUOTE_ITEM_ACTIVE);
    Map<String, BaseCraftVO> craftValues = activeCraftNodes.stream()
        .map(CraftUtil::getCraftValue)
        .filter(craftValue -> craftValue != null)
        .filter(CraftUtil::isValidCraftValue)
        .reduce(new HashMap<>(), CraftUtil::accumulator, CraftUtil::combiner);

    return craftValues.values();
  }

  /**
   * Chooses the reader by item kind; a node of neither kind yields null, which the caller filters
   * out.
   */
  private static BaseCraftVO getCraftValue(Node node) {
    ObservableList<String> styleClass = node.getStyleClass();
    if (styleClass.contains(CLASS_QUOTE_CRAFT_ITEM_TICK)) {
      return getTickCraftValue(node);
    } else if (styleClass.contains(CLASS_QUOTE_CRAFT_ITEM_PULL_DOWN)) {
      return getPullDownCraftValue(node);
    }

    return null;
  }

  /**
   * The value comes from the user data set in renderTickCraft. The value control is a Button or a
   * MultiValueInput, and getBaseValueVO reads inputs only from the latter.
   */
  private static BaseCraftVO getTickCraftValue(Node node) {
    DisplayCraftVo craft = (DisplayCraftVo) node.getProperties().get(PROP_CRAFT);
    CraftValueBO selectedValue = (CraftValueBO) node.getUserData();
    Node valueNode = node.lookup("." + CLASS_QUOTE_CRAFT_VALUE);

    BaseCraftVO craftValue = new BaseCraftVO();
    craftValue.setCraftCode(selectedValue.getCraftCode());
    craftValue.setCraftValue(new ArrayList<>());

    BaseValueVO baseValue = getBaseValueVO(valueNode, craft, selectedValue);
    craftValue.getCraftValue().add(baseValue);
    return craftValue;
  }

  /**
   * Returns null when no choice box is found, and the caller drops that result.
   */
  private static BaseCraftVO getPullDownCraftValue(Node node) {
    ChoiceBox<CraftValueBO> choiceBox = lookupPullDownChoiceBox(node);
    if (choiceBox == null) {
      return null;
    }
    DisplayCraftVo craft = (DisplayCraftVo) node.getProperties().get(PROP_CRAFT);
    CraftValueBO selectedValue = choiceBox.getValue();

    BaseCraftVO craftValue = new BaseCraftVO();
    craftValue.setCraftCode(selectedValue.getCraftCode());
    craftValue.setCraftValue(new ArrayList<>());

    BaseValueVO baseValue = getBaseValueVO(choiceBox, craft, selectedValue);
    craftValue.getCraftValue().add(baseValue);
    return craftValue;
  }

  /**
   * Display text is the value's display followed by any inputs and the unit. With display "Foil",
   * inputs "3" and "4" and unit "cm" it yields "Foil 3 x 4 cm" and sets the x and y values; one
   * input sets the single value instead. More than two inputs leave the display unset.
   */
  private static BaseValueVO getBaseValueVO(Node valueNode, DisplayCraftVo craft, CraftValueBO selectedValue) {
    BaseValueVO baseValue = new BaseValueVO();
    baseValue.setValueCode(selectedValue.getId());

    String[] inputValue;
    if (valueNode instanceof MultiValueInput) {
      inputValue = ((MultiValueInput) valueNode).getInputValue();
    } else if (valueNode instanceof InputChoiceBox) {
      inputValue = ((InputChoiceBox) valueNode).getInputValue();
    } else {
      inputValue = new String[0];
    }

    // A space goes before a non-empty unit so that it does not run into the last number.
    String unit = Tools.string.isEmpty(craft.getCraftUnit()) ? "" : (" " + craft.getCraftUnit());
    if (inputValue.length == 0) {
      baseValue.setDisplay(selectedValue.getDisplay());
    } else if (inputValue.length == 1) {
      baseValue.setSingleValue(inputValue[0]);
      baseValue.setDisplay(selectedValue.getDisplay() + " " + inputValue[0] + unit);
    } else if (inputValue.length == 2) {
      baseValue.setXvalue(inputValue[0]);
      baseValue.setYvalue(inputValue[1]);
      baseValue.setDisplay(selectedValue.getDisplay() + " " + inputValue[0]
                    + " x " + inputValue[1] + unit);
    }
    return baseValue;
  }

  /**
   * Drops results that lack a craft code or have no value entries.
   */
  private static boolean isValidCraftValue(BaseCraftVO craftValue) {
    if (Tools.string.isEmpty(craftValue.getCraftCode()) || Tools.collection.isEmpty(craftValue.getCraftValue())) {
      return false;
    }
    return true;
  }

  /**
   * Merges into the first result seen for a code by appending to its value list. That first object
   * is mutated, and later results with the same code are discarded after their values are copied.
   */
  private static Map<String, BaseCraftVO> accumulator(
      Map<String, BaseCraftVO> state, BaseCraftVO craftValue) {
    BaseCraftVO craftValueWithSameCode = state.get(craftValue.getCraftCode());
    if (craftValueWithSameCode != null) {
      // Only need to merge values.
      craftValueWithSameCode.getCraftValue().addAll(craftValue.getCraftValue());
    } else {
      state.put(craftValue.getCraftCode(), craftValue);
    }
    return state;
  }

  /**
   * Only used when the stream runs in parallel; entries from the other map replace those with the
   * same code in this one.
   */
  private static Map<String, BaseCraftVO> combiner(
      Map<String, BaseCraftVO> state,
      Map<String, BaseCraftVO> otherState) {
    state.putAll(otherState);
    return state;
  }
}
