/*
 * Login window content, loaded from loginScreen.fxml. It acts as the LoginView for a
 * LoginPresenter that it creates when attached. On attach it fills the fields from saved config,
 * shows the cached background and starts a fresh background download. Submitting checks for empty
 * input locally before handing off to the presenter. A successful login swaps the scene root for
 * MainScreen in the same window.
 */
package com.drateto.xiangin.desktop.quote.screen.login;

import com.drateto.xiangin.desktop.quote.AppUtils;
import com.drateto.xiangin.desktop.quote.model.Size;
import com.drateto.xiangin.desktop.quote.screen.main.MainScreen;
import com.drateto.xiangin.mvp.AbsAnchorPaneView;
import com.drateto.ymf.YMException;
import com.drateto.ymf.util.Tools;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginScreen extends AbsAnchorPaneView<LoginView, LoginPresenter> implements LoginView {
    private static final Logger log = LoggerFactory.getLogger(LoginScreen.class);

    @FXML
    private TextField loginUsername;

    @FXML
    private PasswordField loginPassword;

    @FXML
    private CheckBox loginRememberPassword;

    @FXML
    private ImageView loginBgImage;
    @FXML
    private Label dialogTitle;

    @FXML
    private void doCloseWindow() {
        Stage stage = (Stage) this.getScene().getWindow();
        // Fires a close request instead of calling close(), so any close-request handlers on the
        // stage still run.
        stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST));
    }

    @FXML
    private void doMinimumWindow() {
        Stage stage = (Stage) this.getScene().getWindow();
        stage.setIconified(true);
    }


    public LoginScreen() {
        super("loginScreen.fxml");
    }

    @Override
    public void onAttach() {
        presenter = new LoginPresenter();
        // The view must be attached first, otherwise the presenter's isViewAttached checks drop
        // the callbacks below.
        presenter.attachView(this);
        presenter.loadDefaultValue();
        // Shows the cached file at once; the download on the next line only refreshes the cache
        // for later loads.
        presenter.loadBackgroundImage();
        presenter.doLoadBackgroundImage();
    }

    @Override
    public String getTitle() {
        return "想印-登录";
    }

    @Override
    public Size getSize() {
        return new Size(680, 416);
    }

    @Override
    public void onDefaultValueLoaded(String username, String password, boolean isAutoLogin) {
        if (Tools.string.isNotEmpty(username)) {
            loginUsername.setText(username);
        }
        // With no saved password, the remember box keeps its FXML state and auto-login never
        // starts.
        if (Tools.string.isEmpty(password)) return;

        loginPassword.setText(password);
        loginRememberPassword.setSelected(true);
        if (isAutoLogin) {
            // Waits 300 ms on a separate thread so the FX thread is not blocked.
            Tools.thread.run(() -> {
                Tools.thread.sleep(300L);
                // The login and its error dialog belong on the FX thread.
                Platform.runLater(this::doLogin);
            }, "autoLogin");
        }
    }

    @Override
    public void onBackgroundImageLoaded(Image image) {
        loginBgImage.setImage(image);
    }

    @FXML
    private void doLogin() {
        String username = loginUsername.getText();
        String password = loginPassword.getText();
        boolean isRememberPassword = loginRememberPassword.isSelected();

        // Empty input goes through the same onLoginError path as a failed request, but no request
        // is sent.
        if (Tools.string.isAnyEmpty(username, password)) {
            onLoginError(new YMException("账户及密码不能为空"));
            return;
        }
        presenter.doLogin(username, password, isRememberPassword);
    }

    @Override
    public void onLoginSuccess() {
        Scene scene = this.getScene();
        Parent root = new MainScreen();
        // Reuses the same Scene and window; sizeToScene then resizes the window to the new root's
        // preferred size.
        scene.setRoot(root);
        scene.getWindow().sizeToScene();
    }

    @Override
    public void onLoginError(Throwable e) {
        log.error("登录出错", e);
        AppUtils.showError(e);
    }

    @FXML
    private void doToRegister() {
        String url = AppUtils.getContextPathFull("../terminal/login/outletRegister.ac", false);
        AppUtils.openUrlInBrowser(url);
    }

    @FXML
    private void doToForgetPassword() {
        String url = AppUtils.getContextPathFull("outlet/login/remberPasswd.ac", false);
        AppUtils.openUrlInBrowser(url);
    }
}
