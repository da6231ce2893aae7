/*
 * Presenter for the upload list window; it adds nothing to AbsPresenter.
 */
package com.drateto.xiangin.desktop.quote.screen.uploadermanager;

import com.drateto.xiangin.mvp.AbsPresenter;

class UploaderListPresenter extends AbsPresenter<UploaderListView> {
}
