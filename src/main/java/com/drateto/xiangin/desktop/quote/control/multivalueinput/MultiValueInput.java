/*
 * Defines a control whose value is an array of strings, one per text field drawn by
 * MultiValueInputSkin, with optional prefix, suffix and separator labels. inputCount sizes that
 * array through StringArrayProperty, which also filters writes and copies reads. The skin writes
 * each field's edits back through setInputValue and fires FocusEvent.BLUR when a field loses
 * focus, which reaches the onBlur handler. fire() raises an ActionEvent unless the control is
 * disabled.
 */
package com.drateto.xiangin.desktop.quote.control.multivalueinput;

import com.drateto.xiangin.desktop.quote.control.FocusEvent;

import java.net.URL;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Skin;

/**
 * 使用多个TextField输入的一个值
 */
public class MultiValueInput extends ButtonBase {

    /**
     * @defaultValue 1
     */
    public MultiValueInput() {
        this(1);
    }

    /**
     * @param inputCount 输入个数
     */
    public MultiValueInput(int inputCount) {
        // Field initializers have already built inputValue with one slot, so any other count here
        // resizes the array through its count listener.
        setInputCount(inputCount);
        getStyleClass().add(DEFAULT_STYLE_CLASS);
    }

    /**
     * 输入个数
     * @defaultValue 1
     */
    private final IntegerProperty inputCount = new SimpleIntegerProperty(this, "inputCount", 1);
    /**
     * Negative values are stored as 0 (e.g. -3 becomes 0), so this setter never asks for a
     * negative array length.
     */
    public final void setInputCount(int value) { inputCount.set(Math.max(value, 0)); }
    public final int getInputCount() { return inputCount.get(); }
    public final IntegerProperty inputCountProperty() { return inputCount; }

    /**
     * 输入值
     */
    public ObjectProperty<String[]> inputValueProperty() { return inputValue; }
    /**
     * Declared after inputCount because initializers run in order and StringArrayProperty reads
     * and listens to that property when constructed.
     */
    private ObjectProperty<String[]> inputValue = new StringArrayProperty(this, "inputValue", inputCount);
    /**
     * Goes through StringArrayProperty.setValue, so only entries within the current count are
     * taken, and a call whose overlapping entries all match changes nothing.
     */
    public final void setInputValue(String... inputValue) { inputValueProperty().setValue(inputValue); }
    /**
     * Returns a copy; edits to it take effect only when passed back through setInputValue.
     */
    public final String[] getInputValue() { return inputValueProperty().getValue(); }

    /**
     * 多个输入框之间的分割
     * @defaultValue "x" (String)
     */
    private final StringProperty inputSplit = new SimpleStringProperty(this, "inputSplit", "x");
    public final void setInputSplit(String value) { inputSplit.set(value); }
    public final String getInputSplit() { return inputSplit.get(); }
    public final StringProperty inputSplitProperty() { return inputSplit; }

    /**
     * 输入框前缀
     * @defaultValue "" (String)
     */
    private final StringProperty prefix = new SimpleStringProperty(this, "prefix", "");
    public final void setPrefix(String value) { prefix.set(value); }
    public final String getPrefix() { return prefix.get(); }
    public final StringProperty prefixProperty() { return prefix; }

    /**
     * 输入框后缀
     * @defaultValue "" (String)
     */
    private final StringProperty suffix = new SimpleStringProperty(this, "suffix", "");
    public final void setSuffix(String value) { suffix.set(value); }
    public final String getSuffix() { return suffix.get(); }
    public final StringProperty suffixProperty() { return suffix; }

    /**
     * 失去焦点
     */
    public final ObjectProperty<EventHandler<FocusEvent>> onBlurProperty() { return onBlur; }
    public final void setOnBlur(EventHandler<FocusEvent> value) { onBlurProperty().set(value); }
    public final EventHandler<FocusEvent> getOnBlur() { return onBlurProperty().get(); }

    private ObjectProperty<EventHandler<FocusEvent>> onBlur = new ObjectPropertyBase<EventHandler<FocusEvent>>() {

        @Override
        protected void invalidated() { MultiValueInput.this.setEventHandler(FocusEvent.BLUR, get()); }

        @Override
        public Object getBean() { return MultiValueInput.this; }

        @Override
        public String getName() { return "onBlur"; }
    };

    /**
     * Activates this multi-value input, firing off an {@link ActionEvent}.
     */
    public void fire() {
        if(!isDisabled())
            fireEvent(new ActionEvent());
    }

    private static final String DEFAULT_STYLE_CLASS = "multi-value-input";

    @Override
    protected Skin<?> createDefaultSkin() { return new MultiValueInputSkin(this); }

    public String getUserAgentStylesheet() {
        // Resolved against the package of the runtime class; null is returned when the resource is
        // not found.
        URL pathToCSS = getClass().getResource("multiValueInput.css");
        if(pathToCSS != null)
            return pathToCSS.toExternalForm();
        return null;
    }
}
