package com.drateto.xiangin.desktop.quote.control.choicebox;

import com.sun.javafx.scene.control.behavior.ChoiceBoxBehavior;

import java.util.function.Function;

import javafx.scene.control.ChoiceBox;

/**
 * Shows emptyText instead of the selected item's text whenever isEmptyValue holds for that text,
 * e.g. the craft name while its "not used" value is selected.
 */
public class SpecialEmptyValueChoiceBoxSkin<T> extends ChoiceBoxSkinBase<T> {

    private final String emptyText;

    private final Function<String, Boolean> isEmptyValue;

    public SpecialEmptyValueChoiceBoxSkin(ChoiceBox<T> control, ChoiceBoxBehavior<T> behavior,
                                          String emptyText, Function<String, Boolean> isEmptyValue) {
        super(control, behavior);
        this.emptyText = emptyText;
        this.isEmptyValue = isEmptyValue;
        // Built after both fields are set, since the first text update reads them.
        initialize();
    }

    public SpecialEmptyValueChoiceBoxSkin(ChoiceBox<T> control, String emptyText, Function<String, Boolean> isEmptyValue) {
        this(control, new ChoiceBoxBehavior<>(control), emptyText, isEmptyValue);
    }

    /** {@inheritDoc} */
    @Override
    protected void updateDisplayNodeTextToSelectedText(String selectedText) {
        if (isEmptyValue.apply(selectedText)) {
            updateDisplayNodeText(emptyText);
        } else {
            super.updateDisplayNodeTextToSelectedText(selectedText);
        }
    }
}
