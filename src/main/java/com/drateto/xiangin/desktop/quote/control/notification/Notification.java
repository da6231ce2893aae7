package com.drateto.xiangin.desktop.quote.control.notification;

import com.drateto.xiangin.desktop.quote.control.notification.animations.NotificationAnimations;

import javafx.animation.Animation;
import javafx.animation.PauseTransition;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

/**
 * A small undecorated window with a title and a message at the bottom-right corner of the screen.
 * It comes in with its animation, goes away by itself after the given time, and runs onAction
 * when clicked.
 */
public class Notification {

    private static final double WIDTH = 300;

    /**
     * Gap between the window and the screen's edges.
     */
    private static final double MARGIN = 10;

    private String title;

    private String message;

    private NotificationType notificationType = NotificationType.NOTICE;

    private NotificationAnimations animation = NotificationAnimations.POPUP;

    private EventHandler<ActionEvent> onAction;

    private Stage stage;

    private VBox content;

    private double height;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNotificationType(NotificationType notificationType) {
        this.notificationType = notificationType;
    }

    public void setAnimation(NotificationAnimations animation) {
        this.animation = animation;
    }

    /**
     * Read on each click, so a handler set after showing still runs.
     */
    public void setOnAction(EventHandler<ActionEvent> onAction) {
        this.onAction = onAction;
    }

    /**
     * Shows the notification, and starts its going away once the duration has passed.
     */
    public void showAndDismiss(Duration duration) {
        String color = notificationType.getColor();
        Label titleLabel = new Label(title);
        titleLabel.setStyle("-fx-font-weight: bold; -fx-text-fill: " + color + ";");
        Label messageLabel = new Label(message);
        messageLabel.setWrapText(true);

        content = new VBox(6, titleLabel, messageLabel);
        content.getStyleClass().addAll("notification", notificationType.getStyleClass());
        content.setStyle("-fx-background-color: white; -fx-border-color: " + color + "; -fx-padding: 10 14 12 14;");
        content.setPrefWidth(WIDTH);
        content.setOnMouseClicked(event -> {
            if (onAction != null) {
                onAction.handle(new ActionEvent(this, null));
            }
            stage.close();
        });

        Scene scene = new Scene(content);
        scene.setFill(Color.TRANSPARENT);
        stage = new Stage(StageStyle.TRANSPARENT);
        stage.setAlwaysOnTop(true);
        stage.setScene(scene);

        // Styles are applied first, so the height fits the wrapped message.
        content.applyCss();
        height = content.prefHeight(WIDTH);
        Rectangle2D bounds = Screen.getPrimary().getVisualBounds();
        stage.setX(bounds.getMaxX() - WIDTH - MARGIN);
        stage.setY(bounds.getMaxY() - height - MARGIN);

        // The animation moves the content only once the window has taken its size from it.
        stage.show();
        animation.show(content, height).play();

        PauseTransition pause = new PauseTransition(duration);
        pause.setOnFinished(event -> dismiss());
        pause.play();
    }

    private void dismiss() {
        // A click may have closed it already.
        if (!stage.isShowing()) {
            return;
        }
        Animation hide = animation.hide(content, height);
        hide.setOnFinished(event -> stage.close());
        hide.play();
    }
}
