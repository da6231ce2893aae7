package com.drateto.xiangin.desktop.quote.control.multivalueinput;

import com.sun.javafx.scene.control.behavior.ButtonBehavior;

import java.util.ArrayList;

public class MultiValueInputBehavior extends ButtonBehavior<MultiValueInput> {
    /**
     * The empty binding list means no key bindings are installed for this control.
     */
    public MultiValueInputBehavior(MultiValueInput multiValueInput) { super(multiValueInput); }
}
