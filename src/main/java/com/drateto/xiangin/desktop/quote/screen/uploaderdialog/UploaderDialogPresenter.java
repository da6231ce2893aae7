/*
 * Presenter for the upload dialog; it adds nothing to AbsPresenter.
 */
package com.drateto.xiangin.desktop.quote.screen.uploaderdialog;

import com.drateto.xiangin.mvp.AbsPresenter;

class UploaderDialogPresenter extends AbsPresenter<UploaderDialogView> {
}
