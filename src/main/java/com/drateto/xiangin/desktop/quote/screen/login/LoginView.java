/*
 * Callbacks that LoginPresenter uses to push saved defaults, the login outcome and the background
 * image to the login screen.
 */
package com.drateto.xiangin.desktop.quote.screen.login;

import com.drateto.xiangin.mvp.FrameView;

import javafx.scene.image.Image;

public interface LoginView extends FrameView {
    void onDefaultValueLoaded(String username, String password, boolean isAutoLogin);

    void onLoginSuccess();

    void onLoginError(Throwable e);

    void onBackgroundImageLoaded(Image image);
}
