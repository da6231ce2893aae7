/*
 * Package-private FrameView subtype for dialog screens, adding no members of its own.
 */
package com.drateto.xiangin.desktop.quote.control.dialog;

import com.drateto.xiangin.mvp.FrameView;

interface DialogView extends FrameView {
}
