/*
 * Skin that swaps the choice box's display between a plain Label and a MultiValueInput, depending
 * on whether the isValueForCustom predicate accepts the selected item's text. Each selection
 * update goes through updateDisplayNodeTextToSelectedText, which reuses or builds the right node.
 * replaceDisplayNode then puts that node into the child slot the old one held. The input node is
 * bound both ways to the owning CustomizableChoiceBox's properties, is sized to its preferred
 * width during layout, and opens the item popup on action.
 */
package com.drateto.xiangin.desktop.quote.control.customizablechoicebox;

import com.sun.javafx.scene.control.behavior.ChoiceBoxBehavior;
import com.drateto.xiangin.desktop.quote.control.choicebox.ChoiceBoxSkinBase;
import com.drateto.xiangin.desktop.quote.control.multivalueinput.MultiValueInput;
import com.drateto.ymf.util.Tools;

import java.util.function.Function;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;

public class CustomizableChoiceBoxSkin<T> extends ChoiceBoxSkinBase<T> {
    
    private final Function<String, Boolean> isValueForCustom;
    
    public CustomizableChoiceBoxSkin(ChoiceBox<T> control, Function<String, Boolean> isValueForCustom) {
        // The behaviour is created here, so the skin can later cast getBehavior() back to
        // ChoiceBoxBehavior to show the popup.
        super(control, new ChoiceBoxBehavior<T>(control));
        this.isValueForCustom = isValueForCustom;
        // Runs after the predicate is stored, so anything initialize() calls back into can already
        // consult isValueForCustom.
        initialize();
    }
    
    @Override
    protected Node buildDisplayNode() {
        Label label = new Label();
        // Turned off so an underscore in an item's text is shown as-is rather than taken as a
        // mnemonic marker.
        label.setMnemonicParsing(false);
        return label;
    }


    /** {@inheritDoc} */
    @Override
    protected void updateDisplayNodeTextToSelectedText(final String selectedText) {
        if (isValueForCustom.apply(selectedText)) {
            // An input that is already showing is kept, so its bound values are not rebuilt on
            // each update; only its prefix follows the selected item.
            if (displayNode instanceof MultiValueInput) {
                ((MultiValueInput) displayNode).setPrefix(selectedText);
                return;
            }
            Node node = buildDisplayNodeForCustom(selectedText);
            replaceDisplayNode(node);
        } else {
            // Leaving a custom item: the input is swapped back for a label before the base class
            // writes the text into it.
            if (displayNode instanceof MultiValueInput) {
                Node node = buildDisplayNode();
                replaceDisplayNode(node);
            }
            super.updateDisplayNodeTextToSelectedText(selectedText);
        }
    }
    
    /**
     * Puts the new node at the same child position as the old one. The current displayNode must be
     * among the children; otherwise indexOf gives -1 and set fails.
     */
    private void replaceDisplayNode(Node node) {
        ObservableList<Node> children = getChildren();
        int index = children.indexOf(displayNode);
        displayNode = node;
        children.set(index, displayNode);
    }
    
    private Node buildDisplayNodeForCustom(String selectedText) {
        ChoiceBox<T> skinnable = getSkinnable();
        // Only a CustomizableChoiceBox carries the properties to bind, so a plain ChoiceBox falls
        // back to a label.
        if (skinnable instanceof CustomizableChoiceBox) {
            CustomizableChoiceBox<T> choiceBox = (CustomizableChoiceBox<T>) skinnable;
            int inputCount = choiceBox.getInputCount();
            final MultiValueInput input = new MultiValueInput(inputCount);
            // Because the bindings run both ways, typing into the input updates the control's
            // properties, and setting those properties on the control updates the input. A fresh
            // input is bound each time the display switches from a label to a custom item.
            input.inputCountProperty().bindBidirectional(choiceBox.inputCountProperty());
            input.inputValueProperty().bindBidirectional(choiceBox.inputValueProperty());
            input.inputSplitProperty().bindBidirectional(choiceBox.inputSplitProperty());
            input.suffixProperty().bindBidirectional(choiceBox.suffixProperty());
            input.setPrefix(selectedText);
            if (Tools.string.isNotEmpty(choiceBox.getSuffix())) {
                input.setSuffix(choiceBox.getSuffix());
            }
            // An action on the input opens the choice popup, so the item list stays reachable
            // while the input fills the display.
            input.setOnAction(event -> {
                ((ChoiceBoxBehavior<T>)getBehavior()).showPopup();
            });
            return input;
        }
        return buildDisplayNode();
    }
    
    @Override
    protected void updateDisplayNodeText(String selectedText) {
        // The two checks run independently: a Label gets the text, an input gets it as its prefix,
        // and any other node type is left untouched.
        if (displayNode instanceof Label) {
            ((Label)displayNode).setText(selectedText);
        }
        if (displayNode instanceof MultiValueInput) {
            ((MultiValueInput)displayNode).setPrefix(selectedText);
        }
    }
    @Override
    protected void layoutDisplayNode(double x, double y, double w, final double h) {
        // The input keeps its preferred width instead of stretching to the width offered, while a
        // label takes the full width w.
        if (displayNode instanceof MultiValueInput) {
            double prefWidth = displayNode.prefWidth(-1);
            displayNode.resizeRelocate(x, y, prefWidth, h);
        } else {
            displayNode.resizeRelocate(x, y, w, h);
        }
    }
}
