/*
 * Chooses the MsgBox content layout. Each getContent call builds a new content object, so no
 * instance is shared between boxes.
 */
package com.drateto.xiangin.desktop.quote.control.msgbox;

public enum MsgBoxContentType {
    NO_GRAPHIC {
        @Override
        MsgBoxContent getContent() {
            final MsgBoxContent content = new MsgBoxVerticalContent();
            // NO_GRAPHIC reuses the vertical layout and only hides its graphic label.
            content.setGraphicVisible(false);
            return content;
        }
    },

    NORMAL {
        @Override
        MsgBoxContent getContent() {
            return new MsgBoxNormalContent();
        }
    },

    VERTICAL {
        @Override
        MsgBoxContent getContent() {
            return new MsgBoxVerticalContent();
        }
    };

    abstract MsgBoxContent getContent();
}
