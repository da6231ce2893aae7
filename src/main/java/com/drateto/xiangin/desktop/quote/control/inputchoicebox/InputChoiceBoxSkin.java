/*
 * Skins an InputChoiceBox by replacing the label-style display node with a MultiValueInput. The
 * input's count, value, split and suffix properties are bound both ways to the control's
 * properties. Any other ChoiceBox falls through to the parent skin. Firing an action on the input
 * opens the choice popup, and the empty text becomes the input's prefix. dispose undoes the
 * bindings before the parent cleans up.
 */
package com.drateto.xiangin.desktop.quote.control.inputchoicebox;

import com.sun.javafx.scene.control.behavior.ChoiceBoxBehavior;
import com.drateto.xiangin.desktop.quote.control.choicebox.SpecialEmptyValueChoiceBoxSkin;
import com.drateto.xiangin.desktop.quote.control.multivalueinput.MultiValueInput;

import java.util.function.Function;

import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;

public class InputChoiceBoxSkin<T> extends SpecialEmptyValueChoiceBoxSkin<T> {

    public InputChoiceBoxSkin(ChoiceBox<T> control, String emptyText, Function<String, Boolean> isEmptyValue) {
        // Creates a standard ChoiceBoxBehavior for the control; buildDisplayNode later casts
        // getBehavior() back to this type to show the popup.
        super(control, new ChoiceBoxBehavior(control), emptyText, isEmptyValue);
    }

    @Override
    public void dispose() {
        // Unbinding first keeps a discarded input from staying linked to the control after a skin
        // change.
        if(displayNode instanceof MultiValueInput) {
            // The cast holds because a MultiValueInput display node is built only when the
            // skinnable is an InputChoiceBox.
            InputChoiceBox<T> control = (InputChoiceBox<T>) getSkinnable();
            MultiValueInput input = (MultiValueInput) displayNode;
            input.inputCountProperty().unbindBidirectional(control.inputCountProperty());
            input.inputValueProperty().unbindBidirectional(control.inputValueProperty());
            input.inputSplitProperty().unbindBidirectional(control.inputSplitProperty());
            input.suffixProperty().unbindBidirectional(control.suffixProperty());
        }

        super.dispose();
    }

    @Override
    protected Node buildDisplayNode() {
        final ChoiceBox<T> skinnable = getSkinnable();
        if(skinnable instanceof InputChoiceBox) {
            InputChoiceBox inputChoiceBox = (InputChoiceBox) skinnable;
            // The input starts with the control's count. bindBidirectional then copies each
            // control value onto the input, so the control's current values win.
            final int inputCount = inputChoiceBox.getInputCount();
            MultiValueInput input = new MultiValueInput(inputCount);
            input.inputCountProperty().bindBidirectional(inputChoiceBox.inputCountProperty());
            input.inputValueProperty().bindBidirectional(inputChoiceBox.inputValueProperty());
            input.inputSplitProperty().bindBidirectional(inputChoiceBox.inputSplitProperty());
            input.suffixProperty().bindBidirectional(inputChoiceBox.suffixProperty());
            // Any action on the input opens the choice popup through the behavior.
            input.setOnAction(event -> {
                ChoiceBoxBehavior behavior = (ChoiceBoxBehavior) getBehavior();
                behavior.showPopup();
            });

            return input;
        } else {
            return super.buildDisplayNode();
        }
    }

    @Override
    protected void updateDisplayNodeText(String emptyText) {
        // The empty text goes into the input's prefix rather than replacing what the user typed.
        if(displayNode instanceof  MultiValueInput) {
            MultiValueInput input = (MultiValueInput) displayNode;
            input.setPrefix(emptyText);
        } else {
            super.updateDisplayNodeText(emptyText);
        }
    }

    @Override
    protected void layoutDisplayNode(double x, double y, double width, double height) {
        if(displayNode instanceof MultiValueInput) {
            // The node uses its preferred width, not the offered width. For example, with 200
            // offered and a preferred width of 120, it gets 120 wide and the full height.
            double prefWidth = displayNode.prefWidth(-1);
            displayNode.resizeRelocate(x, y, prefWidth, height);
        } else {
            super.layoutDisplayNode(x, y, width, height);
        }
    }
}
