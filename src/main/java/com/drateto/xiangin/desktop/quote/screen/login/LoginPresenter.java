/*
 * Runs the login screen's logic. It restores saved credentials from the shared config and sends
 * the login request off the FX thread, then reports the outcome to the view. It also keeps a
 * cached login background image on disk. The remote image is downloaded on an io thread into a
 * temporary file and then moved into place, while loadBackgroundImage only reads the file already
 * on disk, so a fresh download appears on a later load. Each network call keeps its Subscription
 * in a field: starting the call again cancels the previous one, and detaching the view cancels
 * both.
 */
package com.drateto.xiangin.desktop.quote.screen.login;

import com.drateto.xiangin.desktop.quote.Session;
import com.drateto.xiangin.desktop.quote.api.ApiClient;
import com.drateto.xiangin.desktop.quote.api.JsonResultFlatFunc;
import com.drateto.xiangin.mvp.AbsPresenter;
import com.drateto.ymf.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javafx.scene.image.Image;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Subscription;
import rx.schedulers.JavaFxScheduler;
import rx.schedulers.Schedulers;

public class LoginPresenter extends AbsPresenter<LoginView> {
    private static final Logger log = LoggerFactory.getLogger(LoginPresenter.class);

    /**
     * Auto-login is on only when the stored value is exactly "1"; the default "0" or any other
     * value turns it off.
     */
    private static final String KEY_LOGIN_AUTOLOGIN = "login_autologin";
    private static final String KEY_LOGIN_USER = "login_user";
    private static final String KEY_LOGIN_PASSWORD = "login_password";
    /**
     * Resolved against Tools.env.getRootPath(); the download is written first to this path with
     * ".tmp" appended.
     */
    private static final String LOGIN_BACKGROUND = "/conf/login-background.png";

    private Subscription loginSubscription;
    private Subscription loadBackgroundImageSubscription;

    @Override
    protected void onViewDetached() {
        unsubscribe(loginSubscription);
        unsubscribe(loadBackgroundImageSubscription);
    }

    void doLogin(String username, String password, boolean isRememberPassword) {
        unsubscribe(loginSubscription);
        // The request runs on an io thread, and the callbacks are observed on the JavaFX thread so
        // the view can touch its controls directly.
        loginSubscription = ApiClient.get().login(username, password)
                .flatMap(new JsonResultFlatFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(JavaFxScheduler.getInstance())
                .subscribe(map -> {
                    // The session is updated before the view is told, so the main screen built in
                    // getView().onLoginSuccess() already sees the new session.
                    Session.updateSession(map);
                    onLoginSuccess(username, password, isRememberPassword);
                    if (isViewAttached()) getView().onLoginSuccess();
                }, (throwable) -> {
                    if (isViewAttached()) getView().onLoginError(throwable);
                });
    }

    private void onLoginSuccess(String username,
                                String password,
                                boolean isRememberPassword) {
        Tools.config.setValue(KEY_LOGIN_USER, username);
        // The password is stored only when "remember" is ticked; otherwise "" is saved, and
        // loadDefaultValue reads that back as no saved password.
        Tools.config.setValue(KEY_LOGIN_PASSWORD, isRememberPassword ? password : "");
        Tools.config.save();
    }


    void loadDefaultValue() {
        String username = Tools.config.getValue(KEY_LOGIN_USER, "");
        String password = Tools.config.getValue(KEY_LOGIN_PASSWORD, "");
        // For example, "1" gives true, while an absent key yields "0" and gives false.
        boolean isAutoLogin = "1".equals(Tools.config.getValue(KEY_LOGIN_AUTOLOGIN, "0"));
        if (isViewAttached()) getView().onDefaultValueLoaded(username, password, isAutoLogin);
    }

    void doLoadBackgroundImage() {
        unsubscribe(loadBackgroundImageSubscription);
        // Both the fetch and the save are observed on io threads, because saving does blocking
        // network and file I/O and never touches the view.
        loadBackgroundImageSubscription = ApiClient.get().findDeskloginbg()
                .subscribeOn(Schedulers.io())
                .flatMap(new JsonResultFlatFunc<>())
                .observeOn(Schedulers.io())
                .subscribe(slideVo -> {
                            if (slideVo != null) {
                                saveBackgroundImage(slideVo.getFullimageurl());
                            } else {
                                log.error("加载背景图片出错,slideVo==null");
                            }
                        },
                        throwable -> log.error("加载背景图片出错", throwable));

    }

    private void saveBackgroundImage(String url) {
        // A null or empty URL leaves the cached image as it is.
        if (Tools.string.isEmpty(url)) return;

        InputStream is = null;
        OutputStream os = null;
        try {
            URL imageUrl = new URL(url);
            is = imageUrl.openStream();

            // Writing to a temporary file keeps the existing image intact if the download fails
            // partway through.
            File tmpImageFile = new File(Tools.env.getRootPath() + LOGIN_BACKGROUND + ".tmp");
            os = new FileOutputStream(tmpImageFile);
            byte[] buffer = new byte[1024 * 32];
            // Copies in 32 KB chunks until read returns -1 at end of stream.
            int bytesRead = is.read(buffer);
            while (bytesRead != -1) {
                os.write(buffer, 0, bytesRead);
                bytesRead = is.read(buffer);
            }
            // Closed before the rename, which fails on an open file under Windows.
            os.close();

            File imageFile = new File(Tools.env.getRootPath() + LOGIN_BACKGROUND);
            // The old image is removed before the rename because File.renameTo may refuse to
            // overwrite an existing target.
            if (imageFile.exists()) {
                imageFile.delete();
            }
            tmpImageFile.renameTo(imageFile);
        } catch (IOException e) {
            log.error("加载网络图片出错", e);
        } finally {
            Tools.io.close(os);
            Tools.io.close(is);
        }
    }

    /**
     * Runs synchronously on the calling thread; when no cached file exists yet, nothing is shown.
     */
    void loadBackgroundImage() {
        File imageFile = new File(Tools.env.getRootPath() + LOGIN_BACKGROUND);
        if (!imageFile.exists()) {
            return;
        }
        try (InputStream is = new FileInputStream(imageFile)) {
            // Image(InputStream) decodes the whole stream in the constructor, so closing the
            // stream afterwards is fine.
            Image img = new Image(is);
            if (isViewAttached()) getView().onBackgroundImageLoaded(img);

        } catch (IOException e) {
            log.error("加载图片出错: " + imageFile.getAbsolutePath(), e);
        }
    }
}
