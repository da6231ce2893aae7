/*
 * Starts the standalone updater window, a borderless stage with the app icon, drag-to-move and
 * toolbar toggle, and an UpdateScreen as its root; that screen starts the version check as soon as
 * it attaches.
 */
package com.drateto.xiangin.desktop.quote.screen.update;

import com.drateto.xiangin.desktop.quote.AppUtils;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class UpdateApplication extends Application {

    public static void main(String[] args) {
        launch(args);
    }


    @Override
    public void start(Stage primaryStage) {
        AppUtils.addAppIcon(primaryStage);
        //使用label占位
        Scene scene = new Scene(new Label());
        // The root-change and drag helpers need an existing scene, so a placeholder Label serves
        // as the first root.
        AppUtils.initSceneRootChange(primaryStage, scene);

        primaryStage.initStyle(StageStyle.UNDECORATED);
        //拖动窗口
        AppUtils.initStageDragToMove(primaryStage, scene);

        //工具条
        AppUtils.initStageToolbarToggle(primaryStage);

        //设置更新界面
        UpdateScreen updateScreen = new UpdateScreen();
        scene.setRoot(updateScreen);
        primaryStage.setScene(scene);
        primaryStage.show();

    }
}
