/*
 * Graphic kinds. The content adds each type string as a style class on its graphic label, swapping
 * out the previous one.
 */
package com.drateto.xiangin.desktop.quote.control.msgbox;

/**
 * MsgBox 中可用的 graphic type list
 *
 */
public enum MsgBoxGraphicType {
    OK("ok"),
    OK_EMPTY("ok-empty"),
    ALERT("alert"),
    ERROR("error");

    private final String type;

    MsgBoxGraphicType(String type) {
        this.type = type;
    }

    String getType() {
        return type;
    }
}
