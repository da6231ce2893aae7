package com.drateto.xiangin.desktop.quote.control.notification.animations;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.animation.TranslateTransition;
import javafx.scene.Node;
import javafx.util.Duration;

/**
 * How a notification's content comes in and goes out of its window.
 */
public enum NotificationAnimations {
    /**
     * Rises from the bottom edge of the window, and fades out.
     */
    POPUP {
        @Override
        public Animation show(Node content, double height) {
            // Starts below the window's bottom edge, where the window clips it away.
            content.setTranslateY(height);
            TranslateTransition rise = new TranslateTransition(Duration.millis(300), content);
            rise.setToY(0);
            return rise;
        }

        @Override
        public Animation hide(Node content, double height) {
            FadeTransition fade = new FadeTransition(Duration.millis(500), content);
            fade.setToValue(0);
            return fade;
        }
    };

    /**
     * The animation that brings in content of the given height. Called before it is played.
     */
    public abstract Animation show(Node content, double height);

    /**
     * The animation that takes the content away; the window closes when it finishes.
     */
    public abstract Animation hide(Node content, double height);
}
