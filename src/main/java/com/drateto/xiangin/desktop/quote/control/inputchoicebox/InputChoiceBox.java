/*
 * A ChoiceBox whose display area is an editable multi-field input instead of plain text. It holds
 * four properties (inputCount, inputValue, inputSplit and suffix); its skin binds these both ways
 * to the input node it builds, so edits flow in either direction. emptyText and isEmptyValue are
 * fixed at construction and handed to that skin when it is created. Setting onBlur registers the
 * handler for FocusEvent.BLUR on this node. A stylesheet is looked up next to the class.
 */
package com.drateto.xiangin.desktop.quote.control.inputchoicebox;

import com.drateto.xiangin.desktop.quote.control.FocusEvent;
import com.drateto.xiangin.desktop.quote.control.multivalueinput.StringArrayProperty;
import com.drateto.ymf.util.Tools;

import java.net.URL;
import java.util.function.Function;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Skin;

/**
 * 可输入信息的 ChoiceBox
 */
public class InputChoiceBox<T> extends ChoiceBox<T> {

    /**
     * Final and read only when the skin is created, so changing it after construction has no
     * effect.
     */
    private final String emptyText;

    /**
     * Test that the skin uses to decide whether a string counts as empty.
     */
    private final Function<String, Boolean> isEmptyValue;

    public InputChoiceBox() {
        // Defaults to an empty item list with one input field.
        this(1);
    }

    public InputChoiceBox(int inputCount) {
        this(FXCollections.observableArrayList(), inputCount);
    }

    public InputChoiceBox(ObservableList<T> items) {
        this(items, 1);
    }

    public InputChoiceBox(ObservableList<T> items, int inputCount) {
        // Defaults to an empty string as the empty text and to Tools.string::isEmpty as the test.
        this(items, inputCount, "", Tools.string::isEmpty);
    }

    public InputChoiceBox(ObservableList<T> items, int inputCount,
                          String emptyText, Function<String, Boolean> isEmptyValue) {
        super(items);

        // Field initializers have already run after super(items), so inputCount exists here and
        // the clamp applies.
        setInputCount(inputCount);
        this.emptyText = emptyText;
        this.isEmptyValue = isEmptyValue;

        // Added alongside ChoiceBox's own style class, so CSS can target either.
        getStyleClass().add(DEFAULT_STYLE_CLASS);
    }

    /**
     * Only setInputCount clamps. Values written through the property itself, including through the
     * skin's bidirectional binding, are not raised to 1.
     */
    private final IntegerProperty inputCount = new SimpleIntegerProperty(this, "inputCount", 1);

    public final void setInputCount(int value) {
        // Clamps to at least one field. For example, 0 or -3 becomes 1.
        inputCount.set(Math.max(value, 1));
    }

    public final int getInputCount() {
        return inputCount.get();
    }

    public final IntegerProperty inputCountProperty() {
        return inputCount;
    }

    public ObjectProperty<String[]> inputValueProperty() {
        return inputValue;
    }

    /**
     * Receives the inputCount property, so it must stay declared after inputCount. Initializers
     * run in textual order, and moving it earlier would pass null.
     */
    private ObjectProperty<String[]> inputValue = new StringArrayProperty(this,"inputValue", this.inputCount);
    public final void setInputValue(String[] inputValue) {
        inputValueProperty().setValue(inputValue);
    }

    public final String[] getInputValue() {
        return inputValueProperty().getValue();
    }

    //用于构造要显示的 Value
    private final StringProperty inputSplit = new SimpleStringProperty(this, "inputSplit", "x");
    /**
     * Defaults to "x".
     */
    public final void setInputSplit(String inputSplit) {
        this.inputSplit.set(inputSplit);
    }

    public final String getInputSplit() {
        return this.inputSplit.get();
    }

    public final StringProperty inputSplitProperty() {
        return this.inputSplit;
    }

    /**
     * Defaults to an empty suffix.
     */
    private final StringProperty suffix = new SimpleStringProperty(this, "suffix", "");
    public final void setSuffix(String suffix) {
        this.suffix.set(suffix);
    }

    public final String getSuffix() {
        return this.suffix.get();
    }

    public final StringProperty suffixProperty() {
        return this.suffix;
    }

    /**
     * The handler called when the {@code InputChoiceBox} loses focus.
     * @return the {@code onBlur} property
     */
    public final ObjectProperty<EventHandler<FocusEvent>> onBlurProperty() {
        return onBlur;
    }

    /**
     * Sets a {@link FocusEvent} handler that will be called when the
     * {@link FocusEvent} is generated because the {@code InputChoiceBox} lose focus.
     * @param value the {@code onBlur} handler
     */
    public final void setOnBlur(EventHandler<FocusEvent> value) {
        onBlurProperty().set(value);
    }

    /**
     * Gets the {@code onBlur} {@link FocusEvent} handler.
     * @return the {@code onBlur} {@link FocusEvent} handler
     */
    public final EventHandler<FocusEvent> getOnBlur() {
        return onBlurProperty().get();
    }

    /**
     * On every change, the current handler replaces the one registered for FocusEvent.BLUR.
     * Setting null unregisters it.
     */
    private ObjectProperty<EventHandler<FocusEvent>> onBlur
            = new ObjectPropertyBase<EventHandler<FocusEvent>>() {
        @Override protected void invalidated() {
            setEventHandler(FocusEvent.BLUR,  get());
        }

        @Override
        public Object getBean() {
            return InputChoiceBox.this;
        }

        @Override
        public String getName() {
            return "onBlur";
        }

    };

    /**
     * Used in the constructor and matched by the stylesheet returned below.
     */
    private static final String DEFAULT_STYLE_CLASS = "input-choice-box";

    @Override
    protected Skin<?> createDefaultSkin() {
        // The skin gets the construction-time empty text and test, not any later state.
        return new InputChoiceBoxSkin<>(this, emptyText, isEmptyValue);
    }

    @Override
    public String getUserAgentStylesheet() {
        // Resolved relative to the runtime class, so a subclass in another package looks in its
        // own package. A missing file returns null, meaning no control-specific stylesheet.
        URL pathToCSS = getClass().getResource("inputChoiceBox.css");
        if (pathToCSS != null) {
            return pathToCSS.toExternalForm();
        }

        return null;
    }
}
