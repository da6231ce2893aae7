/*
 * Content layout loaded from msgBoxNormalContent.fxml, resolved beside this class.
 */
package com.drateto.xiangin.desktop.quote.control.msgbox;

class MsgBoxNormalContent extends MsgBoxContent {

    MsgBoxNormalContent() {
        super("msgBoxNormalContent.fxml");
    }
}
