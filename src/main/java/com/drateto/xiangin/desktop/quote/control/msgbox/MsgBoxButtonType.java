/*
 * Button colour variants, each carrying the lowercase name that getStyle returns for styling a
 * button.
 */
package com.drateto.xiangin.desktop.quote.control.msgbox;

/**
 * MsgBox Button type
 *
 */
public enum MsgBoxButtonType {
    GREEN("green"),
    WHITE("white"),
    RED("red"),
    ORANGE("orange"),
    GRAY("gray");

    private final String style;

    MsgBoxButtonType(String style) {
        this.style = style;
    }

    public String getStyle() {
        return style;
    }
}
