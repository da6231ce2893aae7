/*
 * Content layout loaded from msgBoxVerticalContent.fxml, resolved beside this class.
 */
package com.drateto.xiangin.desktop.quote.control.msgbox;

class MsgBoxVerticalContent extends MsgBoxContent {

    MsgBoxVerticalContent() {
        super("msgBoxVerticalContent.fxml");
    }
}
