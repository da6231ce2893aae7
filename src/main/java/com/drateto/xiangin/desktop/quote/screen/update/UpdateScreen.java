/*
 * Shows update progress in a 600x400 pane loaded from updateScreen.fxml. onAttach creates and
 * attaches the presenter, then starts the version check. The presenter then calls updateProgress
 * and showUpdateError on the JavaFX thread.
 */
package com.drateto.xiangin.desktop.quote.screen.update;

import com.drateto.xiangin.desktop.quote.AppUtils;
import com.drateto.xiangin.desktop.quote.model.Size;
import com.drateto.xiangin.mvp.AbsAnchorPaneView;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

class UpdateScreen extends AbsAnchorPaneView<UpdateView, UpdatePresenter> implements UpdateView {


    @FXML
    private ProgressBar progress;
    @FXML
    private Label progressText;

    UpdateScreen() {
        super("updateScreen.fxml");
    }

    @Override
    public Size getSize() {
        return new Size(600, 400);
    }

    @Override
    public void onAttach() {
        presenter = new UpdatePresenter();
        presenter.attachView(this);
        // The text label follows the bar's visibility, and managed is bound to visible so hidden
        // controls take no layout space. Both stay hidden until the first progress item arrives.
        progress.managedProperty().bind(progress.visibleProperty());
        progressText.visibleProperty().bind(progress.visibleProperty());
        progressText.managedProperty().bind(progress.visibleProperty());
        progress.setVisible(false);
        //进行版本检测
        presenter.checkVersion();
    }


    @Override
    public void updateProgress(UpdateProgressInfo updateProgressInfo) {
        boolean visible = progress.isVisible();
        double percent = updateProgressInfo.getPercent();
        if (percent >= 0) {
            if (!visible) {
                progress.setVisible(true);
            }
            progress.setProgress(percent);
            // The percent text is truncated, not rounded; for example, 0.257 shows 25%.
            progressText.setText((int) (percent * 100) + "%");
        } else {
            if (visible) {
                progress.setVisible(false);
            }
        }
    }

    @Override
    public void showUpdateError(Throwable e) {
        // After the error is shown the JavaFX platform exits, so the app is not launched on
        // failure.
        AppUtils.showError(e);
        //强制退出
        Platform.exit();
    }
}
