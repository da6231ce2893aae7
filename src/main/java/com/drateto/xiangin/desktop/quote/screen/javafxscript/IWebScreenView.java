/*
 * Marker view type for WebScreen that adds nothing to ContentView.
 */
package com.drateto.xiangin.desktop.quote.screen.javafxscript;

import com.drateto.xiangin.mvp.ContentView;

public interface IWebScreenView  extends ContentView{
}
