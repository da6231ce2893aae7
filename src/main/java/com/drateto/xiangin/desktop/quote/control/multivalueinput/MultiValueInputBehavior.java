package com.drateto.xiangin.desktop.quote.control.multivalueinput;

import com.sun.javafx.scene.control.behavior.ButtonBehavior;

import com.sun.javafx.scene.control.inputmap.InputMap;

public class MultiValueInputBehavior extends ButtonBehavior<MultiValueInput> {
    /**
     * The key mappings of ButtonBehavior are removed, so no key bindings are installed for this control.
     */
    public MultiValueInputBehavior(MultiValueInput multiValueInput) {
        super(multiValueInput);
        getInputMap().getMappings().removeIf(mapping -> mapping instanceof InputMap.KeyMapping);
    }
}
