/*
 * A ChoiceBox that, for selected items accepted by the given predicate, can show an editable
 * multi-part input in place of the plain label. It holds that input's part count, values,
 * separator and suffix as properties. The skin built in createDefaultSkin binds a MultiValueInput
 * to these properties both ways, so edits in the input land here. A blur handler is registered for
 * FocusEvent.BLUR on this node, and a stylesheet beside the class is used when one is present.
 */
package com.drateto.xiangin.desktop.quote.control.customizablechoicebox;

import com.drateto.xiangin.desktop.quote.control.FocusEvent;
import com.drateto.xiangin.desktop.quote.control.multivalueinput.StringArrayProperty;

import java.net.URL;
import java.util.function.Function;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Skin;

public class CustomizableChoiceBox<T> extends ChoiceBox<T> {
    
    /**
     * The skin gives this the text of each selected item; true switches the display to the
     * multi-value input. It is fixed at construction and passed on to the skin.
     */
    private final Function<String, Boolean> isValueForCustom;
    
    /**
     * Single-part variant: the input count starts at 1.
     */
    public CustomizableChoiceBox(ObservableList<T> items, Function<String, Boolean> isValueForCustom) {
        this(items, 1, isValueForCustom);
    }
    
    public CustomizableChoiceBox(ObservableList<T> items, int inputCount, Function<String, Boolean> isValueForCustom) {
        super(items);
        // Field initializers have already run at this point, so inputCount exists; the given value
        // passes through the clamp in setInputCount.
        this.setInputCount(inputCount);
        this.isValueForCustom = isValueForCustom;
        this.getStyleClass().add(DEFAULT_STYLE_CLASS);
    }
    
    /**
     * Number of parts in the input. The setter keeps it at 1 or more.
     */
    private final IntegerProperty inputCount = new SimpleIntegerProperty(this, "inputCount", 1);
    
    public final void setInputCount(int value) {
        // Clamps to a minimum of one, so 0 or -3 become 1 while 3 stays 3. Calls to set on
        // inputCountProperty() directly, or through a binding, do not pass through this clamp.
        inputCount.set(Math.max(value, 1));
    }
    
    public final int getInputCount() {
        return inputCount.get();
    }
    
    public final IntegerProperty inputCountProperty() {
        return inputCount;
    }
    
    public ObjectProperty<String[]> inputValueProperty() {
        return this.inputValue;
    }
    
    /**
     * Must stay below inputCount, because initializers run in source order: here inputCount is
     * already built when it is handed to the array property, and placed above it this line would
     * pass null.
     */
    private ObjectProperty<String[]> inputValue = new StringArrayProperty(this, "inputValue", inputCount);
    
    public final void setInputValue(String[] inputValue) {
        inputValueProperty().setValue(inputValue);
    }
    
    public final String[] getInputValue() {
        return inputValueProperty().getValue();
    }
    
    /**
     * Separator between the parts, "x" by default; the skin binds the input's own split property
     * to it.
     */
    private final StringProperty inputSplit = new SimpleStringProperty(this, "inputSplit", "x");
    
    public final void setInputSplit(String value) {
        inputSplit.set(value);
    }
    
    public final String getInputSplit() {
        return inputSplit.get();
    }
    
    public final StringProperty inputSplitProperty() {
        return inputSplit;
    }
    
    /**
     * Text shown after the parts, empty by default.
     */
    private final StringProperty suffix = new SimpleStringProperty(this, "suffix", "");
    
    public final void setSuffix(String value) {
        suffix.set(value);
    }
    
    public final String getSuffix() {
        return suffix.get();
    }
    
    public final StringProperty suffixProperty() {
        return suffix;
    }

    public final ObjectProperty<EventHandler<FocusEvent>> onBlurProperty(){
       return onBlur;
    }

    public final void setOnBlur(EventHandler<FocusEvent> value){
        onBlurProperty().set(value);
    }

    public final EventHandler<FocusEvent> getOnBlur(){
       return onBlurProperty().get();
    }

    /**
     * Each change of the handler re-registers it for FocusEvent.BLUR through setEventHandler, so
     * blur events dispatched to this control reach it; setting null clears it.
     */
    private ObjectProperty<EventHandler<FocusEvent>> onBlur = new ObjectPropertyBase<EventHandler<FocusEvent>>() {
        @Override protected void invalidated() {
            setEventHandler(FocusEvent.BLUR, get());
        }

        @Override public Object getBean() {
            return CustomizableChoiceBox.this;
        }

        @Override public String getName() {
            return "onBlur";
        }
    };
    
    private static final String DEFAULT_STYLE_CLASS = "customizable-choice-box";

    /**
     * Hands the predicate to the skin, which uses it on each selection to pick the display node.
     */
    @Override protected Skin<?> createDefaultSkin() {
        return new CustomizableChoiceBoxSkin<T>(this, isValueForCustom);
    }

    @Override public String getUserAgentStylesheet() {
        // getClass() resolves the file relative to the runtime class, so a subclass in another
        // package looks in its own package. A missing file yields null, meaning no user-agent
        // stylesheet.
        URL pathToCSS = getClass().getResource("customizableChoiceBox.css");

        if (pathToCSS != null) {
            return pathToCSS.toExternalForm();
        }

        return null;
    }
}
