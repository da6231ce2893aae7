/*
 * Renders a MultiValueInput as an optional prefix label, inputCount text fields separated by split
 * labels, and an optional suffix label, all in one row. The constructor builds these nodes from
 * the control's current properties, then listens to five control properties, and
 * handleControlPropertyChanged adds, removes or retexts only the nodes each change affects. Text
 * fields push their edits into the control's value array by index, and value changes are pushed
 * back into the fields; equality checks on both sides end the round trip. Layout gives labels
 * their preferred widths and shares the remaining width equally among the fields.
 */
package com.drateto.xiangin.desktop.quote.control.multivalueinput;

import com.sun.javafx.scene.control.skin.BehaviorSkinBase;
import com.drateto.xiangin.desktop.quote.control.FocusEvent;
import com.drateto.ymf.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class MultiValueInputSkin extends BehaviorSkinBase<MultiValueInput, MultiValueInputBehavior> {
    private Label prefix;
    private Label suffix;
    /**
     * Holds max(inputCount - 1, 0) separator labels; split i is placed right after text field i.
     */
    private final List<Label> splitList;
    /**
     * The field at index i reads and writes entry i of the control's value array.
     */
    private final List<TextField> textFieldList;

    protected MultiValueInputSkin(MultiValueInput control) {
        super(control, new MultiValueInputBehavior(control));

        updatePrefix();
        updateSuffix();
        splitList = new ArrayList<>(Math.max(control.getInputCount() - 1, 0));
        textFieldList = new ArrayList<>(control.getInputCount());
        // Both lists start empty, so splits are built first while textFieldList.size() is still 0,
        // then the fields, then the fields' text is filled from the current value.
        updateInputSplitList();
        updateTextFieldList();
        updateTextFieldValues();

        // The key strings are the names matched in handleControlPropertyChanged.
        registerChangeListener(control.inputValueProperty(), "VALUE");
        registerChangeListener(control.inputCountProperty(), "INPUT_COUNT");
        registerChangeListener(control.inputSplitProperty(), "INPUT_SPLIT");
        registerChangeListener(control.prefixProperty(), "PREFIX");
        registerChangeListener(control.suffixProperty(), "SUFFIX");
    }

    private void updatePrefix() {
        MultiValueInput control = getSkinnable();
        // The label exists only while the prefix is non-empty; it is created on demand and removed
        // from the children once the text becomes empty.
        if(Tools.string.isNotEmpty(control.getPrefix())) {
            if(prefix == null) {
                prefix = new Label();
                prefix.getStyleClass().add("prefix-label");
                getChildren().add(prefix);
            }
            prefix.setText(control.getPrefix());
        } else {
            if(prefix != null) {
                getChildren().remove(prefix);
                prefix = null;
            }
        }
    }

    private void updateSuffix() {
        MultiValueInput control = getSkinnable();
        // Unlike the prefix, the suffix also needs at least one input, so an inputCount of 0
        // removes it.
        if(control.getInputCount() > 0 && Tools.string.isNotEmpty(control.getSuffix())) {
            if(suffix == null) {
                suffix = new Label();
                suffix.getStyleClass().add("suffix-label");
                getChildren().add(suffix);
            }
            suffix.setText(control.getSuffix());
        } else {
            if(suffix != null) {
                getChildren().remove(suffix);
                suffix = null;
            }
        }
    }

    private void updateInputSplitListText() {
        String inputSplit = getSkinnable().getInputSplit();
        splitList.forEach(split -> split.setText(inputSplit));
    }

    // 分割标签数为输入个数减一，需在更新输入框列表之前调用
    private void updateInputSplitList() {
        MultiValueInput control = getSkinnable();
        // Clamping both sides to 1 makes zero or one input both mean zero splits: going from 1
        // field to 3 gives diff 2 and adds two splits, while going from 3 to 0 gives 1 - 3 = -2
        // and removes both.
        int diff = Math.max(control.getInputCount(), 1) - Math.max(textFieldList.size(), 1);
        if(diff == 0) return;
        ObservableList<Node> children = getChildren();
        if(diff < 0) {
            removeNodes(splitList, -diff);
        } else {
            String inputSplit = control.getInputSplit();
            IntStream.range(0, diff)
                .mapToObj(idx -> {
                    Label split= new Label(inputSplit);
                    split.getStyleClass().add("split-label");
                    splitList.add(split);
                    return split;
                }).forEach(children::add);
        }
    }

    private void updateTextFieldList() {
        MultiValueInput control = getSkinnable();
        int oldSize = textFieldList.size();
        // oldSize is captured so each new field keeps a fixed slot in the value array.
        int diff = control.getInputCount() - oldSize;
        if(diff == 0) return;
        ObservableList<Node> children = getChildren();
        if(diff < 0) {
            removeNodes(textFieldList, -diff);
        } else {
            IntStream.range(0, diff)
                .mapToObj(idx -> {
                    TextField textField = new TextField();
                    textField.textProperty().addListener(observable -> {
                        String[] value = control.getInputValue();
                        // Index oldSize + idx stays valid because fields are removed only from the
                        // end; getInputValue returns a copy, so the edit takes effect only through
                        // setInputValue.
                        value[oldSize + idx] = textField.getText();
                        // When the change came from updateTextFieldValues the entries already
                        // match, so StringArrayProperty.setValue stores nothing and the round trip
                        // ends here.
                        control.setInputValue(value);
                    });
                    textField.focusedProperty().addListener((observable, oldValue, isFocused) -> {
                        // Only the loss of focus is reported, and nothing is fired while the
                        // control is disabled.
                        if(!isFocused && !control.isDisabled())
                            control.fireEvent(new FocusEvent(control, textField, FocusEvent.BLUR));
                    });
                    textFieldList.add(textField);
                    return textField;
                }).forEach(children::add);
        }
    }

    // 从列表末尾移除count个节点，同时从子节点中移除
    private void removeNodes(List<? extends Node> nodeList, int count) {
        ObservableList<Node> children = getChildren();
        // Indices run size-1, size-2 and so on, so each List.remove(int) takes the current last
        // element, which is then also removed from the children; e.g. size 4 and count 2 remove
        // index 3, then 2.
        IntStream.iterate(nodeList.size() - 1, idx -> idx - 1)
                .limit(count)
                .mapToObj(nodeList::remove)
                .forEach(children::remove);
    }

    private void updateTextFieldValues() {
        String[] value = getSkinnable().getInputValue();
        // Only indices present in both the value array and the field list are synced, so a value
        // length that differs from the field count stays in bounds.
        IntStream.range(0, Math.min(value.length, textFieldList.size()))
            .forEach(idx -> {
                String text = value[idx];
                TextField textField = textFieldList.get(idx);
                // Fields that already hold the entry, such as the one whose edit caused this
                // update, are left untouched.
                if(!Tools.string.isEquals(textField.getText(), text))
                    textField.setText(text);
            });
    }

    @Override
    protected void handleControlPropertyChanged(String propertyName) {
        super.handleControlPropertyChanged(propertyName);

        if("VALUE".equals(propertyName)) {
            updateTextFieldValues();

        } else if("INPUT_COUNT".equals(propertyName)) {
            // Splits go first because updateInputSplitList reads the old field count from
            // textFieldList.
            updateInputSplitList();
            updateTextFieldList();
            // the suffix is shown only while there is an input
            updateSuffix();

        } else if("INPUT_SPLIT".equals(propertyName)) {
            updateInputSplitListText();

        } else if("PREFIX".equals(propertyName)) {
            updatePrefix();

        } else if("SUFFIX".equals(propertyName)) {
            updateSuffix();
        }
    }

    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        double prefixWidth = prefix == null ? 0 : snapSize(prefix.prefWidth(-1));
        double suffixWidth = suffix == null ? 0 : snapSize(suffix.prefWidth(-1));
        double splitsWidth = splitList.stream()
                .mapToDouble(label -> snapSize(label.prefWidth(-1)))
                .sum();
        // Every split gets the average of the splits' preferred widths, so all are equally wide.
        double splitWidth = splitList.size() == 0 ? 0 : splitsWidth / splitList.size();
        // Example: w 200, prefix 20, suffix 20 and two splits of 10 leave (200 - 20 - 20 - 20) / 3
        // ≈ 46.7 for each of three fields.
        double textFieldWidth = (w - prefixWidth - suffixWidth - splitsWidth) / textFieldList.size();

        if(prefix != null) {
            prefix.resizeRelocate(x, y, prefixWidth, h);
        }

        IntStream.range(0, textFieldList.size())
            .forEach(idx -> {
                TextField textField = textFieldList.get(idx);
                // Field i starts i field-plus-split steps after the prefix; with the numbers
                // above, field 1 starts at x + 20 + 56.7.
                double textFieldX = x + prefixWidth + idx * (textFieldWidth + splitWidth);
                textField.resizeRelocate(textFieldX, y, textFieldWidth, h);
            });
        IntStream.range(0, splitList.size())
            .forEach(idx -> {
                Label split = splitList.get(idx);
                // A split starts where the field with the same index ends.
                double splitX = x + prefixWidth + idx * (textFieldWidth + splitWidth) + textFieldWidth;
                split.resizeRelocate(splitX, y, splitWidth, h);
            });

        if(suffix != null) {
            // Pinned to the right edge, which is also where the last field ends, because the field
            // widths absorb the rest of w.
            suffix.resizeRelocate(x + w - suffixWidth, y, suffixWidth, h);
        }
    }

    @Override
    protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        double prefixWidth = prefix == null ? 0 : snapSize(prefix.prefWidth(-1));
        double suffixWidth = suffix == null ? 0 : snapSize(suffix.prefWidth(-1));
        double splitsWidth = splitList.stream()
                .mapToDouble(label -> snapSize(label.prefWidth(-1)))
                .sum();
        double textFieldsWidth = textFieldList.stream()
                .mapToDouble(textField -> textField.prefWidth(height))
                .sum();
        // Fields add their own preferred widths here, whereas layoutChildren ignores those and
        // divides the given width.
        return leftInset + prefixWidth + suffixWidth + splitsWidth + textFieldsWidth + rightInset;
    }

    @Override
    protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        double prefixHeight = prefix == null ? 0 : snapSize(prefix.prefHeight(-1));
        double suffixHeight = suffix == null ? 0 : snapSize(suffix.prefHeight(-1));
        double splitsHeight = splitList.stream()
                .mapToDouble(label -> snapSize(label.prefHeight(-1)))
                .max()
                .orElse(0);
        double textFieldsHeight = textFieldList.stream()
                .mapToDouble(textField -> textField.prefHeight(width))
                .max()
                .orElse(0);
        // The tallest part plus vertical insets; a part list that is empty contributes 0.
        double maxHeight = DoubleStream.of(prefixHeight, suffixHeight, splitsHeight, textFieldsHeight).max().orElse(0);
        return topInset + maxHeight + bottomInset;
    }

    @Override
    protected double computeMaxWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        // Max size equals preferred size, so a parent cannot stretch the control beyond it.
        return getSkinnable().prefWidth(height);
    }

    @Override
    protected double computeMaxHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return getSkinnable().prefHeight(width);
    }
}
