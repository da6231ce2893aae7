/*
 * Main window content, loaded from mainScreen.fxml. It hosts switchable pages in mainContentPane
 * and a toolbar showing version, balance, upload status and a loading indicator. It creates
 * MainPresenter on attach and receives balance and upload updates through MainView. Pages are
 * swapped through changeContentTo, which also resets the loading count. The loading indicator is
 * reference-counted: showLoading and hideLoading pair up, and the spinner animation plays only
 * while its pane is visible.
 */
package com.drateto.xiangin.desktop.quote.screen.main;

import com.drateto.xiangin.desktop.quote.AppUtils;
import com.drateto.xiangin.desktop.quote.OrderFileUtils;
import com.drateto.xiangin.desktop.quote.Session;
import com.drateto.xiangin.desktop.quote.control.indicator.Indicator;
import com.drateto.xiangin.desktop.quote.model.Size;
import com.drateto.xiangin.desktop.quote.screen.cons.VMFilePath;
import com.drateto.xiangin.desktop.quote.screen.home.HomeScreen;
import com.drateto.xiangin.desktop.quote.screen.javafxscript.WebScreen;
import com.drateto.xiangin.desktop.quote.screen.update.Version;
import com.drateto.xiangin.desktop.quote.screen.uploadermanager.IUploader;
import com.drateto.xiangin.desktop.quote.screen.uploadermanager.UploaderListScreen;
import com.drateto.xiangin.desktop.quote.screen.uploadermanager.UploaderManager;
import com.drateto.xiangin.desktop.quote.upload.ProgressInfo;
import com.drateto.xiangin.mvp.AbsAnchorPaneView;
import com.drateto.xiangin.mvp.ContentView;
import com.drateto.xiangin.trans.desktopquote.model.IOutLetInfoBo;
import com.drateto.xiangin.trans.desktopquote.model.IPayAccountBo;
import com.drateto.ymf.util.Tools;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.RotateTransition;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainScreen extends AbsAnchorPaneView<MainView, MainPresenter> implements MainView, ContentView.AbsContentHolder {
    private static final Logger log = LoggerFactory.getLogger(MainScreen.class);

    @FXML
    private AnchorPane mainContentPane;

    @FXML
    private Label mainAppVersion;

    @FXML
    private Label mainAppVersiondate;

    @FXML
    private Label mainUploadFilename;

    @FXML
    private Label mainUploadProgress;

    @FXML
    private Label fxToolbarUserAmt;

    @FXML
    private Label fxToolbarUserReamt;

    @FXML
    private Pane mainIndicatorPane;

    @FXML
    private Indicator mainIndicator;
    /**
     * Kept in a field so onDetach can remove the same listener instance.
     */
    private ChangeListener<Boolean> indicatorListener;
    /**
     * Number of outstanding showLoading calls; hideLoading clamps it so it never drops below zero.
     */
    private int indicatorCount = 0;

    @FXML
    private Pane mainUploadInfo;
    /**
     * Created on the first open and reused after that, so repeated clicks do not stack dialogs.
     */
    private Stage uploadDialog;

    /**
     * Built lazily on the first press and bound to that event's source node.
     */
    private RotateTransition transition;

    @FXML
    private void doCloseWindow() {
        Stage stage = (Stage) this.getScene().getWindow();
        stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST));
    }

    @FXML
    private void doMinimumWindow() {
        Stage stage = (Stage) this.getScene().getWindow();
        stage.setIconified(true);
    }

    public MainScreen() {
        super("mainScreen.fxml");
    }

    @Override
    public void onAttach() {
        this.presenter = new MainPresenter();
        presenter.attachView(this);

        this.showVersion();
        // Uses the pay account that login just stored in the session.
        this.doRefreshAmt(Session.getPayAccountBo());
        this.doShowQuotePane();
        {
            // Binding managed to visible makes the hidden pane take no layout space.
            mainIndicatorPane.managedProperty().bind(mainIndicatorPane.visibleProperty());
            indicatorListener = (observable, oldValue, newValue) -> {
                if (newValue) {
                    mainIndicator.play();
                } else {
                    mainIndicator.stop();
                }
            };
            // Adding the listener before setVisible(false) means the indicator is stopped if the
            // pane started out visible.
            mainIndicatorPane.visibleProperty().addListener(indicatorListener);
            mainIndicatorPane.setVisible(false);
        }

        {
            // Starts hidden until the presenter reports an active uploader.
            mainUploadInfo.managedProperty().bind(mainUploadInfo.visibleProperty());
            mainUploadInfo.setVisible(false);
            presenter.refreshUploadInfo();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainIndicatorPane.managedProperty().unbind();
        mainIndicatorPane.visibleProperty().removeListener(indicatorListener);

        // Unbinds the property bindings made in onAttach so they do not outlive the view.
        mainUploadInfo.managedProperty().unbind();
    }

    private void showVersion() {
        mainAppVersion.setText(Version.VERSION);
        mainAppVersiondate.setText(Version.getReleaseDate());
    }

    @Override
    public void doShowUploadInfo(IUploader uploader) {
        if (uploader == null) {
            mainUploadInfo.setVisible(false);
            mainUploadFilename.setText("");
            mainUploadProgress.setText("");
        } else {
            mainUploadInfo.setVisible(true);
            mainUploadFilename.setText("正在上传: " + uploader.getUploadFile().getName());

            String progressText = buildProgressText(uploader);
            mainUploadProgress.setText(progressText);
        }
    }

    private String buildProgressText(IUploader uploader) {
        ProgressInfo progressInfo = uploader.getUploadProgress();

        // 上传进度
        double progress = progressInfo == null ? 0 : progressInfo.getPercent();
        // Truncates rather than rounds, so 0.987 becomes 98.
        int percent = (int) (progress * 100);

        // 已上传文件大小
        long uploadedSize = progressInfo == null ? 0 : progressInfo.getUploadedSize();
        String uploadedSizeText = OrderFileUtils.toReadableSize(uploadedSize);

        // 文件总大小
        String totalSize = OrderFileUtils.toReadableSize(uploader.getUploadFile().length());
        // The doubled %% prints a literal percent sign, e.g. "已上传: 98% (a / b)".
        return String.format("已上传: %d%% (%s / %s)", percent, uploadedSizeText, totalSize);
    }

    @FXML
    private void doShowUploadPane() {
        // Nothing opens while no uploaders are listed.
        if (UploaderManager.list().size() == 0) {
            return;
        }

        if (uploadDialog == null) {
            UploaderListScreen content = new UploaderListScreen();
            uploadDialog = AppUtils.showDialog(content, "传输列表");
        } else {
            // Re-shows a closed dialog, restores it if minimized and raises it above other
            // windows.
            uploadDialog.show();
            uploadDialog.setIconified(false);
            uploadDialog.toFront();
        }

    }

    @Override
    public void doRefreshAmt(IPayAccountBo payBo) {
        // With no pay account, both labels show "0".
        if (payBo == null) {
            fxToolbarUserAmt.setText("0");
            fxToolbarUserReamt.setText("0");
        } else {
            fxToolbarUserAmt.setText(Tools.number.formatAmt(payBo.getAmt(), 100));
            fxToolbarUserReamt.setText(Tools.number.formatAmt(payBo.getReamt(), 100));
        }
    }

    @Override
    public String getTitle() {
        IOutLetInfoBo outletBo = Session.getOutletInfo();
        // Falls back to the bare title when the session holds no outlet info.
        if (outletBo == null) return "想印小助手";
        else return "想印小助手-" + outletBo.getName();
    }

    @Override
    public Size getSize() {
        return new Size(990, 680);
    }

    @Override
    public Pane getContentParent() {
        return mainContentPane;
    }

    @Override
    public void showLoading() {
        // With two overlapping loads the count goes to 2; the first hideLoading leaves 1 and keeps
        // the pane shown, and the second brings it to 0 and hides it.
        indicatorCount += 1;
        if (indicatorCount > 0) mainIndicatorPane.setVisible(true);
    }

    @Override
    public void hideLoading() {
        indicatorCount = Math.max(0, indicatorCount - 1);
        if (indicatorCount == 0) mainIndicatorPane.setVisible(false);
    }

    @Override
    public void changeContentTo(Parent content) {
        // Setting the count to 1 and then calling hideLoading forces it to 0 and hides the
        // spinner, whatever the previous page left pending.
        indicatorCount = 1;
        hideLoading();
        ContentView.AbsContentHolder.super.changeContentTo(content);
    }

    @FXML
    public void doShowQuotePane() {
        HomeScreen content = new HomeScreen();
        changeContentTo(content);
    }

    @FXML
    public void doShowRechargePane() {
        WebScreen rechargeScreen = new WebScreen(VMFilePath.RechargeScreen);
        changeContentTo(rechargeScreen);
    }

    @FXML
    public void doShowOrderListPane() {
        WebScreen orderListPane = new WebScreen(VMFilePath.AllOrderScreen);
        changeContentTo(orderListPane);
    }

    @FXML
    public void doShowUserInfoPane() {
        // Opens in the external browser instead of swapping the content pane.
        AppUtils.openXianginUrlInBrowser("outlet/outlet/outletInfo.ac");
    }

    @FXML
    public void doShowShopcarListPane() {
        WebScreen shopCar = new WebScreen(VMFilePath.ShopCart2Screen);
        changeContentTo(shopCar);
    }

    @FXML
    private void doStartRotateIcon(MouseEvent event) {
        if (transition == null) {
            setupRotateTransition((Node) event.getSource());
        }
        // Later presses reuse the first transition, which stays bound to the first source node.
        transition.play();
    }

    private void setupRotateTransition(Node node) {
        transition = new RotateTransition(Duration.seconds(1), node);
        // One full turn per second at constant speed, repeating until doStopRotateIcon stops it.
        transition.setByAngle(360);
        transition.setCycleCount(Animation.INDEFINITE);
        transition.setInterpolator(Interpolator.LINEAR);
    }

    @FXML
    private void doStopRotateIcon() {
        if (transition != null) transition.stop();
    }

    @FXML
    private void doToolbarRefreshAmt() {
        presenter.refreshAmt();
    }
}
