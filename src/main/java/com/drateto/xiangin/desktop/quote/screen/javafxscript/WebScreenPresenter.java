/*
 * Empty presenter that WebScreen creates and attaches to itself in onAttach.
 */
package com.drateto.xiangin.desktop.quote.screen.javafxscript;

import com.drateto.xiangin.mvp.AbsPresenter;

class WebScreenPresenter extends AbsPresenter<IWebScreenView> {
}
